/*
 * Lets the user add one product, identified by the "PRODUCT_CODE" intent extra, to an existing
 * wish list or to one created here. onCreate binds the views and asks the CartPresenter to load
 * the lists. onWishListsLoaded then fills the spinner with the list names plus a final create
 * option, and records whether that option is selected. Submit either adds the product at once or
 * first creates the list and adds the product in onWishListCreated. Every add sends the product's
 * current desired quantity plus one, and onWishListEntryAdded closes the screen on success or
 * re-enables the form and shows an error.
 */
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

import com.fendenia.marionnaudfrance.R;
import app.presenter.CartPresenter;
import app.util.DialogUtils;
import app.util.ErrorMessages;

import java8.util.Optional;
import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.StreamSupport;
import java8.util.stream.Collectors;

import retrofit2.Response;

import java.util.List;

public class WishListActivity extends AppCompatActivity implements CartPresenter.WishListListener {
    private CartPresenter presenter;
    /**
     * Set only by a successful onWishListsLoaded; addProductToWishList searches it to read the
     * quantity already in a list.
     */
    private List<WishList<WishList.Entry>> wishLists;
    private Spinner wishListSpinner;
    private View newWishListContainer;
    private EditText newWishListName;
    private ProgressBar newWishListProgress;
    private ProgressBar progressBar;
    private Button submitButton;
    /**
     * True while the spinner's last item, the create option, is selected; onSubmitClicked uses it
     * to choose between creating and adding.
     */
    private boolean creatingNewWishList;
    private String productCode;

    /**
     * Finds the first list whose name equals wishListName, then the first entry in it for
     * productCode, and sends that entry's desired quantity plus one. For example, an entry with
     * desired 2 sends 3. A name missing from wishLists, or a list without the product, sends 1.
     */
    private void addProductToWishList(String wishListName) {
        Optional wishList = StreamSupport.stream(wishLists)
                .filter((Predicate<WishList>) list -> wishListName.equals(list.getName()))
                .findFirst();
        Optional entry;
        int qty;
        // current desired quantity of this product in the chosen list, 0 if it is not there yet
        if (wishList.isPresent() && (entry = StreamSupport.stream(((WishList) wishList.get()).getEntries())
                .filter((Predicate<WishList.Entry>) this::matchesProductCode)
                .findFirst()).isPresent()) {
            qty = ((WishList.Entry) entry.get()).getDesired();
        } else {
            qty = 0;
        }

        // The presenter reports the result through onWishListEntryAdded.
        presenter.addToWishList(wishListName, productCode, qty + 1);
    }

    /**
     * Disables the name field and submit so the request cannot be sent twice while it runs, then
     * sends the trimmed name; the result comes back in onWishListCreated.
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
     * Entries match by their base product's code, so two entries for the same base product both
     * match and only the first is used.
     */
    private boolean matchesProductCode(WishList.Entry entry) {
        return entry.getBaseProduct().getCode().equals(productCode);
    }

    private void onCancelClicked(View view) {
        finish();
    }

    /**
     * creatingNewWishList is kept current by the spinner listener; otherwise the selected spinner
     * item is one of the list name strings.
     */
    private void onSubmitClicked(View view) {
        if (creatingNewWishList) {
            createWishList();
        } else {
            addProductToWishList((String) wishListSpinner.getSelectedItem());
        }
    }

    /**
     * On success the dialog's action finishes the activity; on failure the form state set by
     * createWishList is undone so the user can submit again.
     */
    @Override
    public void onWishListEntryAdded(boolean success, Response response, int qty) {
        if (success) {
            DialogUtils.showThemedDialogWithAction(this,
                    getString(R.string.addedToWishListTitle),
                    getString(R.string.addedToWishListMessage),
                    this::finish,
                    R.string.app_name);
        } else {
            newWishListProgress.setVisibility(View.GONE);
            submitButton.setEnabled(true);
            newWishListName.setEnabled(true);
            ErrorMessages.showErrorDialog(this, response, R.string.app_name);
        }
    }

    /**
     * After a successful create, the product is added to the new list using the name still in the
     * field. This name is trimmed, like the one sent in createWishList, so it matches the created
     * list.
     */
    @Override
    public void onWishListCreated(boolean success, Response response) {
        if (success) {
            addProductToWishList(String.valueOf(newWishListName.getText()).trim());
        } else {
            newWishListProgress.setVisibility(View.GONE);
            submitButton.setEnabled(true);
            newWishListName.setEnabled(true);
            ErrorMessages.showErrorDialog(this, response, R.string.app_name);
        }
    }

//  ==================================// Activity lifecycle //==================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list);
        // Null when the extra is absent; the code stays as read for the whole life of the
        // activity.
        productCode = getIntent().getStringExtra("PRODUCT_CODE");

        // The listener is registered before loadWishLists so the load result reaches
        // onWishListsLoaded.
        CartPresenter cartPresenter = new CartPresenter(this);
        cartPresenter.setWishListListener(this);
        presenter = cartPresenter;

        findViewById(R.id.closeButton).setOnClickListener(this::onCancelClicked);
        wishListSpinner = (Spinner) findViewById(R.id.wishListSpinner);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        newWishListContainer = findViewById(R.id.formContainer);
        newWishListName = (EditText) findViewById(R.id.newWishListName);
        newWishListProgress = (ProgressBar) findViewById(R.id.newWishListProgress);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this::onSubmitClicked);

        // The form stays hidden until onWishListsLoaded succeeds, and the name field until the
        // create option is selected.
        newWishListContainer.setVisibility(View.GONE);
        newWishListName.setVisibility(View.GONE);

        presenter.loadWishLists();

        newWishListProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the superclass teardown, so no further callbacks are
        // expected after this point.
        presenter.destroy();
        super.onDestroy();
    }

    /**
     * Fills the spinner with the loaded list names plus a final "new wish list" option. Any null
     * or unsuccessful response hides the loading progress and shows an error.
     */
    @Override
    public void onWishListsLoaded(Response<?> response, List<? extends WishList<WishList.Entry>> wishListEntries) {
        if (response != null && response.isSuccessful()) {
            // The raw cast only changes the static type; the field refers to the same list the
            // presenter passed in.
            wishLists = (List<WishList<WishList.Entry>>) (List) wishListEntries;
            // Names keep the order of wishLists, so spinner positions 0 to n-1 are lists and
            // position n is the create option.
            List<String> wishListNames = (List<String>) StreamSupport.stream(wishListEntries)
                    .map((Function<WishList, String>) WishList::getName)
                    .collect(Collectors.toList());
            // the last entry lets the user create a new wish list
            wishListNames.add(getString(R.string.newWishListOption));

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, wishListNames);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            wishListSpinner.setAdapter(adapter);

            wishListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Example: with three lists the names hold four items and position 3 turns
                    // creating on; with no lists, position 0 is the create option.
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

            // The form is shown only once the spinner has an adapter and a listener.
            newWishListContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            ErrorMessages.showErrorDialog(this, response, R.string.app_name);
        }
    }
}
