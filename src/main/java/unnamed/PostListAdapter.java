/*
 * Shows feed posts with a thumbnail, title, optional description and like and view counts. Each
 * row has a popup menu to add the post to or remove it from the favorites database. Loading and ad
 * rows come from AdCapableAdapter. getRecentKey returns the nextPageToken stored on the last real
 * post.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PostListAdapter extends AdCapableAdapter<FeedItem> {

    public PostListAdapter(Context context, ArrayList<FeedItem> items) {
        super(context, items);
    }

    // latest on screen
    public String getRecentKey(boolean loading) {
        // With a loading footer at the end, the last post sits one place earlier: 11 rows with
        // loading=true reads position 9. An empty list or a missing token gives "".
        FeedItem last = getItem(getItemCount() - (loading ? 2 : 1));
        String key = last != null ? last.nextPageToken : "";
        return key == null ? "" : key;
    }

//    ----------------------------------------------------------------------------------------------

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.post_feed_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedItem item = items.get(position);
        if(item == null) return;

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            vh.titleText.setText(item.title);
            // A blank or null description hides the view, and a present one makes it visible
            // again, because recycled holders keep the previous row's state.
            if(item.description != null && !item.description.trim().isEmpty()){
                vh.descriptionText.setText(item.description);
                vh.descriptionText.setVisibility(View.VISIBLE);
            } else {
                vh.descriptionText.setVisibility(View.GONE);
            }
            // more actions
            final Context ctx = getContext();
            vh.menuButton.setOnClickListener((v) -> showItemMenu(ctx, item, v));

            // Like and view counts appear only when their strings are non-empty, joined by a
            // bullet when both exist. Each is shortened by formatCount, so a parsed count of 12345
            // shows as "12,3K" before the likes text.
            StringBuilder dots = new StringBuilder();
            if(!TextUtils.isEmpty(item.likeCount)) {
                long likeCount = LongParser.parseLongOrDefault(item.likeCount, 10000L);
                dots.append(formatCount(likeCount)).append(" ").append(ctx.getString(R.string.likes));
            }
            if(!TextUtils.isEmpty(item.viewCount)) {
                if(dots.length() > 0) dots.append(" \u2022 ");
                long viewCount = LongParser.parseLongOrDefault(item.viewCount, 10000L);
                dots.append(formatCount(viewCount)).append(" ").append(ctx.getString(R.string.views));
            }

            // With neither count present, the stats line is hidden rather than left empty.
            if(dots.toString().trim().length() > 0) {
                vh.statsText.setVisibility(View.VISIBLE);
                vh.statsText.setText(dots);
            } else {
                vh.statsText.setVisibility(View.GONE);
            }

            // The Universal Image Loader singleton loads the thumbnail URL into the row's image
            // view.
            ImageLoader.getInstance().displayImage(item.thumbnailUrl, vh.imageView);
        }
    }

//    ----------------------------------------------------------------------------------------------

    private static void showItemMenu(Context ctx, FeedItem item, View v) {
        PopupMenu popup = new PopupMenu(ctx, v);
        // Favorite state is read from the database each time the menu opens, not at bind time.
        if(FavoriteDatabase.getInstance(ctx).isFavorite(item.videoId)) {
            popup.getMenuInflater().inflate(R.menu.menu_fav_favorited, popup.getMenu());
        } else {
            popup.getMenuInflater().inflate(R.menu.menu_fav, popup.getMenu());
        }
        popup.setOnMenuItemClickListener((r) -> onItemMenuClick(ctx, item, r));
        popup.show();
    }

//    ----------------------------------------------------------------------------------------------

    private static boolean onItemMenuClick(Context ctx, FeedItem item, MenuItem action) {
        // Each action toasts and broadcasts only when the database reports success. Any other menu
        // id does nothing.
        switch (action.getItemId()) {
            case R.id.menu_add_favorites:
                boolean added = FavoriteDatabase.getInstance(ctx).addFavorite(item);
                if(added) {
                    Toast.makeText(ctx, R.string.added_in_favorites, Toast.LENGTH_SHORT).show();
                    // A successful add or delete sends this broadcast.
                    ctx.sendBroadcast(new Intent("com.android.intent.action_changed_data"));
                }
                break;
            case R.id.menu_del_favorites:
                boolean deleted = FavoriteDatabase.getInstance(ctx).deleteFavorite(item.videoId);
                if(deleted) {
                    Toast.makeText(ctx, R.string.deleted_from_favorites, Toast.LENGTH_SHORT).show();
                    ctx.sendBroadcast(new Intent("com.android.intent.action_changed_data"));
                }
                break;
        }
        // Returning false for every item tells PopupMenu the click was not handled.
        return false;
    }
}
