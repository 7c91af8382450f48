/*
 * Collects the texts shown in view trees for the menu tests: of delegates to
 * SearchFragmentTest.texts, and ofRows builds every row of an AbsListView's adapter and joins
 * their texts in row order.
 */
package app.navigation.menu;

import android.view.View;

import app.ui.fragment.SearchFragmentTest;

import java.util.ArrayList;
import java.util.List;

/** The texts a screen shows, for the tests of the menu screens. */
final class ViewTexts {
    private ViewTexts() {
    }

    /** Every text shown under the view, in layout order. */
    static List<String> of(View view) {
        // Delegating keeps the text walk the same as in the search tests.
        return SearchFragmentTest.texts(view);
    }

    /** The texts of every row of the list's adapter, the rows off screen included. */
    static List<String> ofRows(android.widget.AbsListView list) {
        // A list with no adapter gives an empty list.
        List<String> found = new ArrayList<>();
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh with no convertView, so rows never laid out are read too.
            found.addAll(of(adapter.getView(i, null, list)));
        }
        return found;
    }
}
