/*
 * Holds a single global static switch, which stays false until code sets it.
 */
package androidx.appsupport.internal.widget;

public class TabViewFlags {
    public static boolean enabled;
}
