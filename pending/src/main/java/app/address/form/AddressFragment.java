package app.address.form;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.w;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.Address;

import app.main.ui.ViewIds;
import app.ui.fragment.ToolbarFragment;
import app.util.ScreenName;

import java.io.Serializable;

import k.b0.d.g_2;
import k.b0.d.j_2;
import k.v;

public final class AddressFragment extends ToolbarFragment {
    public static final Companion Companion = new Companion(null);
    private AddressFormFragment listener;

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        /**
         * The bundle keys must match the ones read in onViewCreated. The address may be null; a
         * null address makes the type tabs visible.
         */
        public final Fragment newInstance(Address address, String title, boolean canBeDeleted, boolean isContact) {
            j_2.f(title, "title");
            Fragment addressFragment = new AddressFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ARG_ADDRESS", address);
            bundle.putBoolean("ARG_CAN_BE_DELETED", canBeDeleted);
            bundle.putBoolean("ARG_IS_CONTACT", isContact);
            bundle.putString("ARG_TITLE", title);
            v unit = v.a;
            addressFragment.h2(bundle);
            return addressFragment;
        }
    }

    /**
     * The form may be absent (listener null). The tab highlight still changes.
     */
    private static final void onBillingTabClicked(AddressFragment addressFragment, View view) {
        j_2.f(addressFragment, "this$0");
        AddressFormFragment addressFormFragment = addressFragment.listener;
        if (addressFormFragment != null) {
            addressFormFragment.setAddressType(AddressFormFragment.AddressType.BILLING);
        }
        addressFragment.updateTabs(AddressFormFragment.AddressType.BILLING);
    }

    private static final void onShippingTabClicked(AddressFragment addressFragment, View view) {
        j_2.f(addressFragment, "this$0");
        AddressFormFragment addressFormFragment = addressFragment.listener;
        if (addressFormFragment != null) {
            addressFormFragment.setAddressType(AddressFormFragment.AddressType.SHIPPING);
        }
        addressFragment.updateTabs(AddressFormFragment.AddressType.SHIPPING);
    }

    // Highlights the selected tab and resets the other one
    private final void updateTabs(AddressFormFragment.AddressType addressType) {
        TextView textView = null;
        switch (addressType) {
            case BILLING: {
                View root = w0();
                // Needs a non-null w0() and a billingTab view. Otherwise tab is null and the call
                // below throws NullPointerException.
                TextView tab = (TextView) (root == null ? null : root.findViewById(ViewIds.billingTab));
                Context context = S();
                j_2.d(context);
                tab.setBackground(ContextCompat.getDrawable(context, (int) R.drawable.address_left_corners_selected));
                root = w0();
                tab = (TextView) (root == null ? null : root.findViewById(ViewIds.billingTab));
                context = S();
                j_2.d(context);
                tab.setTextColor(ContextCompat.getColor(context, R.color.backgroundWhite));
                root = w0();
                tab = (TextView) (root == null ? null : root.findViewById(ViewIds.shippingTab));
                context = S();
                j_2.d(context);
                tab.setBackground(ContextCompat.getDrawable(context, (int) R.drawable.address_right_corners_unselected));
                root = w0();
                if (root != null) {
                    textView = root.findViewById(ViewIds.shippingTab);
                }
                tab = textView;
                context = S();
                j_2.d(context);
                tab.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                break;
            }
            case SHIPPING: {
                View root = w0();
                // Needs a non-null w0() and a shippingTab view. Otherwise tab is null and the call
                // below throws NullPointerException.
                TextView tab = (TextView) (root == null ? null : root.findViewById(ViewIds.shippingTab));
                Context context = S();
                j_2.d(context);
                tab.setBackground(ContextCompat.getDrawable(context, (int) R.drawable.address_right_corners_selected));
                root = w0();
                tab = (TextView) (root == null ? null : root.findViewById(ViewIds.shippingTab));
                context = S();
                j_2.d(context);
                tab.setTextColor(ContextCompat.getColor(context, R.color.backgroundWhite));
                root = w0();
                tab = (TextView) (root == null ? null : root.findViewById(ViewIds.billingTab));
                context = S();
                j_2.d(context);
                tab.setBackground(ContextCompat.getDrawable(context, (int) R.drawable.address_left_corners_unselected));
                root = w0();
                if (root != null) {
                    textView = root.findViewById(ViewIds.billingTab);
                }
                tab = textView;
                context = S();
                j_2.d(context);
                tab.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        j_2.f(layoutInflater, "inflater");
        return layoutInflater.inflate((int) R.layout.address_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        View tabsView;
        j_2.f(view, "view");
        super.onViewCreated(view, bundle);
        Bundle addressArguments = Q();
        v unit = null;
        // A value under ARG_ADDRESS that is not an Address is treated as no address.
        Serializable serializable = addressArguments == null ? null : addressArguments.getSerializable("ARG_ADDRESS");
        if (!(serializable instanceof Address)) {
            serializable = null;
        }
        Address address = (Address) serializable;
        Bundle titleArguments = Q();
        String title = titleArguments == null ? null : titleArguments.getString("ARG_TITLE");
        Bundle deleteArguments = Q();
        // When the bundle exists, canBeDeleted is never null because getBoolean defaults to false.
        // So the form below is built only when the bundle and a title are both present.
        Boolean canBeDeleted = deleteArguments == null ? null : Boolean.valueOf(deleteArguments.getBoolean("ARG_CAN_BE_DELETED"));
        Bundle contactArguments = Q();
        boolean isContact = contactArguments == null ? false : contactArguments.getBoolean("ARG_IS_CONTACT");
        if (!(title == null || canBeDeleted == null)) {
            // listener is assigned only here. If this branch is skipped, the tab handlers only
            // restyle the tabs.
            this.listener = AddressFormFragment.factory.newInstance(address, title, canBeDeleted.booleanValue(), isContact);
            w transaction = R().l();
            AddressFormFragment addressFormFragment = this.listener;
            j_2.d(addressFormFragment);
            transaction.p((int) R.id.fragmentContainer, addressFormFragment);
            transaction.h();
        }
        View billingRoot = w0();
        View billingTab = billingRoot == null ? null : billingRoot.findViewById(ViewIds.billingTab);
        AddressFragment fragment = this;
        ((TextView) billingTab).setOnClickListener(clicked -> onBillingTabClicked(fragment, clicked));
        View shippingRoot = w0();
        ((TextView) (shippingRoot == null ? null : shippingRoot.findViewById(ViewIds.shippingTab))).setOnClickListener(clicked -> onShippingTabClicked(fragment, clicked));
        // With an existing address the type tabs are hidden (8 is GONE) and the form uses the
        // DEFAULT type.
        if (address != null) {
            View hiddenTabsRoot = w0();
            ((LinearLayout) (hiddenTabsRoot == null ? null : hiddenTabsRoot.findViewById(ViewIds.addressTypeTabs))).setVisibility(8);
            AddressFormFragment addressFormFragment = this.listener;
            if (addressFormFragment != null) {
                addressFormFragment.setAddressType(AddressFormFragment.AddressType.DEFAULT);
                // unit marks that the DEFAULT type was applied. It stays null when there is no
                // address or no form.
                unit = v.a;
            }
        }
        // Tabs are made visible (0 is VISIBLE) when unit is null. With an address but no form,
        // they are hidden above and then shown again here.
        if (unit == null) {
            View shownTabsRoot = w0();
            if (shownTabsRoot == null) {
                tabsView = null;
            } else {
                tabsView = shownTabsRoot.findViewById(ViewIds.addressTypeTabs);
            }
            ((LinearLayout) tabsView).setVisibility(0);
        }
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.Addresses;
    }
}
