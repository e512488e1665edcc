package vn.tormeto.app.vietkaraoke.tabview;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.R;

import java.util.ArrayList;

/**
 * Tab with no data source of its own. The constructor passes null to the superclass.
 */
public class DroidNoArtistTabView extends AbstractTabView<Void> {
    protected DroidNoArtistTabView() {
        super(null);
    }

    @Override
    protected void showRetryButton(){
        removeAllViews();
        TextView txtNoData = new TextView(activity);
        txtNoData.setText(R.string.tap_to_retry);
        setGravity(Gravity.CENTER);
        addView(txtNoData, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected ArrayList<Void> fetchItems() {
        // Always null, never an empty list.
        return null;
    }
}
