/*
 * Builds and extends a list of preset playlist entries, each with a name, a link, a category and
 * two flags, held in one shared singleton. updatePlaylists takes the caller's list, runs a fixed
 * sequence of step methods, each guarded by its own preferences key, and then sorts and returns
 * that same list. defaultPlaylists empties the list it was last given and reruns every step
 * unconditionally, so the list is rebuilt from code alone. Every step adds entries through
 * addPlaylistFromCode, which skips an entry whose name, type and category match one already
 * present. Because of that skip, a step that runs earlier decides which link is kept.
 */
package jallavan.dndify;

import android.content.SharedPreferences;

import jallavan.dndify.model.PlayList;

import java.util.Collections;
import java.util.List;

/**
 * Holds no preferences of its own: the only state is the list reference set by updatePlaylists,
 * which defaultPlaylists and every step method then read and change.
 */
public class PlaylistUpdateHandler {
    /**
     * Created lazily by getInstance and then reused, so fullDataset keeps the list from the last
     * updatePlaylists call across callers.
     */
    private static PlaylistUpdateHandler instance;
    /**
     * Points at the caller's own list rather than a copy, so every add, clear and sort made here
     * changes the list the caller holds. It stays null until updatePlaylists is first called.
     */
    private List<PlayList> fullDataset;

    /**
     * On the first call this creates the only instance, and every later call returns that same
     * object. The null check and the assignment are not synchronized.
     */
    public static PlaylistUpdateHandler getInstance() {
        if (instance == null) {
            instance = new PlaylistUpdateHandler();
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private PlaylistUpdateHandler() {
    }

    /**
     * Steps whose keys are already recorded are skipped, so on a later run only steps that are new
     * since the list was last stored add anything. Entries that already match a preset's name,
     * type and category stay as they are, whether they came from code or elsewhere. The returned
     * reference is the same list that was passed in.
     */
    public List<PlayList> updatePlaylists(SharedPreferences preferences, List<PlayList> fullDataset) {
        // Must be set before any step runs, since every step adds to this field through
        // addPlaylistFromCode.
        this.fullDataset = fullDataset;

        // Each step runs only once, tracked by its key in the preferences.

        UtilsHelper.doOnce(preferences,"init_playlists", () -> init_playList());
        // The steps run in this fixed order, and the order matters because the first entry stored
        // for a given name, type and category blocks later ones. For example, init_playList adds
        // "Storm" with one link and updatePlaylistsV3 adds "Storm" with another. If both entries
        // report the same type and category, the V3 entry is dropped and the first link stays. A
        // new step needs its own new key here and the same call in defaultPlaylists, so that both
        // paths build the same set.
        UtilsHelper.doOnce(preferences,"update2.1", () -> updatePlaylistsV2_1());
        UtilsHelper.doOnce(preferences,"update3", () -> updatePlaylistsV3());
        UtilsHelper.doOnce(preferences,"update4", () -> updatePlaylistsV4());
        UtilsHelper.doOnce(preferences,"update5", () -> updatePlaylistsV5());
        UtilsHelper.doOnce(preferences,"update6", () -> updatePlaylistsV6());
        // Sorts after all steps because each add appends to the end of the list. The order comes
        // from PlayList's own compareTo, so this call compiles only because PlayList is
        // Comparable.
        Collections.sort(this.fullDataset);

        return this.fullDataset;
    }

    /**
     * Rebuilds the presets without looking at any preferences keys and returns the same list
     * object that updatePlaylists last received. It depends on updatePlaylists having run at least
     * once, because fullDataset is null until then and clear() would throw a NullPointerException.
     */
    public List<PlayList> defaultPlaylists() {
        // Empties the caller's list in place, which drops any entry that did not come from a step
        // method. Without the clear, matching entries already in the list would block the presets
        // from being added again and keep their old links.
        fullDataset.clear();
        // Calls the same steps in the same order as updatePlaylists, so the duplicate rule picks
        // the same winning link on both paths.
        init_playList();
        updatePlaylistsV2_1();
        updatePlaylistsV3();
        updatePlaylistsV4();
        updatePlaylistsV5();
        updatePlaylistsV6();
        // Sorts again because the steps append in call order and not in sorted order.
        Collections.sort(fullDataset);

        return fullDataset;
    }

    /**
     * Runs first in both paths, so its links take priority over any later step that adds an entry
     * with the same name, type and category. On an empty list, all of its entries go in unless two
     * of them share a key.
     */
    private void init_playList() {
        addPlaylistFromCode(new PlayList("Cavern", "spotify:user:playlistkeeper:playlist:6sVWGcPl51N5W86DKbXcrG", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Forest", "spotify:user:playlistkeeper:playlist:6ZwZaGZ93MQJeWXAvOXSe9", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Mystical", "spotify:user:playlistkeeper:playlist:2p6frfdCKNr8NcI8oiXKub", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Ocean", "spotify:user:playlistkeeper:playlist:58ZUb6ZWcjH8VoOZ8PpxCm", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Storm", "spotify:user:playlistkeeper:playlist:6dgtNzhV0ku7KpS6e5aFaA", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Cathedral", "spotify:user:playlistkeeper:playlist:7N3JQVKl1C9CLnNgX4Oxj7", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Fey", "spotify:user:playlistkeeper:playlist:0HoIQ3wWoYdSSvYlQxbmcF", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Manor", "spotify:user:playlistkeeper:playlist:6WpqetGAqT0oI78q6bgwnY", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Road", "spotify:user:playlistkeeper:playlist:7k2uNQhZzy3yAXDO5c2j7k", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Town", "spotify:user:playlistkeeper:playlist:1O8TsjAjsGgRpola80YWxY", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Wilderness", "spotify:user:playlistkeeper:playlist:0Pq4Dx17bnIM2rc5sTRLk0", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Duel", "spotify:user:playlistkeeper:playlist:08ftDFOpCLICjjhjHjgB7X", true, "Combat", false));
        addPlaylistFromCode(new PlayList("Epic", "spotify:user:playlistkeeper:playlist:3nK3iCQAnUll8H96HjXTZ5", true, "Combat", false));
        addPlaylistFromCode(new PlayList("Horrifying", "spotify:user:playlistkeeper:playlist:25WS5tXHI2wDRsIQGrbMpB", true, "Combat", false));
        addPlaylistFromCode(new PlayList("Beasts", "spotify:user:playlistkeeper:playlist:4I9QYsSpmleNlXmWHkKsUp", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Giants", "spotify:user:playlistkeeper:playlist:6HJmVP1nenxVfyG4HMGXq2", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Goblins", "spotify:user:playlistkeeper:playlist:0P9uGMRG7gpGBXXXvo4hSc", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Hags", "spotify:user:playlistkeeper:playlist:2sbLccDvw1GgTzDpO2vgio", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Orcs", "spotify:user:playlistkeeper:playlist:58Y7qIiiJ1XQqJauNAsWRn", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Tribesmen", "spotify:user:playlistkeeper:playlist:1ipPJsq4CiCYZxxTdL4Xn5", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Undead", "spotify:user:playlistkeeper:playlist:0RiHoCgh7mpqgH7O0yzVjS", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Creepy", "spotify:user:playlistkeeper:playlist:3wS8Tf8iHNlEuhQS4T0TFR", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Denouement", "spotify:user:playlistkeeper:playlist:3mUNp8aRyb3I7LDB8RQ9cX", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Joyful", "spotify:user:playlistkeeper:playlist:5qyRBvv3FezVFY3mrHG3wk", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Ominous", "spotify:user:playlistkeeper:playlist:0eU5FyzL3Q2rv8hq5XsE5P", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Mysterious", "spotify:user:playlistkeeper:playlist:7HTPHDLfNI016IAiFPkLOo", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Pleasant", "spotify:user:playlistkeeper:playlist:0FcHvNVMYXFL8dPD6NUdNx", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Serious", "spotify:user:playlistkeeper:playlist:6klT5d9d5WCdUaOO8vnYAx", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Ridiculous", "spotify:user:playlistkeeper:playlist:2kqYQQk3L2ZQqKiqFYcWYx", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Somber", "spotify:user:playlistkeeper:playlist:5SGh9Ag5MqavkKmsT5M861", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Tense", "spotify:user:playlistkeeper:playlist:2ynLozTyXwPMUpzaZK2YwU", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Triumphant", "spotify:user:playlistkeeper:playlist:426pPlW9ySVewxBlRciip4", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Sadness", "spotify:user:playlistkeeper:playlist:0vx0S84akXacM53jk8cucj", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Chase", "spotify:user:playlistkeeper:playlist:1jyWKU7GBpWiy6gdHzzGc0", true, "Situation", false));
        addPlaylistFromCode(new PlayList("Stealth", "spotify:user:playlistkeeper:playlist:2MN9HM77UgQK2hEqcppqoe", true, "Situation", false));
        // These three combat entries are built with the third argument false and the fifth true,
        // unlike the entries before them. Because they pass different values, they may report a
        // different type or category than entries of the same name, and then they would not be
        // treated as matches.
        addPlaylistFromCode(new PlayList("Boss", "spotify:user:playlistkeeper:playlist:3sk3y9JgJdmtjnfpoFxbfb", false, "Combat", true));
        addPlaylistFromCode(new PlayList("Standard", "spotify:user:playlistkeeper:playlist:6KGCQ1Q04VzC7otxrROvEC", false, "Combat", true));
        addPlaylistFromCode(new PlayList("Tough", "spotify:user:playlistkeeper:playlist:5rWJUiuW9QKAEzXwaFACEV", false, "Combat", true));
        addPlaylistFromCode(new PlayList("Saloon", "spotify:user:playlistkeeper:playlist:48fRgmp70NLlxARQwgGU3d", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Tavern", "spotify:user:playlistkeeper:playlist:6ApUwzkn6XyOptjqTBj7QY", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Aberrations", "spotify:user:playlistkeeper:playlist:5nsOmm6AKQk4Xw2FhS3Z2k", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Dragons", "spotify:user:playlistkeeper:playlist:000BADJFx25Xhz3OHlQiO4", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Campfire", "spotify:user:playlistkeeper:playlist:4KzydXBnNatDGNtOCAoQ1R", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Farmland", "spotify:user:playlistkeeper:playlist:3i2OAs4qOtb4PoqzkSeJTJ", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Forest (Night)", "spotify:user:playlistkeeper:playlist:3Yb05Ce6V5zIQTiAKnf7rr", true, "Ambient", false));
    }

    /**
     * Adds five entries. Its "Dungeon", "Underdark", "Desert", "Capital" and "Mountain Pass" come
     * before the V3 entries of the same names, so the V3 ones are kept only where type or category
     * differs.
     */
    private void updatePlaylistsV2_1() {
        addPlaylistFromCode(new PlayList("Mountain Pass", "spotify:user:playlistkeeper:playlist:0bEWjl0knAZNi1EMbHUYnX", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Capital", "spotify:user:playlistkeeper:playlist:55O2cj7TXdPfvhIfXaQcRZ", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Dungeon", "spotify:user:playlistkeeper:playlist:7CgcLT1DBWJBEVhN2JFOxf", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Desert", "spotify:user:playlistkeeper:playlist:0Z6ZEwjoYjqjbjdhrvrAAd", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Underdark", "spotify:user:playlistkeeper:playlist:3vhN1XQJWg1ekldnRQiYOS", true, "Atmosphere", false));
    }

    /**
     * Adds a second link for many names already added by earlier steps. Each is kept only when its
     * type or category differs from the earlier entry; otherwise the earlier link stays.
     */
    private void updatePlaylistsV3() {
        // "Standard", "Tough" and "Boss" here use the same flag pattern as their init_playList
        // counterparts. Whether they are added therefore depends only on whether their type
        // matches.
        addPlaylistFromCode(new PlayList("Standard", "https://www.youtube.com/playlist?list=PL1pjogCEIPJTXX2cdv7UqRBdqSh-8zuPV", false, "Combat", true));
        addPlaylistFromCode(new PlayList("Town", "https://www.youtube.com/playlist?list=PL1pjogCEIPJTwZiuBBNMSsE3ZBFSRkqIm", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Dungeon", "https://www.youtube.com/playlist?list=PL1pjogCEIPJTnzP0Bnkd2aaxSdULA4xK5", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Creepy", "https://www.youtube.com/playlist?list=PL1pjogCEIPJQKZ9iSwLsof2qJyTCdN7_W", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Triumphant", "https://www.youtube.com/playlist?list=PL1pjogCEIPJQmhk7lbn3cWMtFUU9ZX19z", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Tense", "https://www.youtube.com/playlist?list=PL1pjogCEIPJTpLpHssniKVXhyVi2G1p16", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Tough", "https://www.youtube.com/playlist?list=PL1pjogCEIPJSaZv5hglffolZ61zdebr5q", false, "Combat", true));
        addPlaylistFromCode(new PlayList("Stealth", "https://www.youtube.com/playlist?list=PL1pjogCEIPJRfGnvmbqF0FLHAtgPyQpAB", true, "Situation", false));
        addPlaylistFromCode(new PlayList("Chase", "https://www.youtube.com/playlist?list=PL1pjogCEIPJSjmlskGDP7-LikKU75A1i_", true, "Situation", false));
        addPlaylistFromCode(new PlayList("Mysterious", "https://www.youtube.com/playlist?list=PL1pjogCEIPJQSG4rLLiQ39QmZTo2hfOB2", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Boss", "https://www.youtube.com/playlist?list=PL1pjogCEIPJSTbF2IDlEke5uVUSYJ3D2B", false, "Combat", true));
        addPlaylistFromCode(new PlayList("Wilderness", "https://www.youtube.com/playlist?list=PL1pjogCEIPJSHC81fnOhPXgJ88A7CUHnw", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Mountain Pass", "https://youtu.be/qPa0bYLYZSU", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Forest", "https://youtu.be/wfs_5EfO2mU", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Farmland", "https://youtu.be/OV-f-5HI67Q", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Campfire (Night)", "https://youtu.be/E77jmtut1Zc", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Storm", "https://youtu.be/6M4IRbGJxqA", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Cavern", "https://youtu.be/_2AAR9jRc7I", true, "Ambient", false));
        // Also appears at the end of this method with a different link. If both report the same
        // type, the entry added here wins, because this call runs first.
        addPlaylistFromCode(new PlayList("Haunted Place", "https://youtu.be/UfX4jVO3QrU", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Forest (Night)", "https://youtu.be/l2W3wcgirt8", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Underdark", "https://www.youtube.com/playlist?list=PL1pjogCEIPJS0ZRUPqreG2NsBMAhe8I6f", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Capital", "https://www.youtube.com/playlist?list=PL1pjogCEIPJQuLY8FWwoCKYFolqI1QY1A", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Desert", "https://www.youtube.com/playlist?list=PL1pjogCEIPJSMTtJDKhsJSyTT8iAiOxyA", true, "Atmosphere", false));
        // Names from here down to "Tavern" are mostly new. "Tavern" differs from the init_playList
        // entry in category ("Ambient" versus "Atmosphere"), so the two never match and both are
        // kept.
        addPlaylistFromCode(new PlayList("Chambers of Torture", "spotify:user:playlistkeeper:playlist:4NW3EtKuBE5FgbacqA2Suz", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Workshop", "spotify:user:playlistkeeper:playlist:0cANzULMvZvDvoFB3fsxOG", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Blacksmith", "spotify:user:playlistkeeper:playlist:0A8Dtp7Ifw0Mtiiin69V4N", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Underwater", "spotify:user:playlistkeeper:playlist:5YLlEHWvWl9TdSsq6RAa03", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Ship", "spotify:user:playlistkeeper:playlist:0MZ22bmHAGDO9tVoPE3fRf", true, "Ambient", false));
        addPlaylistFromCode(new PlayList("Tavern", "spotify:user:playlistkeeper:playlist:4f6JnkAJFzYjshlBUx1Qwk", true, "Ambient", false));
        // Shares its name and category with the earlier "Haunted Place" in this method. It is
        // added only if its type differs from that entry's.
        addPlaylistFromCode(new PlayList("Haunted Place", "https://open.spotify.com/user/playlistkeeper/playlist/5nzSGe4Og3qUbmH3YDZsrC?si=DuhLJlfuR9aHqHAxdf_HLA", true, "Ambient", false));
    }

    /**
     * Adds alternate links for monster, mood and atmosphere names first added in init_playList.
     * The same rule applies: an entry is kept only where type or category differs from the earlier
     * one.
     */
    private void updatePlaylistsV4() {
        addPlaylistFromCode(new PlayList("Tribesmen", "https://www.youtube.com/playlist?list=PL1pjogCEIPJT7Pde06SHbQo2quaEaOWDG", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Orcs", "https://www.youtube.com/playlist?list=PL1pjogCEIPJRsh5pH2qt6iAboQePL28x7", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Hags", "https://www.youtube.com/playlist?list=PL1pjogCEIPJThQlg-oogvxcodx9zxhDOb", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Goblins", "https://www.youtube.com/playlist?list=PL1pjogCEIPJSGS6lSZ26IYZTXQUxYBgJd", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Giants", "https://www.youtube.com/playlist?list=PL1pjogCEIPJTDEVs0QKQGcHEhJs0lAUc4", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Beasts", "https://www.youtube.com/playlist?list=PL1pjogCEIPJSAO-AFkyiQ6yEkmTWDn_J2", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Aberrations", "https://www.youtube.com/playlist?list=PL1pjogCEIPJQpFQ5r4lpqDkc2kvePL1SE", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Undead", "https://www.youtube.com/playlist?list=PL1pjogCEIPJTPl3PZNWlsurERMcMf9gw7", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Dragons", "https://www.youtube.com/playlist?list=PL1pjogCEIPJQ8N5UAaT8dEZDMHLBRvYD0", true, "Monsters", false));
        addPlaylistFromCode(new PlayList("Pleasant", "https://www.youtube.com/playlist?list=PL1pjogCEIPJS0kjJG7w03XcGDjDP8HK2r", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Ominous", "https://www.youtube.com/playlist?list=PL1pjogCEIPJRILaTLoYKazUiW-TGGpMXI", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Joyful", "https://www.youtube.com/playlist?list=PL1pjogCEIPJRTOw1OQwMZn8011tJPY1Ou", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Denouement", "https://www.youtube.com/playlist?list=PL1pjogCEIPJSmIUTCzNwNJLolX-sfNic6", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Serious", "https://www.youtube.com/playlist?list=PL1pjogCEIPJTC-zIasYQ77Sf-Gvk7hITP", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Ridiculous", "https://www.youtube.com/playlist?list=PL1pjogCEIPJT0Pgw6akZFa9ExIagHS5Mf", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Somber", "https://www.youtube.com/playlist?list=PL1pjogCEIPJRgoygUtYMS4joTzAaOjtKr", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Sadness", "https://www.youtube.com/playlist?list=PL1pjogCEIPJS_Uc-xFGP5c9BO-S0R5GiL", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Cathedral", "https://www.youtube.com/playlist?list=PL1pjogCEIPJT_bjYMbemIC-YhVXR_LCM7", true, "Atmosphere", false));
        addPlaylistFromCode(new PlayList("Fey", "https://www.youtube.com/playlist?list=PL1pjogCEIPJTHC-JXYsTGOXi-F0mmP98S", true, "Atmosphere", false));
    }

    /**
     * Adds only names not used by earlier steps, all in the "Mood" category. Unless an existing
     * entry already matches on all three fields, each one is appended.
     */
    private void updatePlaylistsV5() {
        addPlaylistFromCode(new PlayList("Magical", "https://open.spotify.com/playlist/1tKiRVM7ZjkstBRwZOj2Lx", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Inspiring", "https://open.spotify.com/playlist/2WRebLRtiakc9oRcOPGGf9", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Hypnotic", "https://open.spotify.com/playlist/1sFhqhBOTsR6SDcG9FYCXN", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Horror", "https://open.spotify.com/playlist/2yzcB60f6YDlAQ6DakXkcM", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Funeral", "https://open.spotify.com/playlist/0CgUHUQIPlaRhW0phQUQsh", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Foreboding", "https://open.spotify.com/playlist/1W0bT4qfKfJTuiKlLamgKI", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Eerie", "https://open.spotify.com/playlist/6fUvFdrPjBEX8jAmWJpvNd", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Dreamy", "https://open.spotify.com/playlist/4fu9hHP8WQ1tISZcOeMy2t", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Disturbing", "https://open.spotify.com/playlist/5uPCcv3Ebr9GMNiEjgxj8H", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Calm", "https://open.spotify.com/playlist/6JSHeC8vlz6yulbD3LaqkN", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Broken", "https://open.spotify.com/playlist/5pM3JtAfWWa8OJyYIekesZ", true, "Mood", false));
    }

    /**
     * "Mystical" here is in "Mood", while init_playList files it under "Ambient". Since category
     * is part of the match, the two are distinct and both stay.
     */
    private void updatePlaylistsV6() {
        addPlaylistFromCode(new PlayList("Mystical", "https://open.spotify.com/playlist/6QSKEvj9HEg7mZR8r9BCsM", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Nightmare", "https://open.spotify.com/playlist/622WnwSRMUEgJpVDgH3Tln", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Peaceful", "https://open.spotify.com/playlist/7FQUcJQSYO61QHGCRbEZTh", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Revelation", "https://open.spotify.com/playlist/5y99nwHOrDXFZ3mauF2YXN", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Resurrection", "https://open.spotify.com/playlist/7stOdeYO0JYebFBoCIy8kq", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Respectful", "https://open.spotify.com/playlist/2w2uGOmMvE7PMyfwV0RV8l", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Secrets", "https://open.spotify.com/playlist/3dM2NPxBfD422sY9VKXmKc", true, "Mood", false));
        addPlaylistFromCode(new PlayList("Suspense", "https://open.spotify.com/playlist/4Ux1KtjhxxtlX5DRgP70M6", true, "Mood", false));
        // These two use the "Combat" category with the flags of ordinary entries (true, false),
        // unlike the three combat presets added with false and true in init_playList.
        addPlaylistFromCode(new PlayList("Assassins", "https://open.spotify.com/playlist/2W7tUFzfaeIhaVkgjLKSVW", true, "Combat", false));
        addPlaylistFromCode(new PlayList("Lighthearted", "https://open.spotify.com/playlist/6P8bYmnYdJlayY0KM2ko3F", true, "Combat", false));
        // "Creatures" is a category used by no earlier step, so these three entries cannot collide
        // with anything added before.
        addPlaylistFromCode(new PlayList("Dwarves", "https://open.spotify.com/playlist/0FqRsGQmanMwN6V3GHbWey", true, "Creatures", false));
        addPlaylistFromCode(new PlayList("Elves", "https://open.spotify.com/playlist/19Hkze0VA1kfW0681IGo0e", true, "Creatures", false));
        addPlaylistFromCode(new PlayList("Lizardfolk", "https://open.spotify.com/playlist/1u73vXYJZ9Dm8dXVJOuzMB", true, "Creatures", false));
        addPlaylistFromCode(new PlayList("Vampires", "https://open.spotify.com/playlist/2rFfAmM37Ow7AbOWqDw8nE", true, "Monsters", false));
        // "Bards" and "Halloween" are each added twice in this method with different links. The
        // second copy survives only if its type differs from the first's.
        addPlaylistFromCode(new PlayList("Bards", "https://open.spotify.com/playlist/0aUvdgo8xeBhCJ6d6Zyviv", true, "Situation", false));
        addPlaylistFromCode(new PlayList("Halloween", "https://open.spotify.com/playlist/1DJLgErELFFKb4IlTV0jHZ", true, "Situation", false));
        // Runs after the first "Bards" call, so if both report the same type, the link from that
        // earlier call is the one kept.
        addPlaylistFromCode(new PlayList("Bards", "https://www.youtube.com/playlist?list=PL1pjogCEIPJTKcxjOJQQr0SkJg8Z7NicK", true, "Situation", false));
        addPlaylistFromCode(new PlayList("Halloween", "https://www.youtube.com/playlist?list=PL1pjogCEIPJQs5FUeDrxnoNt1sMGYSYKN", true, "Situation", false));
    }

    /**
     * Works as an insert-if-absent on fullDataset, keyed on name, type and category together with
     * exact, case-sensitive String.equals; the link and the two flags play no part in the match.
     * The scan is linear, so each add costs time in proportion to the list size.
     */
    private void addPlaylistFromCode(PlayList playList) {
        // On an empty list the loop body never runs and the entry is appended straight away.
        for (PlayList list: fullDataset) {
            // Each field is read from the existing entry and equals is called on it, so existing
            // entries must not have a null name, type or category, or a NullPointerException
            // follows. A null on the new entry's side just gives false. The two entries must match
            // on all three fields to be skipped.
            if (list.getName().equals(playList.getName()) &&
                    list.getType().equals(playList.getType()) &&
                    list.getCategory().equals(playList.getCategory())) {
                return; // Don't re-add the playlist
            }
        }
        // Appends at the end of the list; the sort in updatePlaylists or defaultPlaylists places
        // the entry later.
        fullDataset.add(playList);
    }
}
