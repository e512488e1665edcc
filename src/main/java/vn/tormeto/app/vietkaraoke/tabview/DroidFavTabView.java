/*
 * Shows the favorites stored in FavoriteDatabase as a list tab and reloads them when a
 * data-changed broadcast arrives. The receiver is registered in the constructor and unregistered
 * when the view leaves the window. A tap on the retry label runs getData again.
 */
package vn.tormeto.app.vietkaraoke.tabview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.tormeto.app.vietkaraoke.R;

import java.util.ArrayList;

import unnamed.FavoriteDatabase;
import unnamed.FeedItem;

public class DroidFavTabView extends AbstractListTabView {
	/**
	 * Each broadcast of the data-changed action runs getData, so favorites edited elsewhere appear
	 * without any user action.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           getData();
        }
    };

    public DroidFavTabView(Activity context) {
        super(context, null);
        context.registerReceiver(refreshReceiver, new IntentFilter("com.android.intent.action_changed_data"));
        getData();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregisterReceiver throws if the receiver is no longer registered, for example on a
        // second detach. The exception is only printed, so the detach still completes.
        try {
            activity.unregisterReceiver(this.refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ArrayList<FeedItem> fetchItems() {
		return FavoriteDatabase.getInstance(activity).getFavorites();
    }

    @Override
    protected void showRetryButton(){
		removeAllViews();
		TextView txtNoData = new TextView(activity);
		txtNoData.setText(R.string.tap_to_retry);
		txtNoData.setOnClickListener(view -> getData());
		setGravity(Gravity.CENTER);
		addView(txtNoData, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}


}
