package unnamed;

public class FallbackStyle extends AdStyle {
    private boolean fallbackEnabled;
    private int fallbackValue;

    private boolean isFallbackEnabled() {
        return fallbackEnabled;
    }

    /**
     * Resolves the stored fallbackValue. If it is 0 with the fallback enabled, fallback 5 gives 5;
     * if fallback is also 0, def is returned.
     */
    public int resolveOrDefault(final int def, final int fallback) {
        return resolve(fallbackValue, def, fallback);
    }

    // A non-zero stored value wins; otherwise the fallback (if enabled), then the default.
    private int resolve(int value, final int def, final int fallback) {
        if (value == 0 && isFallbackEnabled()) {
            value = fallback;
        }
        return value == 0 ? def : value;
    }
}
