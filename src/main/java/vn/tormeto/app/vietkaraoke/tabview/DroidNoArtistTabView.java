/*
 * Tab whose fetchItems returns null rather than a list. Apart from that, it only shows a centered
 * retry label that calls getData when tapped.
 */
package vn.tormeto.app.vietkaraoke.tabview;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.tormeto.app.vietkaraoke.R;

import java.util.ArrayList;

/**
 * Tab with no data source of its own.
 */
public class DroidNoArtistTabView extends AbstractTabView<Void> {
    /**
     * Unlike the sibling tabs, the constructor does not call getData, so nothing loads until
     * getData is called, for example from the retry label.
     */
    protected DroidNoArtistTabView(Activity context) {
        super(context);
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

    @Override
    protected ArrayList<Void> fetchItems() {
        return null;
    }
}
