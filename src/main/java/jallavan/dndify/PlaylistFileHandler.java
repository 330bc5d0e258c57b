/*
 * Reads and writes the playlist list as JSON with Gson, in the app's private playlists.json file.
 * Imports go through the content resolver, so plain files and content Uris share one path, and
 * imported playlists are sorted, set inactive and given a type from their URL when they have none.
 * transformTxtToJson moves the older semicolon-separated file into the JSON file. The external
 * storage checks only report the mount state.
 */
package jallavan.dndify;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import jallavan.dndify.model.PlayList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class PlaylistFileHandler {
    private Context context;
    private final String PLAYLISTS_FILENAME = "playlists.json";
    private final String OLD_PLAYLISTS_FILENAME = "themes_file.txt";

    public PlaylistFileHandler(Context context){
        this.context = context;
    }

    /**
     * Opens the private file with openFileOutput; returns false and logs when opening or writing
     * throws IOException.
     */
    private boolean writeToFile(String data, String filename, boolean overWrite) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
            if(overWrite){
                outputStreamWriter.write(data);
            }
            else{
                outputStreamWriter.write(readFromFile(filename) + data + ";");
            }
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Timber.e(e, "Exception: File write failed: %s", e.toString());
            return false;
        }
        return true;
    }

    /**
     * Joins all lines with no separator between them; a missing or unreadable file is logged and
     * gives an empty string.
     */
    private String readFromFile(String filename) {
        String res ="";
        try {
            InputStream inputStream = context.openFileInput(filename);
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader( inputStreamReader );
                String receiveString;
                StringBuilder sb = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    sb.append(receiveString);
                }
                inputStream.close();
                res = sb.toString();
            }
        }
        catch (FileNotFoundException e) {
            Timber.e(e, "login activity: File not found: " + e.toString());
        } catch (IOException e) {
            Timber.e(e, "login activity: Can not read file: " + e.toString());
        }

        return res;
    }

    public boolean writePlaylistsToJson(List<PlayList> playlists) {
        Gson gson = new Gson();
        String responseString = gson.toJson(playlists);
        // Overwrites the whole file, so it holds exactly the list passed in.
        return writeToFile(responseString, PLAYLISTS_FILENAME, true);
    }

    /**
     * Gives the same JSON as writePlaylistsToJson, returned instead of written.
     */
    public String getJsonString(List<PlayList> playlists){
        Gson gson = new Gson();
        return gson.toJson(playlists);
    }

    public List<PlayList> readPlaylistsFromFile(File fileUri) {
        // Wraps the file as a file Uri so it goes through the content resolver path in importJson.
        return importJson(Uri.fromFile(fileUri));
    }

    public List<PlayList> importJson(Uri uri){
        // Stays the empty list if reading or parsing throws, since the assignment below never
        // completes then.
        List<PlayList> importedDataset = new ArrayList<>();
        try {
            String jsonString = readTextFromUri(uri);

            Gson gson = new Gson();
            // Empty or blank input makes Gson return null, which gives an empty list, as does
            // input that is not a playlist list.
            importedDataset = gson.fromJson(jsonString, new TypeToken<List<PlayList>>() { }.getType());

            if(importedDataset == null) {
                return new ArrayList<>();
            }

            // Sorting uses PlayList's own ordering; every imported playlist starts inactive, and
            // one saved without a type is typed from its URL, which can still leave it null when
            // the URL names neither service.
            Collections.sort(importedDataset);
            for(PlayList playList : importedDataset){
                playList.setActive(false);
                if(playList.getType() == null){
                    playList.setType(UrlParser.getType(playList.getUrl()));
                }
            }
        } catch (IOException | JsonParseException e) {
            Timber.e(e, "Could not read .json");
        }

        return importedDataset;
    }

    private String readTextFromUri(Uri uri) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            inputStream.close();
            reader.close();
        }
        catch (FileNotFoundException e){
            // A missing target returns an empty string here instead of throwing to importJson.
            return "";
        }
        return stringBuilder.toString();
    }

    public File getDefaultFile(){
        // Path of the JSON file inside the app's private files directory.
        return new File(context.getFilesDir(), PLAYLISTS_FILENAME);
    }

    public byte[] getPlaylistJsonBytes(){
        // Raw bytes of the saved JSON in the platform default charset; empty when the file is
        // missing.
        return readFromFile(PLAYLISTS_FILENAME).getBytes();
    }

    // Converts the old semicolon-separated playlist file to JSON
    public boolean transformTxtToJson(Context context){
        File f = new File(context.getFilesDir(), OLD_PLAYLISTS_FILENAME);
        if(f.exists()){
            List<PlayList> deprecatedDataset = new ArrayList<>();
            try {
                // Content "a;b;" splits into two segments, since split drops trailing empty
                // strings, and each becomes one PlayList; a constructor failure returns false and
                // leaves the old file in place.
                String[] deprecatedData = readFromFile(OLD_PLAYLISTS_FILENAME).split(";");
                for(String s : deprecatedData){
                    deprecatedDataset.add(new PlayList(s));
                }
            }catch (Exception e){
                return false;
            }
            Collections.sort(deprecatedDataset);
            // The old file is deleted only after the JSON was written, so a failed parse or write
            // can be retried.
            if (!writePlaylistsToJson(deprecatedDataset)) {
                return false;
            }
            context.deleteFile(OLD_PLAYLISTS_FILENAME);
            return true;
        }

        // False also when there is no old file to convert.
        return false;
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Writable only when fully mounted; the readable check below also accepts a read-only
        // mount.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
}
