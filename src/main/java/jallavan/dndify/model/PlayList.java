/*
 * Holds one playlist entry, with its kind (Spotify or YouTube) worked out from the link through
 * UrlParser at construction. An entry is built either from separate values or from one
 * comma-separated line of the old file. That line must split into exactly five trimmed fields with
 * literal true/false flags, and its link must be classifiable. compareTo gives the order by
 * category, then name, and the remaining helpers classify the link.
 */
package jallavan.dndify.model;

import jallavan.dndify.Constants;
import jallavan.dndify.UrlParser;

/**
 * One playlist entry. Gson stores and exports it field by field, so the field names are the
 * playlists file format; the active flag is runtime state only.
 */
public class PlayList implements Comparable<PlayList> {

    public enum Type {SPOTIFY, YOUTUBE}

    private String name;
    private String url;
    private boolean visible;
    private String category;
    private boolean fightPlaylist;
    private boolean shuffle;
    /**
     * Derived from the link only in the constructor. setUrl leaves it as it was, so setType must
     * follow any link change that switches kind.
     */
    private Type type;
    private transient boolean active;

    public PlayList(String name, String url, boolean visible, String category, boolean fightPlaylist) {
        // Shuffle defaults to on.
        this(name, url, visible, category, fightPlaylist, true);
    }

    public PlayList(String name, String url, boolean visible, String category, boolean fightPlaylist, boolean shuffle) {
        this.name = name;
        this.url = url;
        this.visible = visible;
        this.category = category;
        this.fightPlaylist = fightPlaylist;
        this.shuffle = shuffle;
        // The entry-line constructor treats a null result as an unknown link.
        this.type = UrlParser.getType(url);
    }

    /**
     * Reads one entry of the old playlists file: name,url,visible,category,fightPlaylist. Throws
     * on a malformed entry or a link that is neither Spotify nor YouTube.
     */
    public PlayList(String entry) {
        // Parsing runs first, so a malformed line is rejected before the link is checked.
        this(fields(entry));
        if (type == null) throw new IllegalArgumentException("Unknown playlist link: " + url);
    }

    private PlayList(String[] fields) {
        this(fields[0], fields[1], flag(fields[2]), fields[3], flag(fields[4]));
    }

    private static String[] fields(String entry) {
        // The limit -1 keeps trailing empty fields. "a,b,true,c," gives five fields with an empty
        // last one, which flag rejects; without it the line would give four fields and be reported
        // as malformed.
        String[] fields = entry.split(",", -1);
        if (fields.length != 5) throw new IllegalArgumentException("Malformed playlist entry: " + entry);
        // Trimming lets "Cave, spotify:x , true, Ambient, false" parse.
        for (int i = 0; i < fields.length; i++) fields[i] = fields[i].trim();
        return fields;
    }

    private static boolean flag(String value) {
        // Strict, because parseBoolean alone returns false for anything but a case-insensitive
        // "true". Here "TRUE" or "yes" throws instead of quietly becoming a value.
        if (!value.equals("true") && !value.equals("false")) throw new IllegalArgumentException("Not a flag: " + value);
        return Boolean.parseBoolean(value);
    }

    /**
     * Sorted by category, then by name.
     */
    @Override
    public int compareTo(PlayList other) {
        // String.compareTo is case-sensitive, so the category "ambient" sorts after "Zoo".
        int byCategory = category.compareTo(other.category);
        return byCategory != 0 ? byCategory : name.compareTo(other.name);
    }

    public boolean isValidUrl() {
        // String.matches needs the whole link to fit one of the three patterns.
        return url.matches(Constants.spotifyUrlRegex) || url.matches(Constants.spotifyUriRegex) || url.matches(Constants.youtubeUriRegex);
    }

    public boolean isYouTube() {
        return type == Type.YOUTUBE;
    }

    public boolean isYouTubePlaylist() {
        // Any YouTube link containing "list=" counts, so "watch?v=abc&list=PL1" counts as a
        // playlist.
        return isYouTube() && url.contains("list=");
    }

    public String getYoutubeId() {
        return UrlParser.getYouTubeId(url);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isFightPlaylist() {
        return fightPlaylist;
    }

    public void setFightPlaylist(boolean fightPlaylist) {
        this.fightPlaylist = fightPlaylist;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
