/*
 * Supplies the loading-footer and ad rows for ItemListAdapter, so subclasses only build and bind
 * their normal item rows. Both row kinds are plain containers built in code. When a row is bound,
 * the list item at that position, a LoadingItem or an AdItem, draws into its container.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class AdCapableAdapter<T> extends ItemListAdapter<T> {

    public AdCapableAdapter(Context context, ArrayList<T> items) {
        super(context, items);
    }

    // feed loading footer
    @Override
    public BaseViewHolder createLoadingViewHolder(ViewGroup parent, int viewType) {
        // The footer row is a full-width horizontal LinearLayout that centers one ProgressBar.
        // viewType is not read, so every loading row looks the same.
        LinearLayout v = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.CENTER;
        v.setLayoutParams(lp);
        v.setGravity(Gravity.CENTER);
        v.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar pb = new ProgressBar(getContext());
        // The spinner keeps its natural size, centered in a full-width row.
        v.addView(pb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(v);
    }

    @Override
    public void bindLoadingViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This runs only for rows that ItemListAdapter typed as loading, which needs an instanceof
        // LoadingItem match. The check repeats that test before the cast, and the item then
        // adjusts the footer view.
        T t = getItem(position);
        if(t instanceof LoadingItem) {
            LoadingItem loadingItem = (LoadingItem) t;
            loadingItem.onBind(holder.itemView, position);
        }
    }

    @Override
    public BaseViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        // This is an empty full-width FrameLayout, and it holds nothing until bindAdViewHolder
        // hands it to the AdItem.
        final FrameLayout v = new FrameLayout(getContext());
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        l.gravity = Gravity.CENTER;
        v.setLayoutParams(l);
        return new BaseViewHolder(v);
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder, int position) {
        T t = getItem(position);
        if(t instanceof AdItem) {
            AdItem adItem = (AdItem) t;
            // The AdItem gets the row's root view as a ViewGroup, so it can add its own views into
            // the FrameLayout built by createAdViewHolder.
            View v = holder.itemView;
            if(v instanceof ViewGroup) {
                adItem.onBind((ViewGroup) v, position);
            }
        }
    }
}
