/*
 * Shows one category tab of playlists as a draggable RecyclerView list, in either the play view or
 * the edit view. The list comes from MainActivity.getShownDataset, keyed by the search query, the
 * tab name and whether this is the play view, and is rebuilt on each resume and each search; the
 * adapter is then told to redraw. The fragment passes itself to PlaylistAdapter as the drag
 * listener, and onStartDrag hands the row to the ItemTouchHelper set up in onCreateView. The
 * notify methods let other code refresh rows, checking indexes against the adapter's current count
 * first.
 */
package jallavan.dndify;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jallavan.dndify.model.PlayList;

import java.util.ArrayList;
import java.util.List;

public class PlaylistCategoryObjectFragment extends Fragment implements OnStartDragListener {
    private MainActivity mainActivity;
    private String tabName;
    public PlaylistAdapter playlistAdapter;
    public List<PlayList> shownDataset = new ArrayList<>();
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView recyclerView;
    private boolean isEditPageView;
    /**
     * Search text applied on each rebuild; it starts from the search box of the matching play or
     * edit page.
     */
    private String query;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mainActivity = ((MainActivity) getActivity());

        Bundle extraData = getArguments();
        // Both arguments are put by PlaylistCategoryPagerAdapter.getItem; the cast to boolean
        // needs IsEditPageView to be present.
        tabName = (String) extraData.get("TabName");
        isEditPageView = (boolean) extraData.get("IsEditPageView");

        // Loaded with an empty query here; onResume reloads it with the query chosen below before
        // the page shows.
        shownDataset = mainActivity.getShownDataset("", tabName, !isEditPageView);

        playlistAdapter = new PlaylistAdapter(mainActivity, this, this, isEditPageView);
        // A new page picks up the search already typed in its own view's search box, so switching
        // tabs keeps the filter; without both fragments it starts unfiltered.
        if(mainActivity != null && mainActivity.getPlayFragment() != null && mainActivity.getEditFragment() != null){
            query = isEditPageView? mainActivity.getEditFragment().getSearchViewQuery() : mainActivity.getPlayFragment().getSearchViewQuery();
        }
        else{
            query = "";
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            // The list, its layout manager, divider and touch helper are wired only when the
            // layout root is the RecyclerView itself, and recyclerView and itemTouchHelper are set
            // only here.
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(playlistAdapter);

            Drawable horizontalDivider=ContextCompat.getDrawable(context,android.R.drawable.divider_horizontal_dark);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(horizontalDivider);
            recyclerView.addItemDecoration(itemDecoration);

            // The callback drives drag and swipe on the adapter, and onStartDrag starts drags
            // through this same helper.
            ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(playlistAdapter);
            itemTouchHelper  = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        return view;
    }

    /**
     * Bundle key for the layout manager's saved state, which carries the scroll position across
     * recreation.
     */
    private final String BUNDLE_RECYCLER_LAYOUT = "classname.recycler.layout";

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
            // Restores the scroll position saved by onSaveInstanceState; this runs after
            // onCreateView has set recyclerView.
            recyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when the view was never built, so no scroll state is saved then.
        if(recyclerView != null && recyclerView.getLayoutManager() != null) {
            outState.putParcelable(BUNDLE_RECYCLER_LAYOUT, recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onResume() {

        // Rebuilds the list on every resume so edits made elsewhere appear, using the current
        // query.
        shownDataset = mainActivity.getShownDataset(query, tabName, !isEditPageView);
        notifyDataSetChanged();

        super.onResume();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the row to the ItemTouchHelper so a drag starts on it.
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Only changes the key for later rebuilds; the list on screen stays until the next search or
     * resume.
     */
    public void setTabName(String newTabName){
        tabName = newTabName;
    }

    /**
     * Stores the query, so onResume and later rebuilds keep the search that is on screen.
     */
    public void searchQuery(String query){
        this.query = query;
        // Rebuilds the whole list for the new query, then redraws every row.
        shownDataset = mainActivity.getShownDataset(query, tabName, !isEditPageView);
        notifyDataSetChanged();
    }

    public void scrollTo(PlayList playlist){
        // indexOf matches by equals; a playlist not in the shown list gives -1.
        recyclerView.scrollToPosition(shownDataset.indexOf(playlist));
    }

    public void notifyItemChanged(PlayList playlist){
        // Finds the row by equals within the shown list and redraws only that row; an absent
        // playlist gives -1 and is ignored.
        int indexShownDataset = shownDataset.indexOf(playlist);
        if(playlistAdapter != null && indexShownDataset >= 0 && indexShownDataset < playlistAdapter.getItemCount())
            playlistAdapter.notifyItemChanged(indexShownDataset);
    }

    public void notifyDataSetChanged(){
        if(playlistAdapter != null)
            playlistAdapter.notifyDataSetChanged();
    }

    public void notifyItemInserted(int position){
        // Positions outside 0 to the item count minus one are ignored rather than passed on.
        if(playlistAdapter != null && position >= 0 && position < playlistAdapter.getItemCount())
            playlistAdapter.notifyItemInserted(position);
    }

    public void notifyItemRemoved(int position){
        if(playlistAdapter != null && position >= 0 && position < playlistAdapter.getItemCount())
            playlistAdapter.notifyItemRemoved(position);
    }

    public void notifyItemRangeRemoved(int index, int count){
        // The range must lie within the items, and may end at the last one.
        if(playlistAdapter != null && index >= 0 && index+count <= playlistAdapter.getItemCount())
            playlistAdapter.notifyItemRangeRemoved(index, count);
    }

    public String getTabName(){
        return tabName;
    }

    public boolean isEditPageView(){
        return isEditPageView;
    }

    public String getQuery() {
        return query;
    }
}
