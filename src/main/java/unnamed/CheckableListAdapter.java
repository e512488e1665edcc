/*
 * Shows search keywords as checkable rows with a drag handle, and inherits the loading and ad rows
 * from AdCapableAdapter. A subclass decides what a tap on the check icon does through
 * onItemClicked. A caller can attach a touch listener to the drag handles.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

public abstract class CheckableListAdapter extends AdCapableAdapter<SearchKeyword> {

    public static final int HIGHLIGHT_COLOR = Color.parseColor("#40000000");
    private View.OnTouchListener touchListener;


    public CheckableListAdapter(Context context, ArrayList<SearchKeyword> items) {
        super(context, items);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new CheckableViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.checkable_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchKeyword item = items.get(position);
        if(item == null) return;

        if (holder instanceof CheckableViewHolder) {
            CheckableViewHolder viewHolder = (CheckableViewHolder) holder;
            // The label is upper-cased in the device's default locale. The row shows as checked
            // whenever the keyword's type is zero or more.
            viewHolder.labelView.setText(item.title.toUpperCase(Locale.getDefault()));
            viewHolder.labelView.setChecked(item.type >= 0);
            // The touch listener is attached at bind time, so one set through setTouchListener
            // reaches only rows bound after that.
            if(touchListener != null) viewHolder.dragHandle.setOnTouchListener(touchListener);
            // The click handler captures the item and holder of this bind, and a fresh handler
            // replaces it each time the row is rebound.
            viewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(viewHolder, item);
                }
            });
        }
    }

    public void setTouchListener(View.OnTouchListener touchListener){
        this.touchListener = touchListener;
    }

    public abstract void onItemClicked(RecyclerView.ViewHolder viewHolder, SearchKeyword item);

    /**
     * Each of its three views is looked up once through ViewCache, which keeps them in the row
     * view's tag.
     */
    static class CheckableViewHolder extends BaseViewHolder {

        private ImageView checkIcon, dragHandle;
        private CheckedTextView labelView;

        CheckableViewHolder(View view) {
            super(view);
            dragHandle = ViewCache.findCachedView(view, R.id.drag_hand);
            labelView = ViewCache.findCachedView(view, R.id.category);
            checkIcon = ViewCache.findCachedView(view, R.id.check_icon);
        }
    }
}
