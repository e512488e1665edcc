package unnamed;

/**
 * Each mode is matched against AdConfig.nativeMode by its label, not its constant name.
 */
public enum NativeAdMode {
    ADVANCED ("normal"),
    UNIFIED ("unified"),
    OFF ("off");

    private final String label;

    NativeAdMode(final String label) {
        this.label = label;
    }

    /**
     * Prints the label, so ADVANCED prints "normal".
     */
    @Override
    public String toString() {
        return getLabel();
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return StringUtils.isEqual(AdConfig.nativeMode, label);
    }
}
