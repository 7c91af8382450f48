/*
 * Holds a HomeListAdapter as a PageLinksHolder.LinkCallback and declares no methods of its own.
 */
package app.ui.adapter;

import app.home.holders.PageLinksHolder;

public final class ListenerBinding implements PageLinksHolder.LinkCallback {

    public final HomeListAdapter target;

    public ListenerBinding(HomeListAdapter target) {
        this.target = target;
    }

}
