/*
 * Lets the user pick a JSON file, lists the playlists read from it as checkboxes and, when the
 * floating action button is pressed, adds the checked ones to MainActivity's dataset. The picker
 * result arrives in onActivityResult, which rebuilds the checkbox list in the same order as
 * importedPlaylists, so the two lists match by index. The fab listener built in onCreate first
 * checks that a file was read and a mode chosen. It then clears the dataset in replace mode, adds
 * the checked playlists, sorts, saves and leaves the fragment. onStart wires the buttons and
 * resets MainActivity's state each time the fragment becomes visible.
 */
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.Fragment;

import jallavan.dndify.model.PlayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to import playlists from a JSON file
 */
public class ImportFragment extends Fragment {
    private static final int READ_REQUEST_CODE = 42;
    private MainActivity mainActivity;
    private CheckBox cbAll;
    private LinearLayout linearPlaylistList;
    private String pathToJson;
    /**
     * Playlists read from the chosen file, null until a file is picked; element i belongs to
     * checkbox i of playlistCheckboxes.
     */
    private List<PlayList> importedPlaylists;
    /**
     * Starts empty so the cbAll listener and the import loop do nothing before a file is read.
     */
    private List<CheckBox> playlistCheckboxes = new ArrayList<>();
    private LinearLayout playListCheckboxList;
    private RadioGroup modeRadioGroup;
    private RadioButton addRadioButton;
    private RadioButton replaceRadioButton;
    private Button importButton;
    private View.OnClickListener fabOnClickListener;

    public ImportFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment
     * @return A new instance of fragment ImportFragment.
     */
    public static ImportFragment newInstance() {
        return new ImportFragment();
    }

    /**
     * Creates the fragment and sets up the fab listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host is cast to MainActivity once here, and every later callback relies on this
        // reference.
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
        fabOnClickListener = view -> {
            // With no mode checked the group reports no id, the lookup below yields null, and the
            // second branch reports that as an error.
            int radio_id = modeRadioGroup.getCheckedRadioButtonId();
            RadioButton radioButton = getView().findViewById(radio_id);
            // Checks run in order: a missing or empty file result is reported on the import button
            // first, and the mode is checked only after that.
            if (importedPlaylists == null || importedPlaylists.isEmpty()) {
                importButton.setError("Please select a .json file.");
            } else if (radioButton == null) {
                addRadioButton.setError("Please select an import mode.");
                replaceRadioButton.setError("Please select an import mode.");
            } else {
                // Delete all playlists if needed
                if (radioButton.getId() == R.id.replace_playlist_radio_button) { mainActivity.fullDataset.clear(); }
                // Import all checked playlists
                for (int i = 0; i < playlistCheckboxes.size(); i++) {
                    // Matching by index holds because both lists are filled in one loop in
                    // onActivityResult; with three playlists and only the second box checked, only
                    // importedPlaylists.get(1) is added.
                    if (playlistCheckboxes.get(i).isChecked()) { mainActivity.addPlaylistFromCode(importedPlaylists.get(i)); }
                }
                // Sort the Dataset and update
                Collections.sort(mainActivity.fullDataset);
                // Replace and add mode both end here, so a replace with no box checked leaves an
                // empty dataset, which is then saved.
                mainActivity.updatePlaylistFile();
                mainActivity.getSupportFragmentManager().popBackStack();
                mainActivity.makeToast("Playlists imported!");
            }
        };
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only a successful pick under this request code is handled; a cancelled picker leaves the
        // earlier file's boxes and playlists in place.
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            importButton.setError(null);
            // A fresh list replaces the old one, and the boxes of an earlier file are removed.
            playlistCheckboxes = new ArrayList<>();
            playListCheckboxList.removeAllViews();
            Uri uri = resultData.getData();
            // The returned list drives both the boxes and the later import, and iterating it
            // assumes importJson returns a list rather than null.
            importedPlaylists = mainActivity.getPlaylistFileHandler().importJson(uri);
            for (PlayList pl : importedPlaylists) {
                CheckBox cb  = new CheckBox(mainActivity.getApplicationContext());
                cb.setText(pl.getName());
                cb.setChecked(true);
                styleCheckBox(cb);
                playlistCheckboxes.add(cb);
                playListCheckboxList.addView(cb);
            }
            // The list container is hidden again in onStop and shown here once a file has been
            // read.
            linearPlaylistList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The text takes the theme's playlistFontColor attribute, and the button tint uses the accent
     * color for both the checked and unchecked states, so the tint does not change with the check.
     */
    public void styleCheckBox(CheckBox cb) {
        cb.setTextAppearance(R.style.MaterialMediumTextAppearance);
        TypedValue typedValue = new TypedValue();
        Resources.Theme currentTheme = mainActivity.getTheme();
        currentTheme.resolveAttribute(R.attr.playlistFontColor, typedValue, true);
        cb.setTextColor(ColorStateList.valueOf(typedValue.data));
        int[][] states = new int[][] {new int[] { -android.R.attr.state_checked}, new int[] {android.R.attr.state_checked}};
        int[] colors = new int[] { ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.accent),
                ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.accent)};
        ColorStateList myList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(cb, myList);
        cb.setPadding(this.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), 0,0,0);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) { super.onSaveInstanceState(outState); }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only view lookups happen here; the listeners that use these views are attached in
        // onStart.
        View view = inflater.inflate(R.layout.fragment_import, container, false);
        // Setup the views
        playListCheckboxList = view.findViewById(R.id.imported_playlists);
        linearPlaylistList = view.findViewById(R.id.linearPlaylistList);
        modeRadioGroup = view.findViewById(R.id.mode_radio_button_group);
        addRadioButton = view.findViewById(R.id.add_playlist_radio_button);
        replaceRadioButton = view.findViewById(R.id.replace_playlist_radio_button);
        cbAll = view.findViewById(R.id.cbAll);
        importButton = view.findViewById(R.id.import_button);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu_custom, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu_custom, inflater);
        // The menu is cleared before this fragment's own menu is inflated, so items from other
        // screens do not remain.
        menu_custom.clear();
        inflater.inflate(R.menu.import_menu, menu_custom);
        mainActivity.setToolbarTitle(getString(R.string.importToolbarTitle));
        mainActivity.enableViews(true);
    }

    @Override
    public void onStart() {
        // The shared fab gets this fragment's icon and import listener on every start, because
        // other screens such as the export fragment set their own.
        mainActivity.changeFabImgOnChangeFragment(R.drawable.ic_file_download);
        mainActivity.setFabOnClickListener(fabOnClickListener);
        // Hide any error from the radiobuttons
        modeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            addRadioButton.setError(null);
            replaceRadioButton.setError(null);
        });
        // Activate the cbAll checkbox
        cbAll.setChecked(true);
        // This listener copies cbAll's state onto every playlist box, and it reads the field at
        // call time, so it acts on the boxes of the latest file.
        cbAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Before any file was read the list is empty, so nothing changes.
            for (CheckBox cb : playlistCheckboxes) { cb.setChecked(isChecked); }
        });
        // Set up onclicklisteners for buttons
        importButton.setOnClickListener(view -> {
            // When isExternalStorageReadable reports false, read permission is requested instead
            // and the picker is not opened on this press.
            if (mainActivity.getPlaylistFileHandler().isExternalStorageReadable()) {
                Intent intent = new Intent()
                        .setType("application/json")
                        .setAction(Intent.ACTION_GET_CONTENT)
                        .addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "Select a .json file"), READ_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
            }
        });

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
        // The list is hidden on stop, and onActivityResult makes it visible again after a file is
        // read.
        linearPlaylistList.setVisibility(View.INVISIBLE);
        super.onStop();
    }
}
