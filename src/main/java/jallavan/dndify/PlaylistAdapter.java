package jallavan.dndify;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import jallavan.dndify.model.PlayList;

import java.util.Collections;

/**
 * Binds the shown playlists of one category tab. The layout and behaviour differ between edit mode
 * and play mode.
 */
public class PlaylistAdapter
        extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder>
                implements ItemTouchHelperAdapter {

    private MainActivity mainActivity;
    public boolean isEditAdapter;

    // Used to store view info
    private int playlistColor;
    private int playlistFontColor;
    private int fightColor;
    private int playlistItemActiveColor;
    private int playlistItemBrokenColor;

    private PlaylistCategoryObjectFragment playlistCategoryObjectFragment;

    private RecyclerView mRecyclerView;

    // Instruction for communication back to parent (Activity and PlaylistCategoryObjectFragment)
    private final OnStartDragListener mDragStartListener;

    /**
     * Theme colors are resolved once here. Theme changes after construction are not picked up by
     * this adapter.
     */
    public PlaylistAdapter(MainActivity mainActivity, PlaylistCategoryObjectFragment playlistCategoryObjectFragment,
                           OnStartDragListener dragListener, boolean isEditAdapter) {
        this.mainActivity = mainActivity;
        this.mDragStartListener = dragListener;
        this.isEditAdapter = isEditAdapter;
        this.playlistCategoryObjectFragment = playlistCategoryObjectFragment;

        /////////////////////////////////////////////////////////////////
        // Load current theme colors. Store them only once on startup. //
        /////////////////////////////////////////////////////////////////

        // Resources for resolving themes
        TypedValue value = new TypedValue();
        final Resources.Theme theme = this.mainActivity.getTheme();

        // Color of every item
        theme.resolveAttribute(R.attr.playlistItemColor, value, true);
        playlistColor = value.data;

        // Color of every item text
        theme.resolveAttribute(R.attr.playlistFontColor, value, true);
        playlistFontColor = value.data;

        theme.resolveAttribute(R.attr.fight, value, true);
        fightColor = value.data;

        // Color of active item
        theme.resolveAttribute(R.attr.playlistItemColorActive, value, true);
        playlistItemActiveColor = value.data;

        // Color of invalid/broken item
        theme.resolveAttribute(R.attr.playlistItemColorBroken, value, true);
        playlistItemBrokenColor = value.data;
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                 int viewType) {

        // create a new view
        View v = isEditAdapter ?
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.items_edit, parent, false) :
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.items_play, parent, false) ;

        return new ViewHolder(v, isEditAdapter);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Get a reference to this specific item
        PlayList playList = playlistCategoryObjectFragment.shownDataset.get(position);

        // Extract its relevant values for easy access
        PlayList.Type type = playList.getType();
        final String name = playList.getName();
        final boolean visible = playList.isVisible();
        final boolean active = playList.isActive();
        final boolean fight = playList.isFightPlaylist();


        // And pass them to the ViewHolder/views of the RecyclerView
        // The "All" tab also shows the category of each playlist
        if(!playlistCategoryObjectFragment.getTabName().equals("All")) {
            holder.internalPlaylistName.setText(name);
        } else {
            SpannableString spannable = new SpannableString(String.format("%s • %s", name, playList.getCategory()));
            // The name is followed by the three characters " • ". The italic span starts at
            // name.length()+2, on the space before the category. For name "Tavern", it begins at
            // index 8. The colour span starts at index 6 and so also covers the bullet.
            spannable.setSpan(new StyleSpan(Typeface.ITALIC), name.length()+2, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(mainActivity.getColor(R.color.accent)), name.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.internalPlaylistName.setText(spannable);
        }

        // Set the initial artist and song
        holder.artistAndSongName.setText(mainActivity.getCurrentArtistAndSong());

        final Drawable eye = mainActivity.getDrawable(R.drawable.ic_visibility_black_24dp);
        final Drawable eyeCrossed = mainActivity.getDrawable(R.drawable.ic_visibility_off_black_24dp);

        final Drawable spotify = mainActivity.getDrawable(R.drawable.ic_s);
        final Drawable youtube = mainActivity.getDrawable(R.drawable.ic_y);


        // An active item uses the fight color while a fight runs, and then hides the artist/song
        // line. setSelected lets that line marquee.
        if(active) {
            if (mainActivity.fight) {
                holder.v.setBackgroundColor(fightColor);
                holder.artistAndSongName.setVisibility(View.GONE);
            } else {
                holder.v.setBackgroundColor(playlistItemActiveColor);

                holder.artistAndSongName.setVisibility(View.VISIBLE);
                holder.artistAndSongName.setSelected(true);
            }
        }
        else {
            holder.v.setBackgroundColor(playlistColor);

            holder.artistAndSongName.setVisibility(View.GONE);
        }

        // A broken URL overrides any color set above, including the active color.
        if (!playList.isValidUrl()) {
            holder.v.setBackgroundColor(playlistItemBrokenColor);
        }

        // In edit mode the items are shown according to their visibility
        if(isEditAdapter) {
            // Playlists that are not allowed always show the crossed eye, and their controls are
            // disabled.
            boolean allowed = mainActivity.isPlaylistUsed(playList, true);

            // Setting correct visibility image
            if (visible && allowed) {
                holder.visibilityButton.setImageDrawable(eye);
            } else {
                holder.visibilityButton.setImageDrawable(eyeCrossed);
            }
            holder.visibilityButton.setEnabled(allowed);
            holder.internalPlaylistName.setEnabled(allowed);

            if (fight) {
                holder.fightIcon.setVisibility(View.VISIBLE);
            } else {
                holder.fightIcon.setVisibility(View.INVISIBLE);
            }

            // Image showing the playlist type (spotify/youtube)
            if (type.equals(PlayList.Type.SPOTIFY)) holder.contentIcon.setImageDrawable(spotify);
            else if (type.equals(PlayList.Type.YOUTUBE)) holder.contentIcon.setImageDrawable(youtube);

            holder.contentIcon.setEnabled(allowed);

            // Open the playlist for editing on item click
            holder.itemView.setOnClickListener((View view) -> {
                mainActivity.deactivatePlaylist(playList);
                mainActivity.editPlaylist(playList);
            });

            holder.visibilityButton.setOnClickListener((View view) -> {
                // The icon is toggled by comparing the holder's drawable with the instance created
                // in this bind.
                if (holder.visibilityButton.getDrawable().equals(eye)) {
                    holder.visibilityButton.setImageDrawable(eyeCrossed);
                } else {
                    holder.visibilityButton.setImageDrawable(eye);
                }
                mainActivity.togglePlaylistVisibility(playList);
                mainActivity.deactivatePlaylist(playList);
                mainActivity.updatePlaylistFile();
            });
        } else { // normal (play mode) adapter
            // Add list item listener
            holder.itemView.setOnClickListener((View view) -> {
                if (playList.isActive()) {
                    mainActivity.deactivatePlaylist(playList);
                    if (!mainActivity.fight) mainActivity.hideBottomAppBarAnimation();
                } else {
                    PlayList activePlaylist = mainActivity.getActivePlaylist();
                    // The transition animation is updated only outside a fight, when nothing is
                    // active, or when the playlist type changes.
                    boolean updateTransition = !mainActivity.fight && (activePlaylist == null || !activePlaylist.getType().equals(type)) ;
                    mainActivity.deactivatePlaylist(activePlaylist, updateTransition);
                    mainActivity.activatePlaylist(playList);
                }
            });
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return playlistCategoryObjectFragment.shownDataset.size();
    }

    // Return the size of the full dataset
    public int getFullItemCount() {
        return mainActivity.fullDataset.size();
    }

    @Override
    public boolean onItemDismiss(int position) {
        // Swipe dismissal removes nothing. The call only reports that it was handled.
        return true;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the item and keep the order of everything between. A move from 1 to
        // 4 performs swaps 1-2, 2-3 and 3-4.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                // Swap actual positions of playlists in the ArrayList dataset
                Collections.swap(mainActivity.shownDataset, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                // Swap actual positions of playlists in the ArrayList dataset
                Collections.swap(mainActivity.shownDataset, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);

        // Save new order by updating PlaylistFile object and writing to file
        mainActivity.updatePlaylistFile();

        return true;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        public View v;
        public TextView internalPlaylistName;
        public TextView artistAndSongName;
        public ImageButton visibilityButton;
        public ImageView fightIcon;
        public ImageView contentIcon;
        public boolean isEditViewHolder;

        public ViewHolder(View v, boolean isEditViewHolder) {
            super(v);
            this.v = v;
            internalPlaylistName = v.findViewById(R.id.internalPlaylistName);
            artistAndSongName = v.findViewById(R.id.artistAndSongName);
            // The edit-only views stay null in play holders, so they are accessed only when
            // isEditAdapter is true.
            if(isEditViewHolder) {
                visibilityButton = itemView.findViewById(R.id.eye);
                fightIcon = itemView.findViewById(R.id.fightIcon);
                contentIcon = itemView.findViewById(R.id.contentIcon);
            }
            this.isEditViewHolder = isEditViewHolder;
            itemView.setElevation(2f);
            itemView.setTranslationZ(2f);
        }

        @Override
        public void onItemSelected() {
            // Raised elevation marks the item being dragged. onItemClear restores the resting
            // value of 2.
            itemView.setElevation(8f);
            itemView.setTranslationZ(8f);
        }

        @Override
        public void onItemClear() {
            itemView.setTranslationZ(2f);
            itemView.setElevation(2f);
        }
    }

}
