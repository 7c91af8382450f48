package com.gartetra.consumeraswatson.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.gartetra.consumeraswatson.model.WishList;

import app.module.consumer.LayoutIds;
import app.resids.StringIds;
import app.module.consumer.StringIds2;
import app.module.consumer.ViewIds;
import app.presenter.CartPresenter;
import app.util.DialogUtils;
import app.util.ErrorMessages;

import j.b.n_2;
import j.b.c0.h_2;
import j.b.c0.l_2;
import j.b.d0.i0;
import j.b.d0.k_2;

import q.t;

import java.util.List;

/**
 * Lets the user add the product named by the PRODUCT_CODE extra to one of their wish lists, or
 * create a new list first and then add it there.
 */
public class WishListActivity extends AppCompatActivity implements CartPresenter.WishListListener {
    private CartPresenter presenter;
    private List<WishList<WishList.Entry>> wishLists;
    private Spinner wishListSpinner;
    private View newWishListContainer;
    private EditText newWishListName;
    private ProgressBar newWishListProgress;
    private ProgressBar progressBar;
    private Button submitButton;
    private boolean creatingNewWishList;
    private String productCode;

    /**
     * Adds one more unit of the product to the named list. If the product is already in it, the
     * new desired quantity is the current one plus one (desired 2 becomes 3); otherwise it is 1.
     */
    private void addProductToWishList(String wishListName) {
        n_2 wishList = i0.a(wishLists)
                .a((l_2<WishList>) list -> wishListName.equals(list.getName()))
                .d();
        n_2 entry;
        int qty;
        // current desired quantity of this product in the chosen list, 0 if it is not there yet
        if (wishList.c() && (entry = i0.a(((WishList) wishList.b()).getEntries())
                .a((l_2<WishList.Entry>) this::matchesProductCode)
                .d()).c()) {
            qty = ((WishList.Entry) entry.b()).getDesired();
        } else {
            qty = 0;
        }

        // The presenter receives the absolute desired quantity, not an increment, so the current
        // quantity must be read before this call.
        presenter.addToWishList(wishListName, productCode, qty + 1);
    }

    /**
     * Inputs are disabled until onWishListCreated answers, so a second tap cannot send a second
     * create request. The name is trimmed before it is sent.
     */
    private void createWishList() {
        newWishListProgress.setVisibility(View.VISIBLE);

        newWishListName.setEnabled(false);
        submitButton.setEnabled(false);
        newWishListProgress.setVisibility(View.VISIBLE);

        String wishListName = String.valueOf(newWishListName.getText()).trim();
        presenter.createWishList(wishListName, null);
    }

    /**
     * Expects every entry to have a base product with a non-null code; the comparison runs entry
     * code first, so a null productCode only gives false.
     */
    private boolean matchesProductCode(WishList.Entry entry) {
        return entry.getBaseProduct().getCode().equals(productCode);
    }

    private void onCancelClicked(View view) {
        finish();
    }

    /**
     * Which branch runs depends on the spinner selection, tracked in creatingNewWishList by the
     * item-selected listener.
     */
    private void onSubmitClicked(View view) {
        if (creatingNewWishList) {
            createWishList();
        } else {
            addProductToWishList((String) wishListSpinner.getSelectedItem());
        }
    }

    /**
     * Reports the result of addToWishList. On success the dialog's action closes the activity; on
     * failure the activity stays open with the error.
     */
    @Override
    public void onWishListEntryAdded(boolean success, t response, int qty) {
        if (success) {
            DialogUtils.showThemedDialogWithAction(this,
                    getString(StringIds.addedToWishListTitle),
                    getString(StringIds.addedToWishListMessage),
                    this::finish,
                    StringIds2.appNameId);
        } else {
            ErrorMessages.showErrorDialog(this, response, StringIds2.appNameId);
        }
    }

    /**
     * After a successful create, the product is added to the new list using the name still in the
     * field. This name is not trimmed, unlike the one sent in createWishList, so it matches the
     * created list only when the text had no outer spaces.
     */
    @Override
    public void onWishListCreated(boolean success, t response) {
        if (success) {
            addProductToWishList(String.valueOf(newWishListName.getText()));
        } else {
            // On failure the inputs are re-enabled so the user can edit the name and retry.
            submitButton.setEnabled(true);
            newWishListName.setEnabled(true);
            ErrorMessages.showErrorDialog(this, response, StringIds2.appNameId);
        }
    }

//  ==================================// Activity lifecycle //==================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityWishList);
        productCode = getIntent().getStringExtra("PRODUCT_CODE");

        CartPresenter cartPresenter = new CartPresenter(this);
        cartPresenter.setWishListListener(this);
        presenter = cartPresenter;

        findViewById(ViewIds.closeButton).setOnClickListener(this::onCancelClicked);
        wishListSpinner = (Spinner) findViewById(ViewIds.wishListSpinner);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        newWishListContainer = findViewById(ViewIds.formContainer);
        newWishListName = (EditText) findViewById(ViewIds.newWishListName);
        newWishListProgress = (ProgressBar) findViewById(ViewIds.newWishListProgress);
        submitButton = (Button) findViewById(ViewIds.submitButton);
        submitButton.setOnClickListener(this::onSubmitClicked);

        // The form stays hidden until the lists arrive in onWishListsLoaded, which shows it and
        // hides the loading progress.
        newWishListContainer.setVisibility(View.GONE);
        newWishListName.setVisibility(View.GONE);

        presenter.loadWishLists();

        newWishListProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    /**
     * Fills the spinner with the loaded list names plus a final "new wish list" option. Any null
     * or unsuccessful response triggers another load, with no limit on retries.
     */
    @Override
    public void onWishListsLoaded(t<?> response, List<? extends WishList<WishList.Entry>> wishListEntries) {
        if (response != null && response.e()) {
            wishLists = (List<WishList<WishList.Entry>>) (List) wishListEntries;
            List<String> wishListNames = (List<String>) i0.a(wishListEntries)
                    .c((h_2<WishList, String>) WishList::getName)
                    .e(k_2.b());
            // the last entry lets the user create a new wish list
            wishListNames.add(getString(StringIds.newWishListOption));

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, LayoutIds.spinnerItem, wishListNames);
            adapter.setDropDownViewResource(LayoutIds.spinnerItem);
            wishListSpinner.setAdapter(adapter);

            wishListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only the last position, the appended option, switches to creation mode. With
                    // no lists loaded it is position 0 and is selected at once.
                    creatingNewWishList = position == wishListNames.size() - 1;

                    if (creatingNewWishList) {
                        newWishListName.setVisibility(View.VISIBLE);
                        newWishListName.requestFocus();
                    } else {
                        newWishListName.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            newWishListContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            presenter.loadWishLists();
        }
    }
}
