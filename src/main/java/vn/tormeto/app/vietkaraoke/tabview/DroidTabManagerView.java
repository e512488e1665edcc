/*
 * Editable tab list loaded from a JSON file. showList builds a RecyclerView whose rows can be
 * dragged up or down. Tapping a row flips the sign of its type, and a tab whose type has magnitude
 * 5 can be removed after a confirmation dialog. addTab appends new type-5 entries. saveTabs writes
 * the adapter's current list back to the same file. The touch listener and drag callback both
 * depend on recyclerView, itemTouchHelper and adapter, which exist only after showList has run.
 */
package vn.tormeto.app.vietkaraoke.tabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import vn.tormeto.app.vietkaraoke.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import unnamed.CheckableListAdapter;
import unnamed.ItemListAdapter;
import unnamed.JsonListCache;
import unnamed.MotionEventUtils;
import unnamed.SearchKeyword;

/**
 * Editor for the tab list. Rows can be reordered by dragging, checked by tapping, removed or
 * added. The list is saved to a JSON file when the user leaves the screen and when the view
 * detaches.
 */
public class DroidTabManagerView extends AbstractTabView<SearchKeyword> implements ItemListAdapter.ItemClickListener {
    private CheckableListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView recyclerView;
    /**
     * On finger-down over a row, a drag starts at once without waiting for a long press, and false
     * is returned so the event continues to other handlers. Every other event returns true, which
     * consumes it.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = MotionEventUtils.getActionMasked(event);
            if (action == MotionEvent.ACTION_DOWN) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(v);
                if (viewHolder != null) {
                    itemTouchHelper.startDrag(viewHolder);
                    return false;
                }
            }
            return true;
        }
    };
    /**
     * Drag flags allow only vertical moves, and the swipe flags are 0, so rows can never be swiped
     * away.
     */
    private ItemTouchHelper.SimpleCallback dragCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN , 0) {
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder draggedVH, RecyclerView.ViewHolder targetVH) {
            // A drop is refused when getItemViewType() differs between the dragged row and the target row.
            if(draggedVH.getItemViewType() != targetVH.getItemViewType()){
                return false;
            }
            int draggedPos = draggedVH.getAdapterPosition();
            int targetPos = targetVH.getAdapterPosition();

            // Move the dragged item step by step to the target position
            if (draggedPos < targetPos){
                // Successive swaps move the item one slot at a time. Dragging from 1 to 3 swaps
                // (1,2) then (2,3): the item lands at 3, and the items that were at 2 and 3 shift
                // up to 1 and 2.
                for (int i = draggedPos; i <targetPos ; i++) {
                    Collections.swap(adapter.getItems(), i, i + 1);
                }
            } else {
                for (int i = draggedPos; i > targetPos ; i--) {
                    Collections.swap(adapter.getItems(), i, i - 1);
                }
            }

            // A single move notification covers all the swaps, because the net effect is one item
            // moving from draggedPos to targetPos.
            adapter.notifyItemMoved(draggedPos, targetPos);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The highlight stays on while the row is being dragged. clearView() below resets the
            // background to transparent.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(CheckableListAdapter.HIGHLIGHT_COLOR);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    };

    private String fileName;

    /**
     * If the file-name resource is empty, "data.json" is used, so load and save always agree on
     * one file.
     */
    public DroidTabManagerView(Activity context){
        super(context);
        fileName = context.getString(R.string.file_name_tab);
        if(TextUtils.isEmpty(fileName)){
            fileName = "data.json";
        }
        getData();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saving on detach keeps reorders, toggles, removals and additions even when the screen
        // never calls saveTabs itself.
        saveTabs();
    }

    /** Writes the list to the tab file; the screen calls it when the user leaves. */
    public void saveTabs() {
        // An absent adapter, an empty list or an empty JSON string writes nothing. So removing
        // every tab leaves the previous file in place, and it loads again next time.
        try {
            if(adapter != null) {
                ArrayList<SearchKeyword> searchKeywords = adapter.getItems();
                if(searchKeywords != null && !searchKeywords.isEmpty()) {
                    String jsonStr = JsonListCache.toJsonString(searchKeywords);
                    if(jsonStr != null && !jsonStr.trim().isEmpty()) {
                        JsonListCache.writeCacheFile(activity, jsonStr, fileName);
                    }
                }
            }
        } catch (Throwable e){
        }
    }

    @Override
    protected ArrayList<SearchKeyword> fetchItems() {
        // The list comes from the same file that saveTabs writes, so edits persist across
        // sessions.
        return JsonListCache.loadSearchItems(activity, fileName, true);
    }

    @Override
    protected void showList(ArrayList<SearchKeyword> dataList) {
        super.showList(dataList);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.yt_play_list_layout, this, false);
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.view_refresh);
        swipeRefreshLayout.setEnabled(false);
        recyclerView = view.findViewById(R.id.recyclerview_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The touch helper is created before the adapter receives touchListener, because that
        // listener calls itemTouchHelper.startDrag.
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter = new CheckableListAdapter(activity, dataList) {
            @Override
            public void onItemClicked(RecyclerView.ViewHolder viewHolder, SearchKeyword dataModel) {
                // The check uses the absolute value, so a type-5 tab stays removable after a tap
                // has flipped it to -5. Tabs of any other type only show a toast.
                if (dataModel != null && Math.abs(dataModel.type) == 5) {
                    new WeakAlertDialog.Builder(DroidTabManagerView.this.activity)
                            .setTitle(R.string.ask_to_remove_tab)
                            .setMessage(String.format(DroidTabManagerView.this.activity.getString(R.string.message_remove_tab), dataModel.title))
                            .setNegativeButton(R.string.no, null)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                confirmRemove(viewHolder, dialog, which);
                            }).show();
                } else {
                    Toast.makeText(DroidTabManagerView.this.activity, R.string.not_allow_remove_tab, Toast.LENGTH_SHORT).show();
                }
            }

            private void confirmRemove(RecyclerView.ViewHolder viewHolder, DialogInterface dialog, int which) {
                try {
                    if (adapter != null) {
                        // The position is read when the user confirms, not when the dialog opened,
                        // so a row dragged in the meantime is still removed at its current slot.
                        adapter.removeAt(viewHolder.getAdapterPosition());
                        adapter.notifyDataSetChanged();
                    }
                } catch (Throwable e){
                }
            }
        };
        adapter.setTouchListener(touchListener);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        setGravity(Gravity.TOP);
        addView(view);
    }

    @Override
    public void onItemClick(View view, int position) {
        if(adapter != null){
            SearchKeyword dataModel = adapter.getItem(position);
            if(dataModel != null){
                // Toggles the item's checked state by flipping the sign
                dataModel.type *= -1;
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * Appends a removable tab (type 5). The keyword is the lowercased name with "karaoke" removed:
     * "Karaoke Hits" gives title "Karaoke Hits" and keyword " hits". Nothing happens if showList
     * has not yet created the adapter.
     */
    public void addTab(String channelName) {
        try {
            Locale locale = Locale.getDefault();
            if(adapter != null){
                SearchKeyword newTab = new SearchKeyword();
                newTab.title = channelName;
                newTab.keyword = channelName.toLowerCase(locale).replace("karaoke", "");
                newTab.type = 5;
                adapter.appendItem(newTab);
                adapter.notifyDataSetChanged();
            }
        } catch (Throwable e){
        }
    }

}
