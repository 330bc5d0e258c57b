/*
 * Runs a paged onboarding flow that must end with at least one music source chosen. onCreate
 * builds the slide list and hands it to a fragment pager adapter. It also wires a floating button
 * that moves to the next page or, on the last page, stores the choice and finishes with a result.
 * The chosen sources live in shared preferences: the welcome slide writes them and this activity
 * reads them through isUseSelected, so paging and finishing stay blocked until one is set. Info
 * slides call startVideo to swap the pager for an embedded YouTube player, and hideVideo or the
 * back button swaps it back.
 */
package jallavan.dndify.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import jallavan.dndify.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TutorialActivity extends AppCompatActivity {


    private WormDotsIndicator wormDotsIndicator;
    private TutorialViewPager viewPager;
    private TutorialViewPagerAdapter adapter;
    private FloatingActionButton fab;
    private RelativeLayout youtubeContent;
    /**
     * showingVideo is true between startVideo and hideVideo; onBackPressed checks it first so back
     * closes the video before moving pages.
     */
    private boolean showingVideo, useDarkTheme;

    private SharedPreferences preferences;

    private YouTubePlayerView youTubePlayerView;
    private YouTubePlayer youTubePlayer;
    /**
     * The adapter keeps this same list, and pager positions index into it, so the order of the
     * adds below is the page order.
     */
    private List<TutorialSlideObject> tutorialSlideObjects = new ArrayList<>();
    private BottomAppBar bottomAppBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The true default makes the dark theme apply when the preference has never been written.
        useDarkTheme = preferences.getBoolean("darkThemeOption", true); // true - first boot
        // setTheme runs before super.onCreate and setContentView so the inflated views pick up the
        // chosen theme.
        if(useDarkTheme)
            setTheme(R.style.DarkTheme);


        // Resolved after setTheme so the attribute is read from the theme just chosen.
        int color = getColorByResource(R.attr.colorPrimaryDark);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // When the caller passes false, only the four info slides remain and no page offers the
        // service checkboxes.
        boolean showTutorialWelcomeSlide = getIntent().getBooleanExtra("showTutorialWelcomeSlide", true);
        if (showTutorialWelcomeSlide)
            tutorialSlideObjects.add(new TutorialSlideObject(
                    "Welcome",
                    "Background music via Spotify or YouTube or both!",
                    "",
                    R.drawable.tutorial_welcome,
                    TutorialSlideObject.Type.WELCOME));

        tutorialSlideObjects.add(new TutorialSlideObject(
                "Easy control",
                "Choose from 50+ searchable categorized default playlists",
                "jwWqy-meoG8",
                R.drawable.tutorial_play,
                TutorialSlideObject.Type.INFO));
        tutorialSlideObjects.add(new TutorialSlideObject(
                "Add & Edit",
                "Add your own playlists or edit existing ones",
                "Yewq7gT8oRM",
                R.drawable.tutorial_add_edit,
                TutorialSlideObject.Type.INFO));
        tutorialSlideObjects.add(new TutorialSlideObject(
                "Play offline",
                "Use local files or download playlists in Spotify to use them offline (Spotify Premium only)",
                "qvKqCmMu9ms",
                R.drawable.tutorial_offline,
                TutorialSlideObject.Type.INFO));
        tutorialSlideObjects.add(new TutorialSlideObject(
                "Export & Import",
                "Share playlists with others or sync them between multiple devices",
                "LIHeRMu62EA",
                R.drawable.tutorial_export_import,
                TutorialSlideObject.Type.INFO));


        wormDotsIndicator = findViewById(R.id.worm_dots_indicator);
        viewPager = findViewById(R.id.tutorial_view_pager);


        adapter = new TutorialViewPagerAdapter(getSupportFragmentManager(), tutorialSlideObjects);
        viewPager.setAdapter(adapter);
        // Swiping is allowed only when a service is already stored as selected; the welcome slide
        // calls updateTutorialViewPager to refresh this as its checkboxes change.
        viewPager.setPagingEnabled(isUseSelected());
        wormDotsIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Icons are chosen by distance from the end: with five slides, page 4 shows the
                // exit icon and page 3 the next icon, so stepping back from the last page restores
                // the arrow. fab is assigned further down, but this only runs on a page change,
                // after onCreate has finished.
                if(i==tutorialSlideObjects.size()-1){
                    fab.setImageResource(R.drawable.ic_exit_to_app_black_24dp);
                }
                if(i==tutorialSlideObjects.size()-2){
                    fab.setImageResource(R.drawable.ic_navigate_next_black_24dp);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        fab = findViewById(R.id.tutorial_fab);
        fab.setOnClickListener(v->{
            int pos = viewPager.getCurrentItem();
            // The checkboxes are marked only when the welcome slide is there and registered.
            if (!isUseSelected()) { // show warning
                Toast.makeText(getApplicationContext(), "Select YouTube or Spotify", Toast.LENGTH_SHORT).show();
                // getRegisteredFragment returns null when page 0 is not currently instantiated,
                // and instanceof is false for null, so the warning marks are skipped in that case.
                if (adapter.getRegisteredFragment(0) instanceof TutorialWelcomeSlide)
                    ((TutorialWelcomeSlide) adapter.getRegisteredFragment(0)).selectCheckboxWarning();
                return;
            }
            // With five slides and pos 3 the pager moves to page 4; at pos 4, 5 < 5 is false, so
            // the result is set, tutorialDone is stored and the activity closes.
            if (pos + 1 < adapter.getCount()) {
            viewPager.setCurrentItem(pos + 1, true);
            } else {
                putResult();
                preferences.edit().putBoolean("tutorialDone", true).apply();
                finish();
            }
        });
        youtubeContent = findViewById(R.id.youtube_content);
        bottomAppBar = findViewById(R.id.bottom_app_bar);
        showingVideo = false;


        youTubePlayerView = findViewById(R.id.youtube_player_view);
        // Registering the player view as a lifecycle observer lets the library follow the
        // activity's lifecycle.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                // The player instance only exists after this callback; until then youTubePlayer
                // stays null and isYoutubeReady returns false.
                TutorialActivity.this.youTubePlayer = youTubePlayer;
                Timber.v("YOUTUBE ready");
                // Lets slides that already exist enable their video buttons; slides created later
                // check isYoutubeReady themselves.
                adapter.youtubeReady();
            }
        });


    }


    private void putResult() {

        Intent intent = new Intent();
        intent.putExtra("useSpotify", preferences.getBoolean("useSpotify", false));
        intent.putExtra("useYoutube", preferences.getBoolean("useYoutube", false));
        // When no preference was picked, preferSpotify falls back to useSpotify: ticking only
        // Spotify gives true, ticking only YouTube gives false.
        intent.putExtra("preferSpotify", preferences.getBoolean("preferSpotify", preferences.getBoolean("useSpotify", false)));

        setResult(Activity.RESULT_OK, intent);

    }

    /**
     * Dereferences youTubePlayer directly, so the onReady callback must already have run. The
     * video loads from second 0, and the pager, bottom bar and button are hidden so the player
     * takes the screen.
     */
    public void startVideo(String youtubeId) {
        showingVideo = true;
        youTubePlayer.loadVideo(youtubeId, 0);
        youtubeContent.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        bottomAppBar.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    public boolean isShowingVideo() {
        return showingVideo;
    }

    public boolean isYoutubeReady() {
        return youTubePlayer != null;
    }

    public void hideVideo() {
        // The null check lets the video view close even before the player has reported ready.
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
        youtubeContent.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        bottomAppBar.setVisibility(View.VISIBLE);
        fab.setVisibility(View.VISIBLE);
        showingVideo = false;
    }

    /**
     * Given a color attribute get the color.
     * Useful for changing the color of elements depending on the theme.
     *
     * @param id Color id, i.e. R.attr.colorPrimary
     */
    public int getColorByResource(int id) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, the attribute's references are followed so value.data holds the
        // final resolved value.
        getTheme().resolveAttribute(id, value, true);
        return value.data;
    }

    @Override
    protected void onDestroy() {
        // Frees the embedded player when the activity is destroyed.
        if (youTubePlayerView != null)
            youTubePlayerView.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        int pos = viewPager.getCurrentItem();
        if (isShowingVideo()){
            hideVideo();
            return;
        }
        // Away from the first page, back steps one page back. On the first page the activity
        // closes with a result only when a service is selected; otherwise the press is consumed
        // and the activity stays.
        if(pos!=0){

            viewPager.setCurrentItem(pos-1,true);
        } else {
            if (isUseSelected()) {
            putResult();
            preferences.edit().putBoolean("tutorialDone", true).apply();
            super.onBackPressed();
            }
        }
    }

    /**
     * True when either service is stored as selected; both keys read as false when they were never
     * written.
     */
    public boolean isUseSelected() {
        return preferences.getBoolean("useYoutube", false) || preferences.getBoolean("useSpotify", false);
    }

    /**
     * Called by the welcome slide after each checkbox change.
     */
    public void updateTutorialViewPager() {
        viewPager.setPagingEnabled(isUseSelected());
    }

    /**
     * Gives the slides the activity's preference store so they read and write the same values.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

}
