/*
 * Helpers around the package manager and activity launching. Version codes and install times are
 * read from PackageInfo, falling back to a caller default or to zeros on failure. URIs are opened
 * through a fallback chain: openPrimaryUri builds a URI from table entry 17 plus a suffix and
 * starts it, and on failure openUri retries with the entry-3 URI. If that also fails,
 * openUriWithResolvedComponent pins the intent to a component chosen by resolveTargetComponent.
 * Every string the methods use comes from the static table strings, which is filled once at class
 * load by decodeChunks.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class AppUtils {
    /**
     * Same lookup as getVersionCode, applied to the calling app's own package.
     */
    public static int getAppVersionCode(Context context, int defaultVersionCode) {
        return getVersionCode(context, context.getPackageName(), defaultVersionCode);
    }

    public static int getVersionCode(Context context, String packageName, int defaultVersionCode) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            // Any failure, including NameNotFoundException for a package that is not installed,
            // yields the default; for example, a default of 1 comes back for a missing package.
            return packageInfo != null ? packageInfo.versionCode : defaultVersionCode;
        }catch (Throwable t) {return defaultVersionCode;}
    }

    public static String buildSecondaryUri(String suffix) {return strings[3] + suffix;}

    /**
     * Tries three targets in order. If the package in entry 18 is installed, it uses class entry 1
     * in package entry 11. Otherwise, if the package in entry 13 is installed, it uses class entry
     * 12 in package entry 0 and adds an extra. Otherwise it takes the first activity found by
     * setFirstMatchingComponent. getPackageInfo throwing for a missing package is what moves
     * control to the next branch.
     */
    public static void resolveTargetComponent(Context context, Intent resolveIntent) {
        try {
            context.getPackageManager().getPackageInfo(strings[18], PackageManager.GET_ACTIVITIES);
            resolveIntent.setClassName(strings[11], strings[1]);
        } catch (Throwable t) {
            try {
                context.getPackageManager().getPackageInfo(strings[13], PackageManager.GET_ACTIVITIES);
                resolveIntent.setClassName(strings[0], strings[12]);
                resolveIntent.putExtra(strings[8], strings[0]);
            } catch (Throwable ignored) { setFirstMatchingComponent(context, resolveIntent); }
        }
    }

    public static void openPrimaryUri(Context context, String suffix) {
        try {
            Intent intent = new Intent(strings[15], Uri.parse(buildPrimaryUri(suffix)));
            // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK only takes
            // effect together with NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            // Typically reached via ActivityNotFoundException when no app handles the primary URI;
            // the secondary URI then goes through openUri's own fallback.
            openUri(context, buildSecondaryUri(suffix));
        }
    }

    public static String buildPrimaryUri(String suffix) {return strings[17] + suffix;}

    /**
     * Queries activities matching action entry 5 and category entry 10 and sets the intent's
     * explicit component to the first non-null result. With no match or on any error, the intent
     * is left unchanged.
     */
    public static void setFirstMatchingComponent(Context context, Intent intent) {
        try {
            Intent i = new Intent(strings[5]);
            i.addCategory(strings[10]);
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities
                    (i, PackageManager.MATCH_DEFAULT_ONLY);
            if(list != null && !list.isEmpty())
                for(ResolveInfo info : list)
                    if(info != null) {
                        intent.setComponent(new ComponentName(info.activityInfo.packageName,
                                info.activityInfo.name));
                        break;
                    }
        } catch (Throwable ignored) {}
    }

    public static void openUri(Context context, String uri) {
        try {
            Intent intent = new Intent(strings[15], Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            // Last attempt, using the same URI with an explicit component. Its failure is
            // swallowed, so callers get no signal when nothing opened.
            openUriWithResolvedComponent(context, uri);
        }
    }

    public static void openUriWithResolvedComponent(Context context, String uri) {
        try {
            Intent intent = new Intent(strings[15], Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Must run before startActivity, because it changes the intent in place.
            resolveTargetComponent(context, intent);
            context.startActivity(intent);
        } catch (Throwable ignored) {}
    }

    public static void openPrefixedUri(Context context, String suffix) {
        try {
            Uri uri = Uri.parse(strings[9] + suffix);
            Intent intent = new Intent(strings[14], uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }catch (Throwable ignored) {}
    }

    /**
     * True only when the package has a launch intent, so an installed package without a launchable
     * activity also yields false.
     */
    public static boolean isPackageInstalled(Context context, String targetPkg){
        Intent i;
        try {
            PackageManager pm = context.getPackageManager();
            i = pm.getLaunchIntentForPackage(targetPkg);
        } catch (Throwable t){ return false; }
        return i != null;
    }

    public static long getFirstInstallTime(Context context, String packageName) {
        long[] times = getInstallAndUpdateTimes(context, packageName);
        // Returns 0 when the context or package is missing, since the array starts zeroed.
        return times[0];
    }

    /**
     * Index 0 holds firstInstallTime and index 1 holds lastUpdateTime, both in milliseconds since
     * the epoch. Both stay 0 on a null context, an empty name or any lookup failure.
     */
    public static long[] getInstallAndUpdateTimes(Context ctx, String packageName) {
        long[] result = new long[2];
        if (ctx == null || TextUtils.isEmpty(packageName)) return result;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            if(packageInfo != null) {
                result[0] = packageInfo.firstInstallTime;
                result[1] = packageInfo.lastUpdateTime;
            }
        }catch (Throwable ignored) {}
        return result;
    }

    private static final String[] strings;
    static {
        String[] decoded = new String[19];
        // The first call fills cells from 0 and returns the next free index, so the second call
        // appends after it; the table's 19 cells cover indices 0 to 18.
        int next = decodeChunks("", 18, 486, decoded, 0);
        decodeChunks("", 20, 40, decoded, next);
        strings = decoded;
    }

    /**
     * Расшифровывает строку из фрагментов: после каждого фрагмента идёт символ
     * с длиной следующего. Возвращает индекс следующей свободной ячейки.
     */
    private static int decodeChunks(String packed, int chunkLength, int packedLength,
                                    String[] target, int index) {
        int end = -1;
        while (true) {
            int start = end + 1;
            if (start + chunkLength > packed.length()) {
                return index;
            }
            // Each chunk is chunkLength chars, and the char right after it gives the next chunk's
            // length. For example, with 18 the first chunk spans chars 0 to 17, char 18 holds the
            // next length, and the next chunk starts at 19. Decoding stops once a chunk would
            // overrun the string or end reaches packedLength.
            target[index++] = decode(packed.substring(start, start + chunkLength).toCharArray());
            end = start + chunkLength;
            if (end >= packedLength) {
                return index;
            }
            chunkLength = packed.charAt(end);
        }
    }

    private static String decode(char[] chars) {
        int position = 0;
        do {
            // Each char is XORed with a key that repeats every 7 positions; for example, position
            // 9 uses keyFor(2) = 23. Calling intern() makes equal decoded strings share one
            // instance.
            chars[position] ^= keyFor(position);
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    private static int keyFor(int position) {
        switch (position % 7) {
            case 0: return 68;
            case 1: return 30;
            case 2: return 23;
            case 3: return 43;
            case 4: return 98;
            case 5: return 123;
            default: return 28;
        }
    }
}
