package unnamed;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Number of grid columns for a screen: the base count, plus extra columns when the screen is at
 * least wideRatio times as wide as it is high.
 */
public class GridColumnCalculator {
    private final int baseColumns;
    private final int extraColumns;
    private final float wideRatio;

    public GridColumnCalculator(int baseColumns, int extraColumns, float wideRatio) {
        this.baseColumns = baseColumns;
        this.extraColumns = extraColumns;
        this.wideRatio = wideRatio;
    }

    public int columnCount(Context context) {
        return columnCountFor(context, context.getResources().getConfiguration());
    }

    public int columnCountFor(Context context, Configuration config) {
        boolean wide = config.screenHeightDp > 0 && config.screenWidthDp >= wideRatio * config.screenHeightDp;
        return wide ? baseColumns + extraColumns : baseColumns;
    }
}
