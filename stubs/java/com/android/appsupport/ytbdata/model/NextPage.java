/*
 * Stand-in for the search library's next-page handle (outside code that can't be had): the
 * address of the page that follows. Only the members the app calls.
 */
package com.android.appsupport.ytbdata.model;

public class NextPage {
    private final String url;

    public NextPage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** A page that can be asked for: not null and with an address. */
    public static boolean isValid(NextPage page) {
        return page != null && page.url != null && !page.url.isEmpty();
    }
}
