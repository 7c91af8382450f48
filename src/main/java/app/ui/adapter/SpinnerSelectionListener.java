/*
 * Base for spinner selection listeners that ignores the nothing-selected callback.
 */
package app.ui.adapter;

import android.widget.AdapterView;

abstract class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }
}
