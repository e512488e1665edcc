/*
 * Adds a refreshable, paged grid of feed items to the base tab view. Once the base class has
 * fetched the first list, showList builds a SwipeRefreshLayout around a RecyclerView that uses a
 * GridLayoutManager and a PostListAdapter. Pull-to-refresh and reaching the end of the list both
 * call the subclass's fetchItems on a new thread. The results are applied on the UI thread only
 * while the activity is alive. The flags refreshing and loadingMore and the field
 * continuationToken are shared with subclasses, which read them to choose which page to request. A
 * tap shows an ad first and opens the player when the ad flow reports that it has finished.
 */
package vn.tormeto.app.vietkaraoke.tabview;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.appsupport.internal.ads.app.AdActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import unnamed.AdNetwork;
import unnamed.AdShowCallback;
import unnamed.FeedItem;
import unnamed.GridColumnCalculator;
import unnamed.ItemListAdapter;
import unnamed.LoadingItem;
import unnamed.NetworkUtils;
import unnamed.PostListAdapter;

import vn.tormeto.app.vietkaraoke.R;

public abstract class AbstractListTabView extends AbstractTabView<FeedItem> implements SwipeRefreshLayout.OnRefreshListener, ItemListAdapter.ItemClickListener
{

    /**
     * Shared by showList and onConfigurationChanged, so the column count is worked out the same
     * way when the grid is built and when the configuration changes.
     */
    private final GridColumnCalculator columnCalculator = new GridColumnCalculator(2, 1, 4.0f / 3.0f);

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected PostListAdapter adapter;
    protected GridLayoutManager layoutManager;

    protected String query;
    /**
     * An empty value means there is no further page. hasMoreContent and the scroll listener
     * overwrite it from the adapter's getRecentKey(true), and onRefresh clears it.
     */
    protected String continuationToken;
    /**
     * True from onRefresh until onRefreshLoaded runs. Subclasses read it to restart paging from
     * the first page.
     */
    protected boolean refreshing;
    /**
     * Set before loadMore and cleared in appendItems, so only one load-more request runs at a
     * time.
     */
    protected boolean loadingMore;


    public AbstractListTabView(Activity context, String query)
    {
        super(context);
        this.query = query;
        continuationToken = "";
        refreshing = false;
    }

    @Override
    protected void showList(ArrayList<FeedItem> items)
    {
        super.showList(items);

        // Inflated without attaching, so the view can be added with addView once the list is wired
        // up.
        final View view = activity.getLayoutInflater().inflate(R.layout.droid_list, this, false);
        layoutManager = new GridLayoutManager(activity, columnCalculator.columnCount(activity));
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new PostListAdapter(activity, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Called only after recyclerView and adapter are set, because the listener reads both.
        addScrollListener();

        // Entries without an item (the loading row) span the whole width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                return adapter.getItem(position) == null ? layoutManager.getSpanCount() : 1;
            }
        });
        setGravity(Gravity.TOP);
        addView(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // layoutManager stays null until showList has run, for example while the spinner or the
        // retry button is on screen.
        if (layoutManager != null)
        {
            try
            {
                // Any failure is swallowed and the previous span count is kept.
                layoutManager.setSpanCount(columnCalculator.columnCountFor(activity, newConfig));
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // A null adapter means no list is shown yet, so the click is ignored.
        final ArrayList<FeedItem> items = adapter != null ? adapter.getItems() : null;
        if (items != null)
        {
            // The hosting activity must be an AdActivity, otherwise this cast throws.
            AdActivity adActivity = (AdActivity) activity;
            adActivity.showAdWithPreload(new AdShowCallback()
            {
                @Override
                public void onFinished(AdNetwork adNetwork)
                {
                    // The player opens only after the ad flow reports that it has finished, and
                    // only if the activity is still alive by then.
                    if (!NetworkUtils.isFinishingOrDestroyed(activity))
                    {
                        openPlayer(position, items);
                    }
                }
            }, adActivity.canShowAt(50, 4));
        }

    }

    @Override
    public void onItemLongClick(View view, int position)
    {

    }

    @Override
    public void onRefresh()
    {
        // Clearing the token and setting refreshing makes the subclass's fetchItems load the first
        // page again.
        continuationToken = "";
        refreshing = true;
        startRefresh();
    }

    protected void addScrollListener()
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            private boolean scrolling;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only vertical movement arms the end-of-list check. A callback with dy of 0
                // disarms it.
                scrolling = dy != 0;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                if (!loadingMore && scrolling && newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null)
                    {
                        // Loading starts when the last item is on screen. Example: with the first
                        // visible item at 10, 6 children and 16 items, 10 + 6 == 16, so a load
                        // starts. first > 0 requires that the list has scrolled past its first
                        // row.
                        final int first = layoutManager.findFirstVisibleItemPosition();
                        final int last = layoutManager.getItemCount();
                        final int visible = layoutManager.getChildCount();
                        continuationToken = adapter.getRecentKey(true);
                        if (hasMoreContent() && last > first && visible + first == last && first > 0)
                        {
                            loadingMore = true;
                            // Disarmed so that later idle events need fresh movement before
                            // another load starts.
                            scrolling = false;
                            loadMore();
                        }
                    }
                }
            }
        });
    }

    protected boolean hasMoreContent()
    {
        if (adapter != null)
        {
            // The adapter's most recent key becomes the token, and an empty key ends paging.
            continuationToken = adapter.getRecentKey(true);
        }
        return !TextUtils.isEmpty(continuationToken);
    }

    private void loadMore()
    {
        if (adapter != null)
        {
            // The progress row is appended on the UI thread, so it shows while fetchItems runs on
            // a new thread.
            adapter.addAndNotify(new ProgressItem());
            new Thread(() -> fetchMore()).start();
        }
    }

    private void fetchMore()
    {
        // Runs off the UI thread. The result is applied on the UI thread only if the activity is
        // not finishing or destroyed.
        final ArrayList<FeedItem> items = fetchItems();
        if (!NetworkUtils.isFinishingOrDestroyed(activity))
        {
            activity.runOnUiThread(() -> appendItems(items));
        }
    }

    private void appendItems(ArrayList<FeedItem> items)
    {
        // Drops the progress row first. A null or empty result leaves the list as it was before
        // loadMore.
        adapter.removeLast();
        if (items != null && !items.isEmpty())
        {
            adapter.addAll(items, true);
        }
        loadingMore = false;
    }

    private void startRefresh()
    {
        // With no list built yet there is nothing to refresh.
        if (adapter != null)
        {
            new Thread(() -> refreshInBackground()).start();
        }
    }

    private void refreshInBackground()
    {
        final ArrayList<FeedItem> items = fetchItems();
        if (!NetworkUtils.isFinishingOrDestroyed(activity))
        {
            activity.runOnUiThread(() -> onRefreshLoaded(items));
        }
    }

    private void onRefreshLoaded(ArrayList<FeedItem> items)
    {
        // A null or empty fetch keeps the current list instead of clearing it. The flag and the
        // spinner are reset in either case.
        if (items != null && !items.isEmpty())
        {
            adapter.clearItems(true);
            adapter.addAll(items, true);
        }
        refreshing = false;
        if (refreshLayout != null)
        {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Placeholder row appended by loadMore; appendItems calls removeLast before adding
     * results.
     */
    private class ProgressItem extends FeedItem implements LoadingItem
    {
        @Override
        public void onBind(View view, int position)
        {

        }
    }
}
