/*
 * Row holder for a store list entry. It looks up the name, address, opening, special-opening,
 * distance and rendezVous views once in the constructor and exposes them through getters, so
 * binding code can fill them without looking them up again. Click handling comes from
 * ClickableHolder.
 */
package app.navigation.menu;

import android.view.View;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.ui.widget.BoldTextView;

import app.home.holders.ClickableHolder;

public final class StoreViewHolder extends ClickableHolder {
    private final TextView nameView;

    private final TextView addressView;

    private final TextView openingView;

    private final TextView specialOpeningView;

    private final TextView distanceView;

    /**
     * Typed as BoldTextView, so the view with the rendezVous id must be that class or the cast in
     * the constructor fails.
     */
    private final BoldTextView rendezVousView;

    public final TextView getAddressView() {
        return this.addressView;
    }

    public final TextView getDistanceView() {
        return this.distanceView;
    }

    public final TextView getNameView() {
        return this.nameView;
    }

    public final TextView getOpeningView() {
        return this.openingView;
    }

    public final BoldTextView getRendezVousView() {
        return this.rendezVousView;
    }

    public final TextView getSpecialOpeningView() {
        return this.specialOpeningView;
    }

    public StoreViewHolder(View itemView) {
        super(itemView);
        this.nameView = (TextView)itemView.findViewById(R.id.name);
        this.addressView = (TextView)itemView.findViewById(R.id.address);
        this.openingView = (TextView)itemView.findViewById(R.id.opening);
        this.specialOpeningView = (TextView)itemView.findViewById(R.id.special_opening);
        this.distanceView = (TextView)itemView.findViewById(R.id.distance);
        this.rendezVousView = (BoldTextView)itemView.findViewById(R.id.rendezVous);
    }
}
