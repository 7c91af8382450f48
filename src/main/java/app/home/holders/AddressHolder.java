/*
 * Shows an Address as one capitalized line in a clickable list row, and hides the address view
 * when the street address is empty. Any missing part becomes an empty string, so the separators
 * stay in place.
 */
package app.home.holders;

import android.view.View;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.Address;

public final class AddressHolder extends ClickableHolder {
    public AddressHolder(View itemView) {
        super(itemView);
    }

    public final void bind(Address address) {
        TextView addressView = (TextView) this.itemView.findViewById(R.id.address);
        // The whole line is hidden when the street is empty, even if the city or postal code is
        // set.
        if (address.getStreetAddress().length() == 0) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            String textContent2 = address.getLine1();
            if (textContent2 == null) {
                textContent2 = "";
            }
            builder.append(textContent2).append(' ');
            textContent2 = address.getLine2();
            if (textContent2 == null) {
                textContent2 = "";
            }
            builder.append(textContent2).append(", ");
            String textContent3 = address.getPostalCode();
            if (textContent3 == null) {
                textContent3 = "";
            }
            builder.append(textContent3).append(", ");
            textContent3 = address.getCity();
            if (textContent3 == null) {
                textContent3 = "";
            }
            builder.append(textContent3);
            // capitalizeFully lowercases everything and then capitalizes each space-separated
            // word, so the example shows "12 Main St , 75001, Paris".
            addressView.setText(org.apache.commons.lang3.text.WordUtils.capitalizeFully(builder.toString()));
        }
    }

}
