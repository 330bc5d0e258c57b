package jallavan.dndify;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import jallavan.dndify.model.PlayList;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to export the playlists to a JSON file
 */
public class ExportFragment extends Fragment {
    /**
     * Shares its value with the permission request in the FAB listener, so the same code
     * identifies both the create-document result and that permission request.
     */
    private static final int WRITE_REQUEST_CODE = 43;
    private LinearLayout playListCheckboxList;
    private TextInputLayout jsonNameTextInputLayout;
    /**
     * Built once in onStart, one per used playlist of fullDataset, each tagged with its playlist.
     */
    private List<CheckBox> playlistCheckboxes;
    private CheckBox cbAll;
    private MainActivity mainActivity;
    private View.OnClickListener fabOnClickListener;

    public ExportFragment() {
        // Required empty public constructor
    }

    /**
     * use this factory method to create a new instance of this fragment
     * @return A new instance of fragment ExportFragment.
     */
    public static ExportFragment newInstance() {
        return new ExportFragment();
    }

    /**
     * Creates the fragment and sets up the fab listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before the FAB listener can fire, since the listener and every lifecycle method
        // use mainActivity.
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
        fabOnClickListener = view -> {
            // When the readability check fails, only the permission is requested and no file is
            // created; the user has to press the FAB again after granting it.
            if (mainActivity.getPlaylistFileHandler().isExternalStorageReadable()) {
                // The text field's current content becomes the suggested document title; an empty
                // field passes an empty title.
                createFile("application/json", jsonNameTextInputLayout.getEditText().getText().toString());
            } else {
                ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_REQUEST_CODE);
            }
        };
        super.onCreate(savedInstanceState);
    }

    private void createFile(String mimeType, String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        // Starting from the fragment rather than the activity routes the result back to this
        // fragment's onActivityResult.
        startActivityForResult(intent, WRITE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Cancelled pickers and other request codes are ignored, so nothing is written and the
        // fragment stays open.
        if (requestCode == WRITE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = resultData.getData();
            try (OutputStream outputStream = mainActivity.getContentResolver().openOutputStream(uri);
                 BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream))) {
                List<PlayList> selectedLists = new ArrayList<>();
                // Each checkbox carries its playlist as tag, since playlists skipped by
                // isPlaylistUsed in onStart get no box.
                for (int i = 0; i < playlistCheckboxes.size(); i++) {
                    if (playlistCheckboxes.get(i).isChecked()) { selectedLists.add((PlayList) playlistCheckboxes.get(i).getTag()); }
                }
                String jsonString = mainActivity.getPlaylistFileHandler().getJsonString(selectedLists);
                bufferedWriter.write(jsonString);
                // The writer is closed before the stream so buffered text is flushed into it
                // first.
                bufferedWriter.close();
                outputStream.close();
                // The fragment is left and the success toast shown only after a successful write;
                // on an IOException the fragment stays and a failure toast is shown.
                mainActivity.getSupportFragmentManager().popBackStack();
                mainActivity.makeToast("Playlists exported!");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mainActivity.makeToast("Export failed");
            } catch (IOException e) {
                e.printStackTrace();
                mainActivity.makeToast("Export failed");
            }
        }
    }

    /**
     * Checked and unchecked states get the same accent tint, so the box colour never changes with
     * its state.
     */
    public void styleCheckBox(CheckBox cb) {
        cb.setTextAppearance(R.style.MaterialMediumTextAppearance);
        TypedValue typedValue = new TypedValue();
        Resources.Theme currentTheme = mainActivity.getTheme();
        // Resolves the theme attribute to a concrete colour value, so the text colour follows the
        // active theme.
        currentTheme.resolveAttribute(R.attr.playlistFontColor, typedValue, true);
        cb.setTextColor(ColorStateList.valueOf(typedValue.data));

        int[][] states = new int[][] {new int[] { -android.R.attr.state_checked},
                new int[] {android.R.attr.state_checked}};
        int[] colors = new int[] { ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.accent),
                ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.accent)};
        ColorStateList myList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(cb, myList);
        // Only the left padding is set, indenting each box by the horizontal margin.
        cb.setPadding(this.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), 0,0,0);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) { super.onSaveInstanceState(outState); }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_export, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu_custom, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu_custom, inflater);
        // Clears items left by other fragments so only the export menu is shown.
        menu_custom.clear();
        inflater.inflate(R.menu.export_menu, menu_custom);
        mainActivity.setToolbarTitle(getString(R.string.exportToolbarTitle));
        mainActivity.enableViews(true);
    }

    /**
     * Initialize the view.
     */
    @Override
    public void onStart() {
        mainActivity.changeFabImgOnChangeFragment(R.drawable.ic_file_upload);
        mainActivity.setFabOnClickListener(fabOnClickListener);
        // Get the views
        playListCheckboxList = getView().findViewById(R.id.imported_playlists);
        jsonNameTextInputLayout = getView().findViewById(R.id.input_layout_name);
        // The boxes are built on the first start only, so a return from the file picker keeps
        // the user's choice.
        if (playlistCheckboxes == null) {
            // Set up the cbAll checkbox
            cbAll = getView().findViewById(R.id.cbAll);
            // Set before the listener is attached, so this initial check does not loop over
            // playlistCheckboxes, which is still unset on first start.
            cbAll.setChecked(true);
            cbAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Sets every playlist box to the state of cbAll, which overrides any individual
                // choices.
                for (CheckBox cb : playlistCheckboxes) { cb.setChecked(isChecked); }
            });
            // Create the checkboxes of all playlists
            playlistCheckboxes = new ArrayList<>();
            for (PlayList pl : mainActivity.fullDataset) {
                // Only used playlists get a checkbox, tagged with its playlist for the export.
                if (mainActivity.isPlaylistUsed(pl, true)) {
                    CheckBox cb = new CheckBox(mainActivity.getApplicationContext());
                    cb.setText(pl.getName());
                    cb.setChecked(true);
                    cb.setTag(pl);
                    styleCheckBox(cb);
                    playlistCheckboxes.add(cb);
                    playListCheckboxList.addView(cb);
                }
            }
        }
        // Hide the tabs
        mainActivity.tabsVisibility(false);
        // Hide Keyboard if needed
        mainActivity.hideKeyboard();
        // End the fight if needed
        if (mainActivity.fight) { mainActivity.endFight(); }
        // Turn off any active playlist
        mainActivity.deactivatePlaylist(mainActivity.getActivePlaylist());
        // Call OnStart
        super.onStart();
    }

    @Override public void onStop() {
        // Clears the file name so that the next visit starts with an empty field.
        jsonNameTextInputLayout.getEditText().setText("");
        super.onStop();
    }
}
