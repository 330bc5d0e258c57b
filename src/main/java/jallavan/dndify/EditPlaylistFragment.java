/*
 * Provides the edit form for one existing playlist. The form has name and URL fields, a category
 * spinner whose last entry, "New category", reveals a free-text field, fight and shuffle check
 * boxes, and a button that opens the URL. For YouTube entries it also shows a video counter.
 * setEditedPlaylist must be called before the view is created, because onCreateView and onStart
 * read that playlist. The save fab normalises capitalisation, checks every field, passes the
 * values to MainActivity.playlistEdited, and removes the tab of the old category if no playlist is
 * left in it. For YouTube playlists, video ids come from a local repository first and are fetched
 * through the YouTube API when none are stored. The fetched ids are then written back to the
 * repository.
 */
package jallavan.dndify;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

import jallavan.dndify.model.PlayList;
import jallavan.dndify.youtube.GetPlaylistDataAsyncTask;
import jallavan.dndify.youtube.YouTubePlaylistIdsRepository;
import jallavan.dndify.youtube.models.YouTubePlaylistIds;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class EditPlaylistFragment extends Fragment {

    public static final String OLD_NAME_KEY = "oldName";
    /**
     * Used both as the last spinner entry and as a reserved value that validateInput rejects as a
     * category name.
     */
    public static final String NEW_CATEGORY = "New category";
    private PlayList editedPlaylist;

    private MainActivity mainActivity;
    private AdapterView.OnItemSelectedListener spinnerOnItemSelectedListener;
    private TextInputLayout nameInputLayout;
    private TextInputLayout urlInputLayout;
    private TextInputLayout customCategoryLayout;
    private Spinner categorySpinner;
    private CheckBox isFightButtonPlaylistCheckBox;
    private CheckBox isShuffleCheckBox;
    private TextView youtubeVideoCounter;
    private ImageButton youtubeRefreshVideoCounterButton;
    private View.OnClickListener fabOnClickListener;

    /**
     * After rotation, or once onStart has filled them, the widgets keep what the user typed, so
     * onStart does not overwrite the fields from the playlist.
     */
    private boolean afterRotate;
    /**
     * Name of the playlist when it was set, carried across recreation under OLD_NAME_KEY.
     */
    private String oldName;
    private LinearLayout openLinkLayout;
    private Button openLinkButton;

    private View.OnClickListener onRefreshButtonClickListener;
    private View.OnClickListener onOpenLinkButtonClickListener;

    public static EditPlaylistFragment newInstance() {
        return new EditPlaylistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            oldName = savedInstanceState.getString(OLD_NAME_KEY);
            // Widgets restored by the system already hold the user's input, so onStart must not
            // refill them.
            afterRotate = true;
        } else {
            afterRotate = false;
        }

        fabOnClickListener = view -> {
            String playlistName = String.valueOf(nameInputLayout.getEditText().getText());
            String urlText = String.valueOf(urlInputLayout.getEditText().getText());
            String category = categorySpinner.getSelectedItem().toString();
            boolean isFightPlaylist = isFightButtonPlaylistCheckBox.isChecked();
            boolean isShuffle = isShuffleCheckBox.isChecked();

            if (playlistName.length() > 0){
                // Only the first character is upper-cased and the rest lower-cased, for example
                // "my LIST" becomes "My list".
                playlistName = playlistName.substring(0, 1).toUpperCase() + playlistName.substring(1).toLowerCase();
            }
            // Only a typed custom category is recased, for example "rock" becomes "Rock" and "x"
            // becomes "X". A category picked from the spinner is used as shown, and an empty entry
            // stays empty so validation rejects it.
            if (category.equals(NEW_CATEGORY)) {
                category = customCategoryLayout.getEditText().getText().toString();
                if (category.length() > 1) {
                    category = category.substring(0, 1).toUpperCase() + category.substring(1).toLowerCase();
                } else if (category.length() == 1) {
                    category = category.toUpperCase();
                }
            }
            if (validateInput(playlistName, urlText, category, isFightPlaylist)) {
                // Read before playlistEdited, so it holds the category the playlist had before
                // this edit.
                String oldCategory = editedPlaylist.getCategory();
                mainActivity.playlistEdited(editedPlaylist, playlistName, urlText, category, isFightPlaylist, isShuffle);
                List<String> newCategories = new ArrayList<>(mainActivity.getCategories(false));
                TabLayout.Tab tab;
                // The old category is gone from the activity's list when no playlist uses it any
                // more. In that case its tab is found by its text and removed.
                if (!newCategories.contains(oldCategory)) {
                    for (int i = 0; i < mainActivity.tabLayout.getTabCount(); i++) {
                        tab = mainActivity.tabLayout.getTabAt(i);
                        //noinspection ConstantConditions
                        if (tab.getText().equals(oldCategory)) {
                            mainActivity.tabLayout.removeTab(tab);
                        }
                    }
                }
            }
        };

        // Disabled so a fetch cannot be started twice. It is enabled again only when a non-null
        // response arrives.
        onRefreshButtonClickListener = view -> {
            youtubeRefreshVideoCounterButton.setEnabled(false);
            getYoutubeVideoCountFromYouTube(getView());
        };
        onOpenLinkButtonClickListener = view -> {
            String playlistUrl = String.valueOf(urlInputLayout.getEditText().getText());
            // Uses the text currently in the URL field, so an unsaved edit can be opened. When no
            // app handles the intent, a toast is shown instead of crashing.
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playlistUrl));
            try {
                mainActivity.startActivity(openLinkIntent);
            } catch (ActivityNotFoundException e) {
                mainActivity.makeToast("No app can open this link");
            }
        };

        // Shows the custom category field only while "New category" is selected.
        spinnerOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String selectedItem = adapterView.getItemAtPosition(position).toString();
                if (selectedItem.equals(NEW_CATEGORY)) {
                    customCategoryLayout.setVisibility(View.VISIBLE);
                } else {
                    customCategoryLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_or_edit_playlist, container, false);

        nameInputLayout = rootView.findViewById(R.id.input_layout_name);
        urlInputLayout = rootView.findViewById(R.id.input_layout_url);
        customCategoryLayout = rootView.findViewById(R.id.input_layout_custom_category);
        categorySpinner = rootView.findViewById(R.id.category_spinner);
        isFightButtonPlaylistCheckBox = rootView.findViewById(R.id.checkbox_fight_playlist);
        isShuffleCheckBox = rootView.findViewById(R.id.checkbox_shuffle);

        List<String> categories = new ArrayList<>(mainActivity.getCategories(false));
        // Works on a copy of the activity's category list, with "New category" appended as the
        // last entry.
        categories.add(categories.size(), NEW_CATEGORY);
        ArrayAdapter<String> categoriesArrayAdapter =
                new ArrayAdapter<>(mainActivity, R.layout.category_spinner_item, categories);

        categorySpinner.setOnItemSelectedListener(spinnerOnItemSelectedListener);
        categorySpinner.setAdapter(categoriesArrayAdapter);

        openLinkLayout = rootView.findViewById(R.id.openLinkLayout);
        openLinkButton = rootView.findViewById(R.id.openLinkButton);
        openLinkButton.setOnClickListener(onOpenLinkButtonClickListener);
        openLinkLayout.setVisibility(View.VISIBLE);

        youtubeVideoCounter = rootView.findViewById(R.id.youtube_video_counter_text);
        youtubeRefreshVideoCounterButton = rootView.findViewById(R.id.refresh_youtube_video_counter);

        // Only YouTube entries get the counter and a working refresh button. For other entries the
        // counter layout stays as the layout defines it.
        if (editedPlaylist.isYouTube()) {
            initYouTubeVideoCount(rootView);

            youtubeRefreshVideoCounterButton.setOnClickListener(onRefreshButtonClickListener);
        }

        return rootView;
    }

    @SuppressLint("CheckResult")
    public void initYouTubeVideoCount(final View rootView) {
        // Stored ids are read on the io scheduler and handled on the main thread. If the cache has
        // any ids, their count is shown. If it is empty, the ids are fetched from YouTube. On a
        // read error the error text is shown and refresh is disabled.
        if (editedPlaylist.isYouTubePlaylist()) {
            YouTubePlaylistIdsRepository youTubePlaylistIdsRepository = YouTubePlaylistIdsRepository.getInstance(getContext());

            youTubePlaylistIdsRepository.getAllYoutubeVideoIdsByPlaylistId(editedPlaylist.getYoutubeId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            youTubePlaylistIds -> {
                                if (!youTubePlaylistIds.isEmpty()) {
                                    youtubeVideoCounter.setText(mainActivity.getString(R.string.edit_fragment_video_count, youTubePlaylistIds.size()));
                                    showYouTubeVideoCounter(rootView);
                                } else {
                                    getYoutubeVideoCountFromYouTube(rootView);
                                }
                            },
                            throwable -> {
                                youtubeVideoCounter.setText(R.string.edit_fragment_video_count_error);
                                rootView.findViewById(R.id.refresh_youtube_video_counter).setEnabled(false);
                            }
                    );
        } else {
            // A YouTube link that is not a playlist shows the fixed edit_fragment_video_count_1
            // text without any lookup.
            youtubeVideoCounter.setText(R.string.edit_fragment_video_count_1);
            showYouTubeVideoCounter(rootView);
        }
    }

    @SuppressLint("StaticFieldLeak")
    @SuppressWarnings("ConstantConditions")
    public void getYoutubeVideoCountFromYouTube(final View rootView) {
        final String youtubeId = editedPlaylist.getYoutubeId();
        // Runs GetPlaylistDataAsyncTask for this playlist id using the activity's YouTube Data API
        // client. onPostExecute runs on the main thread, and a null response leaves the screen
        // unchanged.
        new GetPlaylistDataAsyncTask(mainActivity.getmYoutubeDataApi()) {
            @Override
            @SuppressLint({"ConstantConditions", "CheckResult"})
            protected void onPostExecute(PlaylistItemListResponse playlistItemListResponse) {
                super.onPostExecute(playlistItemListResponse);
                if (playlistItemListResponse != null){
                    List<String> songIds = new ArrayList<>();
                    List<YouTubePlaylistIds> youTubePlaylistIds = new ArrayList<>();
                    String id;
                    // Each returned item adds one (playlist id, video id) row. For example, a
                    // response with 12 items stores 12 rows and the counter shows 12.
                    for (PlaylistItem pl : playlistItemListResponse.getItems()){
                        id = pl.getContentDetails().getVideoId();
                        songIds.add(id);
                        youTubePlaylistIds.add(new YouTubePlaylistIds(youtubeId, id));
                    }

                    // The insert runs in the background and is not awaited, so the counter updates
                    // before the save has finished.
                    YouTubePlaylistIdsRepository.getInstance(mainActivity)
                            .insertYouTubePlaylistIds(youTubePlaylistIds.toArray(new YouTubePlaylistIds[0]))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    () -> Timber.v("Saving completed"),
                                    throwable -> Timber.e(throwable, "Saving failed"));

                    youtubeVideoCounter.setText(mainActivity.getString(R.string.edit_fragment_video_count, youTubePlaylistIds.size()));
                    showYouTubeVideoCounter(rootView);

                    youtubeRefreshVideoCounterButton.setEnabled(true);
                    mainActivity.makeToast("Refreshed playlist ids");
                }
            }
        }.execute(new String[]{youtubeId});
    }

    /**
     * Takes the root view as a parameter because it is also called from onCreateView, before
     * getView() returns that view.
     */
    private void showYouTubeVideoCounter(final View rootView) {
        View youtubeVideoCounterLayout = rootView.findViewById(R.id.youtube_video_counter_layout);
        youtubeVideoCounterLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        // Copies the playlist into the widgets only on the first start. The spinner selects the
        // entry whose text equals the category, and keeps its current selection if none matches.
        // Setting afterRotate afterwards stops a later restart from overwriting the user's edits.
        if (!afterRotate) {
            nameInputLayout.getEditText().setText(editedPlaylist.getName());
            urlInputLayout.getEditText().setText(editedPlaylist.getUrl());
            for (int i = 0; i < categorySpinner.getCount(); i++) {
                if (categorySpinner.getItemAtPosition(i).toString().equals(editedPlaylist.getCategory())) {
                    categorySpinner.setSelection(i);
                    break;
                }
            }

            nameInputLayout.setErrorEnabled(false);
            urlInputLayout.setErrorEnabled(false);
            isFightButtonPlaylistCheckBox.setChecked(editedPlaylist.isFightPlaylist());
            isShuffleCheckBox.setChecked(editedPlaylist.isShuffle());
            afterRotate = true;
        }
        // Points the activity's shown list at the full dataset, so nothing stays filtered while
        // editing.
        mainActivity.shownDataset = mainActivity.fullDataset;

        // While this screen is shown, the fab becomes a save button and the tabs are hidden.
        // EditFragment.onStart sets both back.
        mainActivity.setFabOnClickListener(fabOnClickListener);
        mainActivity.changeFabImgOnChangeFragment(R.drawable.ic_save);
        mainActivity.tabsVisibility(false);

        mainActivity.hideBottomAppbar();

        super.onStart();
    }

    @Override
    public void onStop() {
        // Fields are cleared when the screen is left so the shared layout does not show this
        // playlist's values on the next open; a stop that keeps the screen keeps the user's edits.
        if (isRemoving()) {
            nameInputLayout.getEditText().setText(null);
            urlInputLayout.getEditText().setText(null);
            customCategoryLayout.getEditText().setText(null);
            isShuffleCheckBox.setChecked(false);
            isFightButtonPlaylistCheckBox.setChecked(false);
        }

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps oldName across recreation so onCreate can restore it.
        savedInstanceState.putString(OLD_NAME_KEY, oldName);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        mainActivity.setToolbarTitle(getString(R.string.edit_playlist_toolbar_title));

        // Removes items already in the menu before inflating this screen's menu.
        menu.clear();
        inflater.inflate(R.menu.edit_playlist_menu, menu);

        mainActivity.enableViews(true);
    }

    /**
     * The reference itself is kept, and also supplies the excluded entry in the duplicate check
     * and the fight-playlist check.
     */
    public void setEditedPlaylist(PlayList pl) {
        editedPlaylist = pl;
        oldName = pl.getName();
    }

    /**
     * Every check runs, with no early return, so all invalid fields show their errors at once.
     * Each layout's error is enabled first and disabled again when its field passes, which clears
     * errors left from an earlier attempt.
     */
    private boolean validateInput(String name, String url, String category, boolean isFightPlaylist) {
        boolean nameHasError = false;
        boolean urlHasError = false;
        boolean categoryHasError = false;
        boolean fightPlaylistHasError = false;

        nameInputLayout.setErrorEnabled(true);
        if (name.length() < 1) {
            nameInputLayout.setError(getString(R.string.no_name_entered_error));
            nameHasError = true;
        }
        // Another playlist, compared by reference so the edited one is skipped, with the same
        // name, category and UrlParser type counts as a duplicate. For example, "Battle" in
        // "Combat" collides only with another "Battle" in "Combat" of the same type.
        for (PlayList playlist : mainActivity.fullDataset) {
            if (playlist != editedPlaylist) {
                if (playlist.getName().equals(name) && playlist.getCategory().equals(category) && playlist.getType().equals(UrlParser.getType(url))) {
                    nameInputLayout.setError(getString(R.string.playlist_name_in_category_exists_error));
                    nameHasError = true;
                    break;
                }
            }
        }
        if (!nameHasError) {
            nameInputLayout.setErrorEnabled(false);
        }

        urlInputLayout.setErrorEnabled(true);
        // The URL passes if it matches one of three patterns: a Spotify https link, a spotify:
        // URI, or a YouTube link. The Spotify forms need playlist, track, album or artist followed
        // by exactly 22 characters, optionally with "?si=" and 22 more. So 22 characters pass and
        // 21 fail.
        if (url.length() < 1 || (!url.matches("https://open.spotify.com(/user/.*){0,1}/(playlist|track|album|artist)/(.){22}(\\?si=(.){22}){0,1}") &&
                !url.matches("spotify(:user:.*){0,1}:(playlist|track|album|artist):(.){22}(\\?si=(.){22}){0,1}") &&
                !url.matches("https{0,1}://(youtu\\.be/.*|(www.youtube.com/|m.youtube.com/).*(\\?list=|\\?v=|v/|embed/|e/|&v=).*)"))) {
            urlInputLayout.setError(getString(R.string.invalid_url_error));
            urlHasError = true;
        }
        if (!urlHasError) {
            urlInputLayout.setErrorEnabled(false);
        }

        customCategoryLayout.setErrorEnabled(true);
        // Rejects an empty category and the reserved names "New category" and "All", including
        // when the user types them as a custom category.
        if (category.length() == 0 || category.equals(NEW_CATEGORY) || category.equals("All")) {
            customCategoryLayout.setError(getString(R.string.invalid_category_error));
            categoryHasError = true;
        }
        if (!categoryHasError) {
            customCategoryLayout.setErrorEnabled(false);
        }

        // Applies only when the flag is being switched on for a playlist that is not already a
        // fight playlist. With five fight playlists, a sixth is refused, while editing one of
        // those five still passes.
        if (isFightPlaylist && !editedPlaylist.isFightPlaylist() && mainActivity.getFightPlaylists().size() >= 5) {
            isFightButtonPlaylistCheckBox.setError(getString(R.string.too_many_playlists_error));
            mainActivity.alert(getString(R.string.too_many_playlist_dialog_title), getString(R.string.too_many_playlist_dialog_message));
            fightPlaylistHasError = true;
        }

        // Returns true only when all four checks passed.
        return !(nameHasError || urlHasError || categoryHasError || fightPlaylistHasError);

    }

    /**
     * Returns the instance given to setEditedPlaylist.
     */
    public PlayList getEditedPlaylist() {
        return editedPlaylist;
    }

}
