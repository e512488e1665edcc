/*
 * Downloads a URL and returns its body as text or as parsed JSON. fetchText connects with
 * 15-second connect and read timeouts, treats any status other than 200 as failure, and passes the
 * stream to readStream; the JSON methods parse that text. Network, status and parse failures
 * become null rather than an exception, but a read error partway through yields the text read so
 * far.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonFetcher {
    public static JSONObject fetchJsonObject(String url) {
        String text = fetchText(url);
        if (text != null) {
            try {
                return new JSONObject(text);
            } catch (Throwable th) {
            }
        }
        return null;
    }

    public static JSONArray fetchJsonArray(String url) {
        String text = fetchText(url);
        if (text != null) {
            try {
                return new JSONArray(text);
            } catch (Throwable th) {
            }
        }
        return null;
    }

    public static String fetchText(String url) {
        InputStream is = null;
        String text;
        try {
            URL connectUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.connect();
            if (conn.getResponseCode() != 200) {
                // Any other status, even another 2xx such as 204, returns null without reading the
                // body.
                conn.disconnect();
                return null;
            }

            is = conn.getInputStream();
            // readStream closes the stream itself, so the close calls below run a second time, and
            // any error they raise is ignored.
            text = readStream(is, 8192);
        } catch (Throwable th) {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable th2) {
                }
            }
            return null;
        }
        if (is != null) {
            try {
                is.close();
            } catch (Throwable th) {
            }
        }
        return text;
    }

    public static String readStream(InputStream is, int bufferSize) {
        char[] buffer = new char[bufferSize];
        StringBuilder builder = new StringBuilder();
        Reader reader = null;
        try {
            // The body is always decoded as UTF-8, whatever charset the response declares.
            reader = new InputStreamReader(is, "UTF-8");
            int count = reader.read(buffer);
            while (count != -1) {
                builder.append(buffer, 0, count);
                count = reader.read(buffer);
            }
        } catch (Throwable th) {
            // A read error is only printed; the characters appended before it are still returned,
            // so a truncated body can reach the JSON parser.
            th.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return builder.toString();
    }
}
