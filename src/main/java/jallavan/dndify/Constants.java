/*
 * Holds shared string constants: key names, YouTube request field and part selectors, and the
 * three patterns a playlist link must fully match before AddPlaylistFragment accepts it.
 */
package jallavan.dndify;

public class Constants {
    public static final String DEVELOPER_KEY = "YOUR_API_KEY";
    public static final String USE_SPOTIFY_KEY = "useSpotify", USE_YOUTUBE_KEY = "useYoutube";
    public static final String DARKTHEME_OPTION_KEY = "darkThemeOption", SCREEN_OPTION_KEY = "screenOption";
    public static final String FIRST_VERSION_KEY = "firstVersion", AUTH_ERROR_KEY= "authError", CONTENT_PREFERENCE="contentPreference";
    public static final String TUTORIAL_DONE_KEY="tutorialDone", SHOW_TUTORIAL_WELCOME_SLIDE="showTutorialWelcomeSlide", MEMORY_LEAK_KEY = "memoryLeak";
    public static final String ADD_NEW_PLAYLISTS="addPlaylists", TIMER_KEY="nextAdTime", LAST_APP_START_KEY="lastAppStart", PREFER_SPOTIFY="preferSpotify";
    /**
     * The fields strings use the YouTube Data API filter syntax: video requests return only each
     * item's title and channel title, and playlist requests return video ids plus the token for
     * the next page.
     */
    public static final String YOUTUBE_VIDEO_FIELDS="items(snippet/title,snippet/channelTitle)", YOUTUBE_VIDEO_PART="snippet";
    public static final String YOUTUBE_PLAYLIST_FIELDS="items(contentDetails/videoId),nextPageToken", YOUTUBE_PLAYLIST_PART="contentDetails";
    /**
     * Matches "spotify:" plus an optional ":user:…" part, a kind (playlist, track, album or
     * artist), exactly 22 characters, and an optional "?si=" with 22 more characters.
     */
    public static final String spotifyUriRegex = "spotify(:user:.*){0,1}:(playlist|track|album|artist):(.){22}(\\?si=(.){22}){0,1}";
    public static final String spotifyUrlRegex = "https://open.spotify.com(/user/.*){0,1}/(playlist|track|album|artist)/(.){22}(\\?si=(.){22}){0,1}";
    /**
     * Accepts http or https, and either a youtu.be link, or a www or m youtube.com link whose path
     * has a list or video marker such as "?list=", "?v=" or "embed/".
     */
    public static final String youtubeUriRegex = "https{0,1}://(youtu\\.be/.*|(www.youtube.com/|m.youtube.com/).*(\\?list=|\\?v=|v/|embed/|e/|&v=).*)";
}
