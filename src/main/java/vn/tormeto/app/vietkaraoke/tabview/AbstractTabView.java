/*
 * Provides a vertical LinearLayout tab that loads its content in the background and then shows
 * either a list or a retry button. getData starts the load: showLoading puts up a spinner and runs
 * the subclass's fetchItems on a new thread. The result is handed back to the UI thread only if
 * the activity is not finishing or destroyed. A non-empty result goes to showList, which
 * subclasses extend, and a null or empty one shows a button that restarts getData. Helpers open
 * the player on a list position and produce URL-encoded and MD5 hex strings.
 */
package vn.tormeto.app.vietkaraoke.tabview;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;

import unnamed.FeedItem;
import unnamed.NetworkUtils;
import unnamed.ViewUtils;

import vn.tormeto.app.vietkaraoke.R;
import vn.tormeto.app.vietkaraoke.activity.Droid2PlayerActivity;
import vn.tormeto.app.vietkaraoke.activity.DroidPreferenceActivity;

public abstract class AbstractTabView<T> extends LinearLayout
{
    protected Activity activity;
    /**
     * The search order preference, read once at construction. Search subclasses send it with each
     * query.
     */
    protected String region;
    /** False for a playlist tab file: the player cues the song instead of playing it. */
    public boolean autoPlay = true;

    public AbstractTabView(Activity context)
    {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        activity = context;
        region = DroidPreferenceActivity.getSearchOrder(activity);
    }

    protected void getData()
    {
        // Before layout, the spinner step is queued with post instead of running at once.
        if (ViewUtils.isLaidOut(this))
        {
            showLoading();
        }
        else
        {
            post(this::showLoading);
        }
    }

    protected void showLoading()
    {
        // Clears any list or retry button, shows a centered spinner, and starts fetchItems on a
        // new thread.
        removeAllViews();
        ProgressBar bar = new ProgressBar(activity);
        setGravity(Gravity.CENTER);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        new Thread(() -> loadData()).start();
    }

    private void loadData()
    {
        // fetchItems runs on this worker thread, so implementations may block on network or disk.
        final ArrayList<T> items = fetchItems();
        if (!NetworkUtils.isFinishingOrDestroyed(activity))
        {
            activity.runOnUiThread(() -> showResults(items));
        }
    }

    protected abstract ArrayList<T> fetchItems();

    private void showResults(ArrayList<T> items)
    {
        try
        {
            // A null or empty result shows the retry button. Errors thrown while building the list
            // are swallowed.
            if (items != null && !items.isEmpty())
            {
                showList(items);
            }
            else
            {
                showRetryButton();
            }
        }
        catch (Throwable ignored)
        {
        }

    }

    /**
     * Subclasses call this first to clear the spinner before adding their own views.
     */
    protected void showList(ArrayList<T> items)
    {
        removeAllViews();
    }

    protected void showRetryButton()
    {
        removeAllViews();
        Button button = new Button(activity);
        button.setText(R.string.retry_message);
        button.setOnClickListener(view -> onRetryClicked(view));
        setGravity(Gravity.CENTER);

        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void onRetryClicked(View view)
    {
        // A retry runs the full load again, starting with the spinner.
        getData();
    }

    protected void openPlayer(int position, ArrayList<FeedItem> items)
    {
        int itemCount = items != null ? items.size() : 0;
        // An out-of-range position, or a null or empty list, does nothing. Example: with 5 items,
        // position 5 is ignored.
        if (position >= 0 && position < itemCount)
        {
            // The playlist is handed over through a static setter, and only autoPlay travels as an
            // intent extra.
            Droid2PlayerActivity.setPlaylist(items, position);
            activity.startActivity(new Intent(activity, Droid2PlayerActivity.class).putExtra("autoPlay", autoPlay));
        }
    }

    protected String encodeUrl(String url)
    {
        try
        {
            // Form encoding in UTF-8: a space becomes + and ă becomes %C4%83. On failure the input
            // is returned unchanged.
            url = URLEncoder.encode(url, "UTF-8");
        }
        catch (Throwable ignored)
        {
        }

        return url;
    }

    protected String md5Hex(String text)
    {
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = text.getBytes();
            md5.update(bytes, 0, bytes.length);
            // Signum 1 reads the digest as a positive number. toString(16) drops leading zeros, so
            // the result can be shorter than 32 hex digits.
            return new BigInteger(1, md5.digest()).toString(16);
        }
        catch (Throwable e)
        {
            // On failure the input text itself is returned.
            return text;
        }
    }
}
