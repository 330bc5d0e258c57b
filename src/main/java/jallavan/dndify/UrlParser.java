/*
 * Static helpers that pull IDs out of YouTube and Spotify links and tell the two services apart by
 * URL text.
 */
package jallavan.dndify;

import jallavan.dndify.model.PlayList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlParser {

    /**
     * Returns the index just past the first match, or 0 when there is none; the pattern is
     * compiled on each call.
     */
    public static int matchWithRegex(String url, String regex){
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);
        if (m.find()) {
            return m.end();
        }

        return 0;
    }

    public static String getYouTubeId(String youTubeUrl) {
        String videoId = "";

        if(youTubeUrl.contains("list=")){
            int startIndex = matchWithRegex(youTubeUrl, "list=");
            // Keeps everything after "list=", including any later parameters.
            videoId = youTubeUrl.substring(startIndex, youTubeUrl.length());
        }
        else {
            int startIndex = matchWithRegex(youTubeUrl, "(\\?v=|youtu.be/|&v=|v/|e/|embed/)");
            // For "...watch?v=abcdefghijk" the match ends just after "?v=" and the next 11
            // characters are taken.
            videoId = youTubeUrl.substring(startIndex, startIndex+11);
        }
        return videoId;
    }

    public static String parseSpotifyUrl(String spotifyUrl){
        if(spotifyUrl.contains("https://play") || spotifyUrl.contains("https://open")){
            String[] arr = spotifyUrl.split("/");
            String res = "spotify:";
            if(spotifyUrl.contains("/user/")){
                res += "user:" + arr[4] + ":";
            }
            res += arr[arr.length - 2] + ":" + arr[arr.length - 1].split("\\?si=")[0];
            return res;
        }
        // Anything else is taken as already a URI, and only its first letter is lowercased.
        return Character.toLowerCase(spotifyUrl.charAt(0)) + spotifyUrl.substring(1);
    }

    public static PlayList.Type getType(String url){
        String lower = url.toLowerCase();
        if(lower.contains("spotify"))
            return PlayList.Type.SPOTIFY;
        else if(lower.contains("youtube") || lower.contains("youtu.be"))
            return PlayList.Type.YOUTUBE;

        return null;
    }
}
