/*
 * Fragment for one tutorial page showing a title, text, image and an optional button that plays
 * the page's YouTube video in the hosting TutorialActivity. newInstance packs the values into
 * arguments, onCreate unpacks them, and onCreateView binds them to the layout. The host enables
 * the button through enableVideoButton once the player reports ready.
 */
package jallavan.dndify.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jallavan.dndify.R;

public class TutorialInfoSlide extends Fragment {

    /**
     * Package-private so the welcome subclass can read the same values.
     */
    String title, description, youtubeId;
    int drawableId;
    Button videoButton;
    TutorialActivity tutorialActivity;

    public TutorialInfoSlide() {

    }


    public static TutorialInfoSlide newInstance(String title,
                                                String description,
                                                String youtubeId,
                                                int drawableId) {


        TutorialInfoSlide tutorialSlide = new TutorialInfoSlide();
        // Values go into the arguments bundle, which the fragment keeps, so they return when the
        // fragment is recreated.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        args.putString("youtubeId", youtubeId);
        args.putInt("drawableId", drawableId);

        tutorialSlide.setArguments(args);

        return tutorialSlide;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The cast requires the fragment to be hosted by TutorialActivity and throws otherwise.
        tutorialActivity = (TutorialActivity) getActivity();
        title = args.getString("title");
        description = args.getString("description");
        youtubeId = args.getString("youtubeId");
        drawableId = args.getInt("drawableId");

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tutorial_info_slide, container, false);

        View background = v.findViewById(R.id.background);
        background.setBackgroundColor(tutorialActivity.getColorByResource(R.attr.recyclerViewBackgroundColor));

        TextView tvTitle = v.findViewById(R.id.title);
        tvTitle.setText(title);

        TextView tvDescription = v.findViewById(R.id.description);
        tvDescription.setText(description);

        ImageView imageView = v.findViewById(R.id.image);
        imageView.setImageDrawable(getResources().getDrawable(drawableId, tutorialActivity.getTheme()));

        videoButton = v.findViewById(R.id.video_button);
        // An empty id hides the button with INVISIBLE, so the layout keeps the button's space.
        if (youtubeId.equals("")) {
            videoButton.setVisibility(View.INVISIBLE);
        }

        videoButton.setOnClickListener(v1 -> {

            tutorialActivity.startVideo(youtubeId);
        });
        // Covers slides built after the player's ready callback, which the adapter's broadcast did
        // not reach.
        if (tutorialActivity.isYoutubeReady())
            videoButton.setEnabled(true);
        return v;
    }


    public void enableVideoButton(boolean enabled) {
        // videoButton is null before onCreateView runs and in the welcome subclass, which never
        // sets it, so adapter calls do nothing in those cases.
        if (videoButton != null)
            videoButton.setEnabled(enabled);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


}
