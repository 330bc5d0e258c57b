/*
 * Welcome page that lets the user pick Spotify, YouTube or both and, when both are picked, which
 * one to prefer. Each checkbox change is written straight to the activity's shared preferences and
 * then triggers updateTutorialViewPager, so the pager unlocks as soon as one service is chosen.
 * The preference radio group is shown only while both boxes are ticked. The activity calls
 * selectCheckboxWarning when the user tries to move on without choosing.
 */
package jallavan.dndify.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jallavan.dndify.R;

public class TutorialWelcomeSlide extends TutorialInfoSlide {


    private TextView prefDescription;
    private RadioButton prefSpotify;
    private RadioButton prefYoutube;
    private RadioGroup prefRadioGroup;
    private CheckBox useSpotifyCheckbox;
    private CheckBox useYoutubeCheckbox;

    public TutorialWelcomeSlide() {

    }


    /**
     * No video id is packed, so the inherited onCreate reads youtubeId as null; this class's
     * onCreateView never reads it.
     */
    public static TutorialWelcomeSlide newInstance(String title,
                                                   String description,
                                                   int drawableId) {


        TutorialWelcomeSlide tutorialWelcomeSlide = new TutorialWelcomeSlide();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        args.putInt("drawableId", drawableId);

        tutorialWelcomeSlide.setArguments(args);

        return tutorialWelcomeSlide;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // super reads the arguments and host activity into the inherited fields used in
        // onCreateView.
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tutorial_welcome_slide, container, false);

        View background = v.findViewById(R.id.background);
        background.setBackgroundColor(tutorialActivity.getColorByResource(R.attr.recyclerViewBackgroundColor));

        TextView tvTitle = v.findViewById(R.id.title);
        tvTitle.setText(title);

        TextView tvDescription = v.findViewById(R.id.description);
        tvDescription.setText(description);

        prefRadioGroup = v.findViewById(R.id.pref_group);
        prefDescription = v.findViewById(R.id.pref_description);
        prefDescription.setText("Please choose your preferred content.");

        prefSpotify = v.findViewById(R.id.pref_spotify);
        prefYoutube = v.findViewById(R.id.pref_youtube);

        // Writes only when a button is checked, so preferSpotify stays unwritten until the user
        // picks one and putResult then falls back to useSpotify.
        prefRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if(checkedId==R.id.pref_spotify){
                tutorialActivity.getPreferences().edit().putBoolean("preferSpotify",true).apply();
            } else if (checkedId==R.id.pref_youtube){
                tutorialActivity.getPreferences().edit().putBoolean("preferSpotify",false).apply();
                }
        });

        useSpotifyCheckbox = v.findViewById(R.id.use_spotify_checkbox);
        useYoutubeCheckbox = v.findViewById(R.id.use_youtube_checkbox);

        // The saved state is restored before the listeners are attached, so setting it writes
        // nothing back and does not touch paging.
        useSpotifyCheckbox.setChecked(tutorialActivity.getPreferences().getBoolean("useSpotify",false));
        useYoutubeCheckbox.setChecked(tutorialActivity.getPreferences().getBoolean("useYoutube",false));

        useSpotifyCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
            // Example: ticking Spotify while YouTube is ticked stores useSpotify true, refreshes
            // paging and shows the preference group because both are checked; unticking either box
            // hides it again.
            tutorialActivity.getPreferences().edit().putBoolean("useSpotify",useSpotifyCheckbox.isChecked()).apply();
            tutorialActivity.updateTutorialViewPager();
            if(b&&useYoutubeCheckbox.isChecked()){
                showPrefSettings(true);
            } else
                showPrefSettings(false);
        });
        useYoutubeCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
            tutorialActivity.getPreferences().edit().putBoolean("useYoutube",useYoutubeCheckbox.isChecked()).apply();
            tutorialActivity.updateTutorialViewPager();
            if(b&&useSpotifyCheckbox.isChecked()){
                showPrefSettings(true);
            } else
                showPrefSettings(false);
        });

        return v;
    }


    /**
     * GONE also removes both views from the layout, not just from sight.
     */
    private void showPrefSettings(boolean show){
        if(show){
            prefRadioGroup.setVisibility(View.VISIBLE);
            prefDescription.setVisibility(View.VISIBLE);
        } else {
            prefRadioGroup.setVisibility(View.GONE);
            prefDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Uses views bound in onCreateView, so the view must exist; the activity only calls this on
     * the fragment registered at page 0.
     */
    public void selectCheckboxWarning() {
        useSpotifyCheckbox.setError("Select at least one.");
        useYoutubeCheckbox.setError("Select at least one.");
    }
}
