/*
 * Search tab that puts the word karaoke in front of every keyword before the parent class builds
 * the URL.
 */
package vn.tormeto.app.vietkaraoke.tabview;

import android.app.Activity;

public class DroidSearchView extends AbstractSearchVideoView {
    public DroidSearchView(Activity context, String data) {
        super(context, data);
    }

    @Override
    protected String encodeUrl(String keyword) {
        // Removes lowercase "karaoke" first, so "bolero karaoke" becomes "karaoke bolero " without
        // a doubled word.
        keyword = keyword.replace("karaoke", "");
        return super.encodeUrl("karaoke " + keyword);
    }
}
