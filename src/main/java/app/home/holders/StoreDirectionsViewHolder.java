/*
 * Shows the store-directions card in one of two layouts, depending on whether location is enabled,
 * and routes its button to the matching DirectionsListener callback. With location on and a store
 * known, the button asks for directions to that store. With location on but no store yet, a
 * calculating message is shown and the button reports that state. With location off, the button
 * asks the listener to enable location.
 */
package app.home.holders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.Store;

public class StoreDirectionsViewHolder extends BaseHolder {

    public static class StoreLocationState {
        private Store store;
        private Boolean enabled;

        public StoreLocationState(Store store, Boolean enabled) {
            this.store = store;
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            // Unboxes the stored Boolean, so a null enabled flag throws NullPointerException.
            return enabled;
        }

        public Store getStore() {
            return store != null ? store : null;
        }
    }

    public interface DirectionsListener {
        void onDirectionsClick(Store store);
        void onCalculatingClick();
        void onEnableClick();
    }

    private ConstraintLayout disabledLayout;
    private RelativeLayout enabledLayout;

    public StoreDirectionsViewHolder(View view) {
        super(view);
        disabledLayout = view.findViewById(R.id.position_disabled);
        enabledLayout = view.findViewById(R.id.position_enabled);
    }

    public void bindStore(Store store, Boolean isEnabled, DirectionsListener listener) {
        // isEnabled is unboxed here, so passing null throws NullPointerException.
        if (isEnabled) {
            enabledLayout.setVisibility(View.VISIBLE);
            disabledLayout.setVisibility(View.GONE);

            View directionsButton = enabledLayout.findViewById(R.id.directionsButton);
            // The location text is the store name above its formatted distance, with dots turned
            // into commas and lowercased, so a distance text of 1.2 KM reads 1,2 km.
            if (store != null) {
                ((TextView) enabledLayout.findViewById(R.id.location)).setText(String.format("%s\n%s", store.getName(), store.getFormattedDistance().replace(".", ",").toLowerCase()));
                ((TextView) directionsButton.findViewById(R.id.buttonTitle)).setText(R.string.directions);

                directionsButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onDirectionsClick(store);
                    }
                });
            } else {
                ((TextView) enabledLayout.findViewById(R.id.location)).setText(R.string.calculating);
                ((TextView) directionsButton.findViewById(R.id.buttonTitle)).setText(R.string.directions);

                // With no store yet, a tap reports the calculating state instead of requesting
                // directions.
                directionsButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onCalculatingClick();
                    }
                });
            }
        } else {
            enabledLayout.setVisibility(View.GONE);
            disabledLayout.setVisibility(View.VISIBLE);

            // Each layout has its own directionsButton, so the lookup is made inside the visible
            // layout.
            View directionsButton = disabledLayout.findViewById(R.id.directionsButton);
            ((TextView) directionsButton.findViewById(R.id.buttonTitle)).setText(R.string.enable_geo_button);

            directionsButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEnableClick();
                }
            });
        }
    }
}
