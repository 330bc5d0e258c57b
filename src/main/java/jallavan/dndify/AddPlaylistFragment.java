/*
 * Collects a new playlist's name, link, category and two flags in a form, checks them, and passes
 * the built PlayList to the host MainActivity. onCreate builds the save listener and the spinner
 * listener, and onCreateView binds the views and fills the spinner. onStart resets the form unless
 * afterRotate says the fragment was recreated, and it installs the save listener on the activity's
 * floating button. A save normalises the letter case, runs validateInput (which marks every
 * failing field, not just the first), and calls playlistAdded only when all checks pass.
 */
package jallavan.dndify;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import jallavan.dndify.model.PlayList;

import java.util.ArrayList;

public class AddPlaylistFragment extends Fragment {

    private TextInputLayout nameInputLayout, urlInputLayout, customCategoryLayout;
    private Spinner categorySpinner;
    private CheckBox isFightButtonPlaylistCheckBox, isShuffleCheckBox;

    private View.OnClickListener fabOnClickListener;
    private AdapterView.OnItemSelectedListener spinnerOnItemSelectedListener;
    /**
     * False until the first onStart has reset the form; onSaveInstanceState always stores true, so
     * a recreated fragment keeps the restored field contents instead of clearing them.
     */
    private boolean afterRotate;
    private MainActivity mainActivity;

    public AddPlaylistFragment() {}

    public static AddPlaylistFragment newInstance() {
        return new AddPlaylistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a MainActivity, or this cast throws; every listener below reaches the
        // activity through this field.
        mainActivity  = (MainActivity) getActivity();
        setHasOptionsMenu(true);

        // A saved state exists only after recreation, and it always holds true, so the reset in
        // onStart is skipped.
        if(savedInstanceState!=null) {
            afterRotate = savedInstanceState.getBoolean("afterRotate");
        }
        else
            afterRotate = false;

        fabOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name, url, category;
                boolean isShuffle, isFightButtonPlaylist;

                // The views are read at click time, so this listener needs onCreateView to have
                // bound them first.
                name = String.valueOf(nameInputLayout.getEditText().getText());
                url = String.valueOf(urlInputLayout.getEditText().getText());
                category = categorySpinner.getSelectedItem().toString();

                // The first letter is uppercased and the rest lowercased: "mY MIX" becomes "My
                // mix"; a one-letter name just gets uppercased, since substring(1) is empty.
                if(name.length()>0)
                    name = name.substring(0,1).toUpperCase()+name.substring(1).toLowerCase();

                // The last spinner entry stands for a typed category, so the custom field's text
                // replaces it, with the same case rule: "ROCK" becomes "Rock", "x" becomes "X". An
                // empty entry stays empty, and validateInput rejects it.
                if(category.equals("New category")) {
                    category = customCategoryLayout.getEditText().getText().toString();
                    if(category.length()>1) {
                        category = category.substring(0, 1).toUpperCase() + category.substring(1).toLowerCase();
                    }
                    else if(category.length() == 1) {
                        category = category.toUpperCase();
                    }
                }

                isFightButtonPlaylist = isFightButtonPlaylistCheckBox.isChecked();
                isShuffle = isShuffleCheckBox.isChecked();

                if (validateInput(name, url, category, isFightButtonPlaylist)) {
                    // The third constructor argument is always the opposite of the fight flag.
                    PlayList newPlayList = new PlayList(name, url, !isFightButtonPlaylist, category, isFightButtonPlaylist, isShuffle);
                    mainActivity.playlistAdded(newPlayList);
                }
            }
        };

        spinnerOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The custom category field is shown only while the "New category" entry is
                // selected, and hidden again for any other choice.
                if(parent.getItemAtPosition(position).toString().equals("New category")) {
                    customCategoryLayout.setVisibility(View.VISIBLE);
                }
                else {
                    customCategoryLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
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

        // The activity's categories are copied into a new list, so adding the two extra entries
        // leaves the activity's own collection unchanged.
        ArrayList<String> categories = new ArrayList<>(mainActivity.getCategories(false));
        // Index 0 is a placeholder that validateInput rejects by its exact text, and onStart
        // selects it on a fresh form.
        categories.add(0, "Please select a category");
        // Appended last, after every real category; its exact text switches the spinner listener
        // and the save listener into custom-category mode.
        categories.add(categories.size(),"New category");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(mainActivity, R.layout.category_spinner_item, categories);
        categorySpinner.setAdapter(spinnerAdapter);
        categorySpinner.setOnItemSelectedListener(spinnerOnItemSelectedListener);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always true, whether or not onStart has run yet, so any recreation skips the form reset.
        outState.putBoolean("afterRotate",true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Runs on the first start only: clears the form, or pre-fills the URL with text shared to
        // the activity, and restores the defaults (placeholder category, shuffle on, fight off).
        if(!afterRotate) {
            nameInputLayout.getEditText().setText("");
            // Text shared to the activity from outside pre-fills the URL field, and the save
            // button is shown for it.
            if(mainActivity.sharedText!=null) {
                mainActivity.showFab();
                urlInputLayout.getEditText().setText(mainActivity.sharedText);
            }
            else {
                urlInputLayout.getEditText().setText("");
            }
            categorySpinner.setSelection(0);
            customCategoryLayout.getEditText().setText("");
            customCategoryLayout.setErrorEnabled(false);
            nameInputLayout.setErrorEnabled(false);
            urlInputLayout.setErrorEnabled(false);
            isFightButtonPlaylistCheckBox.setChecked(false);
            isShuffleCheckBox.setChecked(true);
            afterRotate = true;
        }

        // Each start also points the activity's shown dataset at the full dataset, hides the tabs
        // and bottom bar, and turns the floating button into this form's save button.
        mainActivity.shownDataset = mainActivity.fullDataset;
        mainActivity.setFabOnClickListener(fabOnClickListener);
        mainActivity.tabsVisibility(false);
        mainActivity.hideBottomAppbar();
        mainActivity.changeFabImgOnChangeFragment(R.drawable.ic_save);

        super.onStart();
    }

    @Override
    public void onStop() {
        // The fields are emptied only when the screen is left; a stop that keeps the screen, such
        // as before rotation or in the background, keeps what the user typed.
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared before inflating so that items left by the previous screen do not
        // remain.
        menu.clear();
        inflater.inflate(R.menu.add_playlist_menu, menu);
        mainActivity.setToolbarTitle("Add playlist");
        mainActivity.enableViews(true);
    }

    /**
     * Checks every rule without stopping early, so each failing field shows its error at once. A
     * field's error is turned off again only when its own checks pass. Returns true only if no
     * flag was set.
     */
    private boolean validateInput(String playlistName, String playlistUrl, String category, boolean isFightButtonPlaylist) {
        boolean nameEmpty=false, duplicateEntry=false, urlEmpty=false, wrongCategory=false, tooManyFightPlaylists=false;

        // Errors are turned on before the name checks and turned off afterwards if neither the
        // empty check nor the duplicate check failed.
        nameInputLayout.setErrorEnabled(true);
        //nameEmpty
        if (playlistName.length() < 1) {
            nameInputLayout.setError("You need to enter a name");
            nameEmpty = true;
        }
        //duplicateEntry
        for (PlayList playlist : mainActivity.fullDataset) {
            if (playlist.getName().equals(playlistName) && playlist.getCategory().equals(category) && playlist.getType().equals(UrlParser.getType(playlistUrl))) {
                nameInputLayout.setError(String.format("A %s playlist with this name already exists in this category", playlist.getType().toString()));
                duplicateEntry = true;
                break;
            }
        }
        if(!nameEmpty && !duplicateEntry)
            nameInputLayout.setErrorEnabled(false);
        //urlEmpty
        urlInputLayout.setErrorEnabled(true);
        // String.matches needs the whole link to fit one of the three patterns in Constants; an
        // empty link fails before any pattern is tried.
        if(playlistUrl.length()<1 || (!playlistUrl.matches(Constants.spotifyUrlRegex) && !playlistUrl.matches(Constants.spotifyUriRegex) && !playlistUrl.matches(Constants.youtubeUriRegex))) {
            urlInputLayout.setError("You need to enter a valid Spotify/YouTube URL/URI");
            urlEmpty = true;
        }
        if(!urlEmpty)
            urlInputLayout.setErrorEnabled(false);
        //wrongCategory
        TextView categoryError = getView().findViewById(R.id.category);
        if(category.equals("Please select a category")) {
            categoryError.requestFocus();
            categoryError.setError("You have to select a category");
            wrongCategory = true;
        }
        else {
            categoryError.setError(null);
        }
        //wrongCustomCategory
        customCategoryLayout.setErrorEnabled(true);
        // Checks the final category whatever its source: an empty custom name, the literal "New
        // category", or "All" is rejected. A typed "all" becomes "All" after normalising and fails
        // here.
        if(category.length() == 0 || category.equals("New category") || category.equals("All")) {
            customCategoryLayout.setError("You need to enter a valid category name");
            wrongCategory = true;
        }
        else {
            customCategoryLayout.setErrorEnabled(false);
        }
        //tooManyFightPlaylists
        if(isFightButtonPlaylist) {
            // Five fight playlists is the limit: with four already present a new one is accepted,
            // and with five it is refused with both a checkbox error and an alert.
            if (mainActivity.getFightPlaylists().size() >= 5) {
                isFightButtonPlaylistCheckBox.setError("You can only have 5 different fight playlists");
                tooManyFightPlaylists = true;
                mainActivity.alert("Too many fight playlists",
                        "You can only have 5 different fight playlists added to the fight button at the same time.");
            }
        }

        return !(nameEmpty || urlEmpty || duplicateEntry || wrongCategory || tooManyFightPlaylists);
    }
}
