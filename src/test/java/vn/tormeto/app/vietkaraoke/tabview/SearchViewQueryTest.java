package vn.tormeto.app.vietkaraoke.tabview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search list asks for "karaoke" followed by the query without its own "karaoke". */
@RunWith(RobolectricTestRunner.class)
public class SearchViewQueryTest {
    @Test
    public void queryGetsOneKaraokePrefix() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DroidSearchView view = new DroidSearchView(activity, "bolero");
        assertEquals("karaoke+bolero", view.encodeUrl("bolero"));
        assertEquals("karaoke+abc+", view.encodeUrl("abc karaoke"));
        // Case-sensitive: a capitalised "Karaoke" stays.
        assertEquals("karaoke+Karaoke+abc", view.encodeUrl("Karaoke abc"));
    }
}
