/*
 * Holds the appearance options for an ad view: colours, drawable resource IDs, a custom height and
 * a media flag. Each value is paired with a boolean that AdViewStyler checks before applying it.
 * Only getters are defined and every enabled flag starts false, so styling with a plain instance
 * changes nothing. Subclasses add icon size, fallback values and the placeholder marker.
 */
package unnamed;

public class AdStyle {
    // BG:
    private int backgroundResId = 0;
    private boolean backgroundResEnabled;
    /**
     * Colour fields are packed ARGB ints, passed straight to setTextColor or setBackgroundColor.
     */
    private int backgroundColor = 0xfff4f4f4;
    private boolean backgroundColorEnabled;

    // Headline:
    private int headlineColor = 0xff424242;
    private boolean headlineColorEnabled;

    // Body:
    private int bodyColor = 0x8a000000;
    private boolean bodyColorEnabled;

    // Secondary:
    private int secondaryColor = 0xff525252;
    private boolean secondaryColorEnabled;

    // Tertiary:
    private int tertiaryColor = 0xff525252;
    private boolean tertiaryColorEnabled;

    // Rating:
    private int ratingColor = 0x8a000000;
    private boolean ratingColorEnabled;

    // Store:
    private int storeColor = 0xff424242;
    private boolean storeColorEnabled;

    private int borderColor = 0xffe91e63;

    // Text color:
    private int textColor = 0xffffffff;
    private boolean textColorEnabled;

    // Button/cta background:
    private int buttonBackgroundResId;
    private boolean buttonBackgroundEnabled;

    private int fallbackColor = 0xff606770;

    // Custom height in pixel
    private boolean heightEnabled;
    private int height;

    private boolean mediaShown;

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public boolean isBackgroundResEnabled() {
        return backgroundResEnabled;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isBackgroundColorEnabled() {
        return backgroundColorEnabled;
    }

    public int getHeadlineColor() {
        return headlineColor;
    }

    public boolean isHeadlineColorEnabled() {
        return headlineColorEnabled;
    }

    public int getBodyColor() {
        return bodyColor;
    }

    public boolean isBodyColorEnabled() {
        return bodyColorEnabled;
    }

    public int getTertiaryColor() {
        return tertiaryColor;
    }

    public boolean isTertiaryColorEnabled() {
        return tertiaryColorEnabled;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public boolean isSecondaryColorEnabled() {
        return secondaryColorEnabled;
    }

    public int getRatingColor() {
        return ratingColor;
    }

    public boolean isRatingColorEnabled() {
        return ratingColorEnabled;
    }

    public int getStoreColor() {
        return storeColor;
    }

    public boolean isStoreColorEnabled() {
        return storeColorEnabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isTextColorEnabled() {
        return textColorEnabled;
    }

    public int getButtonBackgroundResId() {
        return buttonBackgroundResId;
    }

    public boolean isButtonBackgroundEnabled() {
        return buttonBackgroundEnabled;
    }

    public int getHeight() {
        return height;
    }

    public boolean isHeightEnabled() {
        return heightEnabled;
    }

    public boolean isMediaShown() {
        return mediaShown;
    }
}
