/*
 * Hosts an address form under a pair of Billing/Shipping tabs. newInstance packs the address,
 * title and two flags into the fragment arguments. onViewCreated reads them back, builds an
 * AddressFormFragment as a child fragment and wires the two tabs. A tab click passes the chosen
 * AddressType to that child form and restyles both tabs through updateTabs. The child form is kept
 * in listener, which every tab handler reads, so the tabs only change the form's type once
 * onViewCreated has created it.
 */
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
import androidx.fragment.app.FragmentTransaction;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.Address;

import app.ui.fragment.ToolbarFragment;
import app.util.ScreenName;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class AddressFragment extends ToolbarFragment {
    public static final Companion Companion = new Companion(null);
    /**
     * The child form placed in fragmentContainer. It is null until onViewCreated runs, and stays
     * null when the arguments lack a title, so every tab handler checks it before use.
     */
    private AddressFormFragment listener;

    /**
     * Delegates to Companion.newInstance; callers get a fragment whose only setup is its arguments
     * bundle.
     */
    public static final Fragment newInstance(Address address, String title, boolean canBeDeleted, boolean isContact) {
        return Companion.newInstance(address, title, canBeDeleted, isContact);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * title must be non-null or checkNotNullParameter throws; address may be null, meaning a
         * new address. The four keys stored here are the ones onViewCreated reads back.
         */
        public final Fragment newInstance(Address address, String title, boolean canBeDeleted, boolean isContact) {
            Intrinsics.checkNotNullParameter(title, "title");
            Fragment addressFragment = new AddressFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ARG_ADDRESS", address);
            bundle.putBoolean("ARG_CAN_BE_DELETED", canBeDeleted);
            bundle.putBoolean("ARG_IS_CONTACT", isContact);
            bundle.putString("ARG_TITLE", title);
            Unit unit = Unit.INSTANCE;
            addressFragment.setArguments(bundle);
            return addressFragment;
        }
    }

    /**
     * Sets the type on the form first and then restyles the tabs; with no form only the tab
     * styling changes.
     */
    private static final void onBillingTabClicked(AddressFragment addressFragment, View view) {
        Intrinsics.checkNotNullParameter(addressFragment, "this$0");
        AddressFormFragment addressFormFragment = addressFragment.listener;
        if (addressFormFragment != null) {
            addressFormFragment.setAddressType(AddressFormFragment.AddressType.BILLING);
        }
        addressFragment.updateTabs(AddressFormFragment.AddressType.BILLING);
    }

    /**
     * Mirror of onBillingTabClicked for the shipping tab.
     */
    private static final void onShippingTabClicked(AddressFragment addressFragment, View view) {
        Intrinsics.checkNotNullParameter(addressFragment, "this$0");
        AddressFormFragment addressFormFragment = addressFragment.listener;
        if (addressFormFragment != null) {
            addressFormFragment.setAddressType(AddressFormFragment.AddressType.SHIPPING);
        }
        addressFragment.updateTabs(AddressFormFragment.AddressType.SHIPPING);
    }

    // Highlights the selected tab and resets the other one
    private final void updateTabs(AddressFormFragment.AddressType addressType) {
        // Example for BILLING: billingTab gets the left-corners selected drawable and
        // backgroundWhite text, and shippingTab gets the right-corners unselected drawable and
        // colorPrimary text. SHIPPING swaps the roles. textView only feeds the last lookup in each
        // branch.
        TextView textView = null;
        switch (addressType) {
            case BILLING: {
                View root = getView();
                // Needs a non-null getView() and a billingTab view. Otherwise tab is null and the call
                // below throws NullPointerException.
                TextView tab = (TextView) (root == null ? null : root.findViewById(R.id.billingTab));
                Context context = getContext();
                // Throws if the fragment is no longer attached, so this must only run while the
                // fragment has a context.
                Intrinsics.checkNotNull(context);
                tab.setBackground(ContextCompat.getDrawable(context, R.drawable.address_left_corners_selected));
                root = getView();
                tab = (TextView) (root == null ? null : root.findViewById(R.id.billingTab));
                context = getContext();
                Intrinsics.checkNotNull(context);
                tab.setTextColor(ContextCompat.getColor(context, R.color.backgroundWhite));
                root = getView();
                tab = (TextView) (root == null ? null : root.findViewById(R.id.shippingTab));
                context = getContext();
                Intrinsics.checkNotNull(context);
                tab.setBackground(ContextCompat.getDrawable(context, R.drawable.address_right_corners_unselected));
                root = getView();
                if (root != null) {
                    textView = root.findViewById(R.id.shippingTab);
                }
                tab = textView;
                context = getContext();
                Intrinsics.checkNotNull(context);
                tab.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                break;
            }
            case SHIPPING: {
                View root = getView();
                // Needs a non-null getView() and a shippingTab view. Otherwise tab is null and the call
                // below throws NullPointerException.
                TextView tab = (TextView) (root == null ? null : root.findViewById(R.id.shippingTab));
                Context context = getContext();
                Intrinsics.checkNotNull(context);
                tab.setBackground(ContextCompat.getDrawable(context, R.drawable.address_right_corners_selected));
                root = getView();
                tab = (TextView) (root == null ? null : root.findViewById(R.id.shippingTab));
                context = getContext();
                Intrinsics.checkNotNull(context);
                tab.setTextColor(ContextCompat.getColor(context, R.color.backgroundWhite));
                root = getView();
                tab = (TextView) (root == null ? null : root.findViewById(R.id.billingTab));
                context = getContext();
                Intrinsics.checkNotNull(context);
                tab.setBackground(ContextCompat.getDrawable(context, R.drawable.address_left_corners_unselected));
                root = getView();
                if (root != null) {
                    textView = root.findViewById(R.id.billingTab);
                }
                tab = textView;
                context = getContext();
                Intrinsics.checkNotNull(context);
                tab.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                break;
            }
            // DEFAULT and any other type leave both tabs as they are.
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Passes false so the inflated view is not added to viewGroup here; the fragment manager
        // adds the returned view itself.
        return layoutInflater.inflate(R.layout.address_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        View tabsView;
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Each argument is read with its own null check. With no arguments bundle, address, title
        // and canBeDeleted are null and isContact is false.
        Bundle addressArguments = getArguments();
        // Used as a flag: set only when an address exists and a form was created, and read below
        // to decide whether the tabs are shown.
        Unit unit = null;
        Serializable serializable = addressArguments == null ? null : addressArguments.getSerializable("ARG_ADDRESS");
        // A stored value that is not an Address is treated as no address, so the form opens empty.
        if (!(serializable instanceof Address)) {
            serializable = null;
        }
        Address address = (Address) serializable;
        Bundle titleArguments = getArguments();
        String title = titleArguments == null ? null : titleArguments.getString("ARG_TITLE");
        Bundle deleteArguments = getArguments();
        // canBeDeleted is null only when the whole bundle is missing; a missing key inside a
        // bundle yields false.
        Boolean canBeDeleted = deleteArguments == null ? null : Boolean.valueOf(deleteArguments.getBoolean("ARG_CAN_BE_DELETED"));
        Bundle contactArguments = getArguments();
        boolean isContact = contactArguments == null ? false : contactArguments.getBoolean("ARG_IS_CONTACT");
        // The form is created only when both a title and the delete flag are present; otherwise
        // listener stays null and fragmentContainer keeps whatever the layout holds.
        if (!(title == null || canBeDeleted == null)) {
            this.listener = AddressFormFragment.Factory.create(address, title, canBeDeleted.booleanValue(), isContact);
            // The child fragment manager ties the form to this fragment's lifecycle. replace swaps
            // out any fragment already in fragmentContainer, so the form is not stacked twice when
            // the view is created again.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            AddressFormFragment addressFormFragment = this.listener;
            Intrinsics.checkNotNull(addressFormFragment);
            transaction.replace(R.id.fragmentContainer, addressFormFragment);
            transaction.commit();
        }
        View billingRoot = getView();
        View billingTab = billingRoot == null ? null : billingRoot.findViewById(R.id.billingTab);
        // The lambdas call the static handlers with this instance, and the handlers reach listener
        // through it.
        AddressFragment fragment = this;
        ((TextView) billingTab).setOnClickListener(clicked -> onBillingTabClicked(fragment, clicked));
        View shippingRoot = getView();
        ((TextView) (shippingRoot == null ? null : shippingRoot.findViewById(R.id.shippingTab))).setOnClickListener(clicked -> onShippingTabClicked(fragment, clicked));
        // With an existing address the type tabs are hidden and the form uses the DEFAULT type.
        if (address != null) {
            View hiddenTabsRoot = getView();
            ((LinearLayout) (hiddenTabsRoot == null ? null : hiddenTabsRoot.findViewById(R.id.addressTypeTabs))).setVisibility(View.GONE);
            AddressFormFragment addressFormFragment = this.listener;
            if (addressFormFragment != null) {
                addressFormFragment.setAddressType(AddressFormFragment.AddressType.DEFAULT);
                unit = Unit.INSTANCE;
            }
        }
        // Tabs are made visible when unit is null. With an address but no form, they are hidden
        // above and then shown again here.
        if (unit == null) {
            // No tab is restyled here, so both tabs keep the look the layout gives them until the
            // first click.
            View shownTabsRoot = getView();
            if (shownTabsRoot == null) {
                tabsView = null;
            } else {
                tabsView = shownTabsRoot.findViewById(R.id.addressTypeTabs);
            }
            ((LinearLayout) tabsView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        // Screen name reported for analytics.
        return ScreenName.Addresses;
    }
}
