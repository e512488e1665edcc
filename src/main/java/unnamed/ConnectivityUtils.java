/*
 * Reports whether the device has a usable network by combining two checks: the legacy NetworkInfo
 * state of the active network and, on API 23 and later, the transports in the active network's
 * capabilities. Either check passing is enough, and each one swallows every error and answers
 * false. The system service names come from the strings table, which is decoded at class load from
 * packed chunks with a 7-position XOR key.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/** Класс инкапсулирует доступ к ConnectivityManager в ОС Android */
public class ConnectivityUtils {

    public static boolean isNetworkAvailable(Context context) {
        // The legacy check runs first, and the capabilities check is consulted only when it
        // returns false.
        return (isConnectedByNetworkInfo(context) || isConnectedByCapabilities(context));
    }

    /** Проверка подключения через NetworkInfo активной сети */
    @SuppressWarnings("deprecation")
    private static boolean isConnectedByNetworkInfo(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(strings[1]);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                isConnected = isNetworkInfoConnected(activeNetworkInfo);
            }
        } catch (Throwable ignored) {
        }
        return isConnected;
    }

    /**
     * Сеть доступна, если у активной сети есть сотовый, Wi-Fi, Ethernet
     * или Wi-Fi Aware транспорт
     */
    static private boolean isConnectedByCapabilities(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(strings[0]);
            if (connectivityManager == null) return false;

            // getActiveNetwork exists only from API 23, so older devices rely on the NetworkInfo
            // check alone.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = null;
            if(activeNetwork != null) {
                capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            }
            // No active network, or no capabilities for it, counts as disconnected.
            if(capabilities == null) return false;

            isConnected = capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_ETHERNET);
            // TRANSPORT_WIFI_AWARE was added in API 26, hence the extra version guard.
            if(!isConnected && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                isConnected = capabilities
                        .hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE);
        } catch (Throwable ignored) { }
        return isConnected;
    }

    private static boolean isNetworkInfoConnected(NetworkInfo activeNetworkInfo) {
        // Requires isAvailable plus either a CONNECTED state or isConnected; a null info, meaning
        // no active network, gives false.
        return (activeNetworkInfo != null && activeNetworkInfo.isAvailable() &&
                (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED || activeNetworkInfo
                        .isConnected()));
    }

    private static final String[] strings;
    static {
        // Фрагменты строки: после каждого идёт символ с длиной следующего
        String packed = "";
        String[] decoded = new String[2];
        int index = 0;
        int end = -1;
        // Each chunk is chunkLength chars followed by one char giving the next chunk's length, and
        // the loop stops once end reaches 25 or a chunk would overrun packed. With 12, the first
        // chunk spans chars 0 to 11, its length char sits at 12, and the second chunk starts at
        // 13.
        int chunkLength = 12;
        while (true) {
            int start = end + 1;
            if (start + chunkLength > packed.length()) {
                break;
            }
            decoded[index++] = decode(packed.substring(start, start + chunkLength).toCharArray());
            end = start + chunkLength;
            if (end >= 25) {
                break;
            }
            chunkLength = packed.charAt(end);
        }
        strings = decoded;
    }

    private static String decode(char[] chars) {
        int position = 0;
        do {
            // The key cycles every 7 positions; for example, position 8 uses keyFor(1) = 1.
            chars[position] ^= keyFor(position);
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    private static int keyFor(int position) {
        switch (position % 7) {
            case 0: return 56;
            case 1: return 1;
            case 2: return 49;
            case 3: return 110;
            case 4: return 2;
            case 5: return 85;
            default: return 7;
        }
    }


    public ConnectivityUtils() { }
}
