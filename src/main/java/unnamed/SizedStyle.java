/*
 * Adds an icon size and an enable flag that AdViewStyler applies to icon views.
 */
package unnamed;

public class SizedStyle extends FallbackStyle {

    private boolean enabled;
    private int size;

    public int getIconSize() {
        return size;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
