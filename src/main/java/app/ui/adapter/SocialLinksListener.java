/*
 * Keeps the HomeListAdapter it was built with, as the PageLinksHolder.LinkCallback given to the
 * home page's social links row.
 */
package app.ui.adapter;

import app.home.holders.PageLinksHolder;

/**
 * Link callback handed to the home page's social links row by the adapter that binds it.
 */
public class SocialLinksListener implements PageLinksHolder.LinkCallback {
    private final HomeListAdapter adapter;

    public SocialLinksListener(HomeListAdapter adapter) {
        this.adapter = adapter;
    }
}
