package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The house-ad list request: the setting that holds the list's address and the body posted to it.
 */
public class AdRequestHelper {
    /** The setting holding the house-ad list's address (the local server writes it). */
    public static final String KEY_LIST_URL = "MAD_LIST_URL";

    public static String getRequestKey() {
        return KEY_LIST_URL;
    }

    /** A JSON object naming the asking app; AdListFetcher adds whether the test list is wanted. */
    public static String getRequestBody(Context context) throws JSONException {
        return new JSONObject().put("package", context.getPackageName()).toString();
    }
}
