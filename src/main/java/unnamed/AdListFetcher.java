package unnamed;

import android.content.Context;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the house-ad list: posts the request body to the address the setting names and reads
 * the JSON array of ads it answers. Blocking; called from background tasks.
 */
public class AdListFetcher {
    /** Used when no setting names the list's address. */
    static final String DEFAULT_LIST_URL = "http://localhost/mad/list";

    private final String listUrl;

    public AdListFetcher(Context context, String urlKey) {
        listUrl = ConfigResolver.getString(context, urlKey, DEFAULT_LIST_URL);
    }

    /**
     * The live list, or with test the test list; null when the request or the answer fails.
     */
    public List<NativeMAdDetails> fetch(String body, boolean test) {
        HttpURLConnection conn = null;
        try {
            byte[] request = new JSONObject(body).put("test", test).toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(listUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(request);
            } finally {
                IoUtils.close(out);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            JSONArray ads = new JSONArray(JsonFetcher.readStream(conn.getInputStream(), 8192));
            ArrayList<NativeMAdDetails> result = new ArrayList<>();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.optJSONObject(i);
                if (ad != null) {
                    result.add(new NativeMAdDetails(ad.optString("package"), ad.optString("title"),
                            ad.optString("body"), ad.optString("icon"), ad.optString("media"),
                            ad.optString("video"), ad.optString("click"), ad.optString("cta"),
                            ad.optString("sponsored"), ad.optString("banner")));
                }
            }
            return result;
        } catch (Throwable e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
