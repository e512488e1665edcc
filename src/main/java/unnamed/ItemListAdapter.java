/*
 * Base RecyclerView adapter over an ArrayList that mixes three row kinds: loading rows, ad rows
 * and normal item rows. getItemViewType classifies each position by the item's class.
 * onCreateViewHolder and onBindViewHolder then route to the matching abstract create and bind
 * methods that subclasses implement. Normal rows also get click and long-click handlers that
 * report to one ItemClickListener. The mutator methods change the list and, when asked, send
 * fine-grained insert and remove notifications. formatCount shortens counts for display.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends RecyclerView.Adapter<ItemListAdapter.BaseViewHolder> {

    /**
     * The negative type codes keep the built-in kinds apart from what getExtraViewType returns. An
     * extra type equal to -2 or -3 would be routed to the loading or ad path.
     */
    private final int typeLoading = -2;
    private final int typeAd = -3;
    private final int typeDefault = -1;

    protected ArrayList<T> items;
    private ItemClickListener listener;
    public abstract BaseViewHolder createLoadingViewHolder(ViewGroup parent, int viewType);
    public abstract void bindLoadingViewHolder(RecyclerView.ViewHolder holder, int position);
    public abstract BaseViewHolder createAdViewHolder(ViewGroup parent, int viewType);
    public abstract void bindAdViewHolder(RecyclerView.ViewHolder holder, int position);
    public abstract BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType);
    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    private final DecimalFormat countFormat = new DecimalFormat("#,###");

    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {super(itemView);}
    }

    // ===================================================================

    // feed item view(s)
    static class ItemViewHolder extends BaseViewHolder {
        final ImageView imageView, menuButton;
        final TextView titleText, statsText, descriptionText;
        ItemViewHolder(View view) {
            super(view);
            imageView       = ViewCache.findCachedView(view, R.id.img_view);
            titleText       = ViewCache.findCachedView(view, R.id.text_title);
            statsText       = ViewCache.findCachedView(view, R.id.text_stats);
            descriptionText = ViewCache.findCachedView(view, R.id.text_desc);
            menuButton      = ViewCache.findCachedView(view, R.id.menu_btn);
        }
    }

    private Context context;
    public ItemListAdapter(Context ctx, ArrayList<T> items) {
        this.context = ctx;
        this.items = items;
    }

//    ----------------------------------------------------------------------------------------------

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypedViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindTypedViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        bindViewHolderWithPayloads(holder, position, payloads);
    }

//    ----------------------------------------------------------------------------------------------

    @Override
    public int getItemCount() {return items.size();}

//    ----------------------------------------------------------------------------------------------

    @Override
    public int getItemViewType(int position) {
        Object o = isValidPosition(position) ? items.get(position) : null;
        // A LoadingItem wins over an AdItem. Positions outside the list give null, which falls
        // through to getExtraViewType.
        return o instanceof LoadingItem
                ? typeLoading
                : o instanceof AdItem
                ? typeAd
                : getExtraViewType(position);
    }

    /**
     * Subclasses may override this to get several item layouts. Every code other than the loading
     * and ad codes reaches createItemViewHolder with that code as viewType.
     */
    public int getExtraViewType(int position) {
        return typeDefault;
    }

//    ----------------------------------------------------------------------------------------------

    public BaseViewHolder createTypedViewHolder(ViewGroup parent, int viewType) {
        if(viewType == typeLoading) return createLoadingViewHolder(parent, viewType);
        if(viewType == typeAd) return createAdViewHolder(parent, viewType);
        return createItemViewHolder(parent, viewType);
    }

//    ----------------------------------------------------------------------------------------------

    public void bindTypedViewHolder(BaseViewHolder holder, int position) {
        // The type is worked out again from the position rather than read from the holder, so it
        // reflects the item now at that position.
        int viewType = getItemViewType(position);
        if(viewType == typeLoading) bindLoadingViewHolder(holder, position);
        else if(viewType == typeAd) bindAdViewHolder(holder, position);
        else {
            // Only normal rows get click handlers. They are reset on each bind and replace the
            // handlers from the holder's previous use.
            bindItemViewHolder(holder, position);
            bindClickListener(holder);
            bindLongClickListener(holder);
        }
    }

    public void bindViewHolderWithPayloads(BaseViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView.Adapter's default forwards to onBindViewHolder(holder, position). Payloads
        // are therefore ignored and the row is fully rebound, unless a subclass overrides this
        // method.
        super.onBindViewHolder(holder, position, payloads);
    }


    public Context getContext() {return context;}

    public boolean addAndNotify(T item) {
        if (items.add(item)) {
            // The new item sits at the last index, so only that position is announced.
            notifyItemInserted(items.size() - 1);
            return true;
        }
        return false;
    }

    public T removeLast() {
        T t = null;
        // With 4 items, index 3 is removed and notified. An empty list returns null and sends no
        // notification.
        int i = items.size() - 1;
        if (i >= 0) {
            t = items.remove(i);
            notifyItemRemoved(i);
        }
        return t;
    }

    public void clearItems(boolean notify) {
        // The size is taken before clearing because the removal notice needs the old count, for
        // example positions 0 to 7 for seven items.
        int size = items.size();
        if (size > 0) {
            items.clear();
            if (notify && isEmpty()) {
                notifyItemRangeRemoved(0, size);
            }
        }
    }

    public boolean appendItem(T item) {
        // This adds without any notification, so the caller must notify the adapter itself.
        return addItem(item, false);
    }

    public boolean addItem(T item, boolean notify) {
        boolean added = items.add(item);
        if (added && notify) {
            notifyItemInserted(items.size() - 1);
        }
        return added;
    }

    public boolean addAll(ArrayList<T> list, boolean notify) {

        boolean added = false;
        if (list != null && list.size() > 0) {
            // The old size is the start of the inserted range: 5 items plus 3 new ones gives
            // notifyItemRangeInserted(5, 3). A null or empty list returns false.
            int itemCount = items.size();
            added = items.addAll(list);
            if (notify) {
                notifyItemRangeInserted(itemCount, list.size());
            }
        }

        return added;
    }

    public T removeAt(int position) {
        return removeAtAndNotify(position, false);
    }

    public T removeAtAndNotify(int position, boolean notify) {
        T t = null;
        // Out-of-range positions return null instead of throwing, and nothing is notified.
        if (isValidPosition(position)) {
            t = items.remove(position);
            if (notify) {
                notifyItemRemoved(position);
            }
        }
        return t;
    }

//    ==============================================================================================

    public boolean isEmpty() {return items.isEmpty();}

    public ArrayList<T> getItems () {return items;}

    public T getItem (int position) {
        return isValidPosition(position) ? items.get(position) : null;
    }

    public boolean isValidPosition(int position) {
        // This check tolerates a null list. getItemCount and the mutators call the list directly,
        // so they need it non-null.
        return items != null && position > -1 && position < items.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    // set item click
    void bindClickListener(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is read at click time, so the position follows moves made
                    // since binding. It may be RecyclerView.NO_POSITION while an update is
                    // pending.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    // set item long click
    void bindLongClickListener(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null){
                    listener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long click even when no listener is set, so no
                // regular click follows it.
                return true;
            }
        });
    }

    /**
     * Shortens by cutting the grouped string, and keeps the locale's grouping separator. With ','
     * as separator: 1234 → "1,2K", 12345 → "12,3K", 123456 → "123,4K", 1234567 → "1,23M",
     * 123456789 → "123,4M", 1234567890 → "1,23B".
     */
    String formatCount(long count) {
        // Each branch keeps a fixed number of leading characters of the grouped string, separators
        // included. For example, 10000000 gives "10,0M" and 12345678901 gives "12,3B".
        String v = countFormat.format(count);
        return count >= 1_000_000_000
                ? new StringBuilder(v.substring(0, 4)).append("B").toString()
                : count >= 100_000_000
                ? new StringBuilder(v.substring(0, 5)).append("M").toString()
                : count >= 1_000_000
                ? new StringBuilder(v.substring(0, 4)).append("M").toString()
                : count >= 100_000
                ? new StringBuilder(v.substring(0, 5)).append("K").toString()
                : count >= 10_000
                ? new StringBuilder(v.substring(0, 4)).append("K").toString()
                : count >= 1_000
                ? new StringBuilder(v.substring(0, 3)).append("K").toString()
                : v;
    }
}
