package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The tab list file (asset or saved copy) and the song grid's column count. */
@RunWith(RobolectricTestRunner.class)
public class MainTabListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uncheckedTabsAreLeftOutAndTheSavedCopyWins() {
        // The asset: six tabs, "Song Ca" unchecked.
        assertEquals(6, JsonListCache.loadSearchItems(context, "tabs_vi.txt", true).size());
        ArrayList<SearchKeyword> checked = JsonListCache.loadSearchItems(context, "tabs_vi.txt", false);
        assertEquals(5, checked.size());
        for (SearchKeyword tab : checked) assertEquals(false, "Song Ca".equals(tab.title));

        SearchKeyword favourites = checked.get(4);
        favourites.type = -favourites.type;
        checked.remove(0);
        ArrayList<SearchKeyword> saved = new ArrayList<>(checked);
        JsonListCache.writeCacheFile(context, JsonListCache.toJsonString(saved), "tabs_vi.txt");
        ArrayList<SearchKeyword> reread = JsonListCache.loadSearchItems(context, "tabs_vi.txt", false);
        assertEquals(3, reread.size());
        assertEquals("Bolero", reread.get(0).title);
        assertEquals("bolero", reread.get(0).keyword);
        assertEquals(1, reread.get(0).type);
        // A file that is neither saved nor an asset gives an empty list.
        assertEquals(0, JsonListCache.loadSearchItems(context, "missing.txt", true).size());
    }

    @Test
    public void wideScreensGetAnExtraColumn() {
        GridColumnCalculator calculator = new GridColumnCalculator(2, 1, 4.0f / 3.0f);
        assertEquals(3, calculator.columnCountFor(context, screen(1024, 768)));
        assertEquals(2, calculator.columnCountFor(context, screen(1000, 768)));
    }

    private static Configuration screen(int widthDp, int heightDp) {
        Configuration config = new Configuration();
        config.screenWidthDp = widthDp;
        config.screenHeightDp = heightDp;
        return config;
    }
}
