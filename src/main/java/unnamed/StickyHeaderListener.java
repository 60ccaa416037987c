/*
 * Sticky-header change listener registered by BoxFragment.initViews; its callback has an empty
 * body, so header changes trigger nothing.
 */
package unnamed;

import android.view.View;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

class StickyHeaderListener implements StickyListHeadersListView.OnStickyHeaderChangedListener {

    final BoxFragment fragment;

    StickyHeaderListener(BoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

    }
}
