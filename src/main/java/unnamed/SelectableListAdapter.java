/*
 * Shows feed posts the way the post list does, but without menus, and highlights one selected row
 * with a translucent background. selectedIndex is the only state, and setSelectedIndex moves the
 * highlight by rebinding the old and new rows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SelectableListAdapter extends AdCapableAdapter<FeedItem> {

    private static final int SELECTED_COLOR = Color.parseColor("#30000000");

    /**
     * A value of -1 means no row is highlighted.
     */
    private int selectedIndex;

    public SelectableListAdapter(Context context, ArrayList<FeedItem> items, int selectedIndex) {
        super(context, items);
        this.selectedIndex = selectedIndex;
    }

//    ----------------------------------------------------------------------------------------------

    public void setSelectedIndex(int index) {
        // Setting the current index again does nothing. Otherwise, going from 2 to 5 rebinds rows
        // 2 and 5, so the old row loses the highlight and the new one gains it.
        if(selectedIndex != index){
            int oldIndex = selectedIndex;
            selectedIndex = index;
            // update from X to Y
            notifyItemChanged(oldIndex);
            notifyItemChanged(index);
        }
    }

//    ----------------------------------------------------------------------------------------------

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.selectable_feed_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedItem item = items.get(position);
        if(item == null) return;

        ItemViewHolder vh = (ItemViewHolder) holder;

        // set selected item background color
        if(selectedIndex != -1 && selectedIndex == position){
            vh.itemView.setBackgroundColor(SELECTED_COLOR);
        } else {
            vh.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        vh.titleText.setText(item.title);
        // Unlike in the post list, the description view stays visible and is set even when empty.
        vh.descriptionText.setText(item.description);

        // Stats follow the same rules as in PostListAdapter: each count shows only when its string
        // is non-empty, a bullet goes between two, and the line is hidden when neither exists.
        StringBuilder dots = new StringBuilder();
        if(!TextUtils.isEmpty(item.likeCount)) {
            long likeCount = LongParser.parseLongOrDefault(item.likeCount, 10000L);
            dots.append(formatCount(likeCount)).append(" ").append(getContext().getString(R.string.likes));
        }
        if(!TextUtils.isEmpty(item.viewCount)) {
            if(dots.length() > 0) dots.append(" \u2022 ");
            long viewCount = LongParser.parseLongOrDefault(item.viewCount, 10000L);
            dots.append(formatCount(viewCount)).append(" ").append(getContext().getString(R.string.views));
        }

        if(dots.toString().trim().length() > 0) {
            vh.statsText.setVisibility(View.VISIBLE);
            vh.statsText.setText(dots);
        } else {
            vh.statsText.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(item.thumbnailUrl, vh.imageView);
    }
}
