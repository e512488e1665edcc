package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The tab list as JSON: an array of {title, keyword, type}. A copy saved in the app's files
 * folder wins over the asset of the same name.
 */
public class JsonListCache {

    /**
     * Reads the saved copy of the file, else the asset. Unchecked entries (negative type) are
     * left out unless includeUnchecked is true. Returns an empty list when nothing can be read.
     */
    public static ArrayList<SearchKeyword> loadSearchItems(Context ctx, String fileName, boolean includeUnchecked) {
        ArrayList<SearchKeyword> items = new ArrayList<>();
        InputStream in = null;
        try {
            File saved = new File(ctx.getFilesDir(), fileName);
            in = saved.isFile() ? new FileInputStream(saved) : ctx.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out, 4096);
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                SearchKeyword item = new SearchKeyword();
                item.title = o.optString("title");
                item.keyword = o.optString("keyword");
                item.type = o.optInt("type");
                if (includeUnchecked || item.type >= 0) items.add(item);
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.close(in);
        }
        return items;
    }

    public static String toJsonString(List<SearchKeyword> items) {
        try {
            JSONArray array = new JSONArray();
            for (SearchKeyword item : items) {
                array.put(new JSONObject().put("title", item.title).put("keyword", item.keyword).put("type", item.type));
            }
            return array.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saves the text as the app's copy of the file; returns false when it cannot be written.
     */
    public static boolean writeCacheFile(Context ctx, String json, String fileName) {
        FileOutputStream out = null;
        try {
            File file = new File(ctx.getFilesDir(), fileName);
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(json.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.close(out);
        }
    }
}
