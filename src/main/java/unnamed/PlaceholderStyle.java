/*
 * Marks a style as a placeholder, so the banner helpers pass the loaded view to the callback
 * unattached.
 */
package unnamed;

public class PlaceholderStyle extends FallbackStyle {

    private final boolean placeholder;

    public PlaceholderStyle() {
        this.placeholder = true;
    }

    public static boolean isPlaceholder(final AdStyle style) {
        return style instanceof PlaceholderStyle && ((PlaceholderStyle) style).placeholder;
    }
}
