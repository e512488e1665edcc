/*
 * Manages a SQLite file with two tables of song rows that share the same nine text columns. In
 * cache, rows are grouped by cache_id and read back in insertion order; in favorites, rows are
 * unique per video_id and read newest first. getInstance keeps one helper for the current
 * application context, and every public method is synchronized on it. All reads go through query,
 * which maps columns to FeedItem fields by position in COLUMNS, and toValues does the reverse for
 * writes.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's SQLite database, one instance: the page cache (song lists stored under the id of the
 * request that gave them, in their order) and the favourite songs.
 */
public class FavoriteDatabase extends SQLiteOpenHelper {
    /**
     * Order matters: query reads each column by its index in this array.
     */
    private static final String[] COLUMNS = {"video_id", "title", "description", "thumbnail_url", "duration",
            "view_count", "like_count", "extra_info", "next_page_token"};
    private static FavoriteDatabase instance;
    private final Context appContext;

    /** One instance per application. */
    public static synchronized FavoriteDatabase getInstance(Context ctx) {
        // A new helper is made when none exists or when a different application context is passed;
        // otherwise the existing one is returned.
        if (instance == null || instance.appContext != ctx.getApplicationContext()) {
            instance = new FavoriteDatabase(ctx.getApplicationContext());
        }
        return instance;
    }

    private FavoriteDatabase(Context ctx) {
        // Version 1; onUpgrade does nothing, so raising this number leaves the old tables as they
        // are.
        super(ctx, "favorites.db", null, 1);
        appContext = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String columns = "video_id TEXT, title TEXT, description TEXT, thumbnail_url TEXT, duration TEXT, "
                + "view_count TEXT, like_count TEXT, extra_info TEXT, next_page_token TEXT";
        db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, cache_id TEXT, " + columns + ")");
        // Serves the lookups and deletes by page id.
        db.execSQL("CREATE INDEX cache_by_id ON cache (cache_id)");
        // UNIQUE on video_id makes a second insert of the same song fail, which addFavorite
        // reports as false.
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ", UNIQUE (video_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ------------------------------------------------------------------ page cache

    /** The page stored under cacheId, in its order; empty when there is none. */
    public synchronized ArrayList<FeedItem> getCache(String cacheId) {
        // Ordering by the autoincrement _id returns the rows in the order addCacheList inserted
        // them.
        return query("cache", "cache_id = ?", new String[]{cacheId}, "_id ASC");
    }

    public synchronized void deleteCacheById(String cacheId) {
        getWritableDatabase().delete("cache", "cache_id = ?", new String[]{cacheId});
    }

    /**
     * Appends to any page already stored under cacheId; call deleteCacheById first to replace it.
     */
    public synchronized void addCacheList(ArrayList<FeedItem> items, String cacheId) {
        if (items == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // insert returns -1 rather than throwing when a row fails, so that row is skipped while
        // the others commit; an exception before setTransactionSuccessful rolls back every row of
        // this call.
        db.beginTransaction();
        try {
            for (FeedItem item : items) {
                ContentValues values = toValues(item);
                values.put("cache_id", cacheId);
                db.insert("cache", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ------------------------------------------------------------------ favourites

    public synchronized boolean isFavorite(String videoId) {
        try (Cursor c = getReadableDatabase().query("favorites", new String[]{"_id"}, "video_id = ?",
                new String[]{videoId}, null, null, null)) {
            // True when at least one row matches.
            return c.moveToFirst();
        }
    }

    /** False when the song is already a favourite or can't be stored. */
    public synchronized boolean addFavorite(FeedItem item) {
        ContentValues values = toValues(item);
        // A favourite belongs to no page, so the favourites list has no next page.
        values.putNull("next_page_token");
        // insert returns -1 on failure, including the UNIQUE conflict on video_id.
        return getWritableDatabase().insert("favorites", null, values) != -1;
    }

    public synchronized boolean deleteFavorite(String videoId) {
        // True when a row was removed; false when the song was not a favourite.
        return getWritableDatabase().delete("favorites", "video_id = ?", new String[]{videoId}) > 0;
    }

    /** The favourites, last added first. */
    public synchronized ArrayList<FeedItem> getFavorites() {
        // Newest first, because _id grows with each insert.
        return query("favorites", null, null, "_id DESC");
    }

    // ------------------------------------------------------------------

    private ArrayList<FeedItem> query(String table, String where, String[] args, String order) {
        ArrayList<FeedItem> items = new ArrayList<>();
        // The try-with-resources closes the cursor when the block ends, even if reading throws.
        try (Cursor c = getReadableDatabase().query(table, COLUMNS, where, args, null, null, order)) {
            while (c.moveToNext()) {
                FeedItem item = new FeedItem();
                item.videoId = c.getString(0);
                item.title = c.getString(1);
                item.description = c.getString(2);
                item.thumbnailUrl = c.getString(3);
                item.duration = c.getString(4);
                item.viewCount = c.getString(5);
                item.likeCount = c.getString(6);
                item.extraInfo = c.getString(7);
                item.nextPageToken = c.getString(8);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Copies every column named in COLUMNS; callers then add cache_id or overwrite
     * next_page_token.
     */
    private static ContentValues toValues(FeedItem item) {
        ContentValues values = new ContentValues();
        values.put("video_id", item.videoId);
        values.put("title", item.title);
        values.put("description", item.description);
        values.put("thumbnail_url", item.thumbnailUrl);
        values.put("duration", item.duration);
        values.put("view_count", item.viewCount);
        values.put("like_count", item.likeCount);
        values.put("extra_info", item.extraInfo);
        values.put("next_page_token", item.nextPageToken);
        return values;
    }
}
