/*
 * Stand-in for the search library's page type (outside code that can't be had): one page of
 * items and the NextPage that continues it. Only the members the app calls.
 */
package com.android.appsupport.ytbdata.model;

import java.util.List;

public class InfoItemsPage<T> {
    private final List<T> items;
    private final NextPage nextPage;

    public InfoItemsPage(List<T> items, NextPage nextPage) {
        this.items = items;
        this.nextPage = nextPage;
    }

    public List<T> getItems() {
        return items;
    }

    public NextPage getNextPage() {
        return nextPage;
    }
}
