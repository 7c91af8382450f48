/*
 * Shows all reviews of one product as a paged list, loading ten at a time as the user scrolls, and
 * lets the user change the sort order, write a review, and vote on or report reviews. The product
 * comes in the fragment arguments and is read in onCreate. onViewCreated then builds the adapter
 * and its ReviewActionListener and loads the first page, and the scroll listener asks for the
 * pages after it. The progress bar's visibility is the in-flight marker: loadReviews starts a
 * request only while the bar is GONE, and the callbacks here and in the vote and report callbacks
 * hide it again. Actions that need a signed-in customer are parked in pending fields and replayed
 * by onResume once one exists.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.ui.activity.SelverelActivity;
import com.fendenia.marionnaudfrance.utils.UriRouter;
import com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.Product;

import app.network.ApiController;
import app.ui.adapter.ReviewAdapter;
import app.util.ScreenName;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ShowAllReviewsFragment extends ToolbarFragment {
    /**
     * Holds the static helpers; the static newInstance below only forwards to it.
     */
    public static final Companion Companion = new Companion(null);

    public static Fragment newInstance(Product product) {
        return Companion.newInstance(product);
    }
    /**
     * Maps sort menu item ids to the sort value sent with each page request; it is filled in the
     * static block at the end of the class.
     */
    private static final Map<Integer, String> SORT_OPTIONS;
    /**
     * Set in onViewCreated and read through getAdapter, which throws while it is still unset.
     */
    public ReviewAdapter adapter;
    /**
     * Set when a write-review tap found no signed-in customer; onResume repeats the tap once a
     * customer exists.
     */
    private boolean pendingReviewClick;

    /**
     * Review whose upvote waits for login; onVote keeps at most one of this and pendingDownvote
     * non-null.
     */
    private com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse.Review pendingUpvote = null;

    private com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse.Review pendingDownvote = null;

    /**
     * Review whose report waits for login, replayed by onResume.
     */
    private com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse.Review pendingReport;
    /**
     * Read from the arguments in onCreate; getProduct throws if it was never set.
     */
    public Product product;
    /**
     * Set in onCreateOptionsMenu; until then updateSortMenu does nothing.
     */
    private MenuItem sortMenuItem;
    /**
     * The same ReviewActionListener the adapter uses, kept so onResume can replay pending actions
     * through it.
     */
    private ReviewAdapter.OnReviewActionListener reportReviewListener;
    public static final class Companion {
        private Companion() {}
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
        /**
         * Stores the product under "product_key", the key onCreate reads back; the cast to
         * Serializable fails for a product that does not implement it.
         */
        public final Fragment newInstance(Product product) {
            Intrinsics.checkNotNullParameter(product, "product");
            Bundle bundle = new Bundle();
            bundle.putSerializable("product_key", (Serializable) product);

            ShowAllReviewsFragment showAllReviewsFragment = new ShowAllReviewsFragment();
            showAllReviewsFragment.setArguments(bundle);
            return showAllReviewsFragment;
        }

        /**
         * Opens the web form for writing a review of the product, prefilled with product and
         * customer data. A null activity does nothing. With no signed-in customer the callback
         * receives false and the login dialog opens; the callback is not given true anywhere in
         * this method.
         */
        public final void openWriteReview(Activity activity, final Product product, final Function1<? super Boolean, Unit> booleanCallback) {
            try {
                Intrinsics.checkNotNullParameter(product, "product");
                Intrinsics.checkNotNullParameter(booleanCallback, "callback");
                if (activity != null) {
                    FendeniaApp.Companion companion = FendeniaApp.Companion;
                    ApiController apiClient = companion.controllerFor(activity);
                    if ((apiClient == null ? null : apiClient.getCustomer()) == null) {
                        booleanCallback.invoke(Boolean.FALSE);
                        SelverelActivity.LoginActivityCompanion loginActivityCompanion = SelverelActivity.LoginActivityCompanion;
                        loginActivityCompanion.showLoginDialog(activity);
                        return;
                    }
                    // The form URL and key come from the app config and are placed into the link
                    // as they are, without encoding.
                    String writeReviewUrl = (String) companion.getAppConfig(activity, ConfigKey.WriteReviewURL);
                    String apiKey = (String) companion.getAppConfig(activity, ConfigKey.WriteReviewAPIKey);
                    // Each value is URL-encoded as UTF-8, so a name such as Eau de toilette
                    // becomes Eau+de+toilette. A null or empty value becomes an empty parameter.
                    String encodedName = TextUtils.isEmpty(product.getName()) ? "" : URLEncoder.encode(product.getName(), "UTF-8");
                    String encodedCode = TextUtils.isEmpty(product.getCode()) ? "" : URLEncoder.encode(product.getCode(), "UTF-8");
                    boolean isEmpty = TextUtils.isEmpty(product.getDetailURLString());
                    String encodedImageUrl = "";
                    // Detail and image paths are first resolved to full URLs by AppHelper, then
                    // encoded so that their own ? and & do not split the outer query.
                    String encodedProductUrl = isEmpty ? "" : URLEncoder.encode(AppHelper.resolveWebUrl(activity, product.getDetailURLString()), "UTF-8");
                    if (!TextUtils.isEmpty(product.getProdImageUrl())) {
                        encodedImageUrl = URLEncoder.encode(AppHelper.resolveImageUrl(activity, product.getProdImageUrl()), "UTF-8");
                    }
                    // The EAN stays null, and its parameter empty, when there is no variant
                    // matrix, no matching variant, or a match without an option.
                    Iterable<Product.VariantMatrix> variantMatrix = product.getVariantMatrix();
                    String ean = null;
                    if (variantMatrix != null) {
                        // First variant whose option code is the product code
                        Product.VariantMatrix match = null;
                        Iterator<Product.VariantMatrix> it = variantMatrix.iterator();
                        while (it.hasNext()) {
                            Product.VariantMatrix next = it.next();
                            Product.VariantOption variantOption = next.getVariantOption();
                            // A variant without an option compares as null, so it matches only
                            // when the product code is null too.
                            String code = variantOption == null ? null : variantOption.getCode();
                            String productCode = product.getCode();
                            if (Intrinsics.areEqual(code, productCode)) {
                                match = next;
                                break;
                            }
                        }
                        if (match != null) {
                            Product.VariantOption matchedOption = match.getVariantOption();
                            if (matchedOption != null) {
                                ean = matchedOption.getEan();
                            }
                        }
                    }
                    final String encodedEan = TextUtils.isEmpty(ean) ? "" : URLEncoder.encode(ean, "UTF-8");
                    // The controller and customer are fetched again for the name and email; if
                    // either is missing now, the method returns without opening anything.
                    ApiController apiClient2 = FendeniaApp.controllerFor(activity);
                    if (apiClient2 == null) {
                        return;
                    }
                    Customer customer = apiClient2.getCustomer();
                    if (customer == null) {
                        return;
                    }
                    String encodedFirstName = TextUtils.isEmpty(customer.getFirstName()) ? "" : URLEncoder.encode(customer.getFirstName(), "UTF-8");
                    String encodedLastName = TextUtils.isEmpty(customer.getLastName()) ? "" : URLEncoder.encode(customer.getLastName(), "UTF-8");
                    String encodedEmail = TextUtils.isEmpty(customer.getEmail()) ? "" : URLEncoder.encode(customer.getEmail(), "UTF-8");
                    // The bracketed parameter names are written unencoded. Every value after the
                    // key was encoded above, so a field left empty still appears as, for example,
                    // &products[GTIN_EAN]= with nothing after it.
                    String link = writeReviewUrl + "?idWebsite=" + apiKey + "&email=" + encodedEmail + "&firstname=" + encodedFirstName + "&lastname=" + encodedLastName + "&products[name_product]=" + encodedName + "&products[id_product]=" + encodedCode + "&products[url_product]=" + encodedProductUrl + "&products[url_image_product]=" + encodedImageUrl + "&products[GTIN_EAN]=" + encodedEan;
                    UriRouter.Companion companion2 = UriRouter.Companion;
                    String string = activity.getString(R.string.all_reviews_title);
                    companion2.openUrl(activity, null, link, string, true);
                }
            } catch (Throwable throwable) {
                // The throw keyword is only for the compiler. sneakyThrow itself throws, so its
                // RuntimeException result never exists, and the original throwable, checked or
                // not, reaches the caller unchanged.
                throw sneakyThrow(throwable);
            }
        }

        // Rethrows the checked exceptions of URLEncoder without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }
    /**
     * Throws UninitializedPropertyAccessException before onViewCreated has set the adapter, or
     * when onViewCreated ran without a context. The page, vote and report callbacks all depend on
     * the adapter being set.
     */
    public final ReviewAdapter getAdapter() {
        ReviewAdapter reviewAdapter = this.adapter;
        if (reviewAdapter != null) {
            return reviewAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }
    /**
     * Starts at newest first and changes only through the sort menu. SORT_OPTIONS is filled by the
     * static block before any instance exists, so this lookup always finds its entry.
     */
    private String sortOrder = SORT_OPTIONS.get(Integer.valueOf(R.id.date_desc));
    /**
     * Offset of the next page to request; a successful response sets it past the page it brings.
     */
    private int offset = 0;
    /**
     * The latest page request, kept so that a sort change can cancel it; it is overwritten by each
     * new request.
     */
    private Call<AvisVerifiesReviewsResponse> reviewsCall;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int i, int i2) {
            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
            // Other layout managers never trigger paging. With an empty list the last visible
            // position is -1 (NO_POSITION), so at offset 0 the test below passes too, and
            // loadReviews then does nothing while the first page is still loading.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Asks for the next page once the last loaded row shows, e.g. offset 20 after two
            // pages and position 19 triggers a load from 20; repeated scroll events are held back
            // by the progress bar check in loadReviews.
            if ((layoutManager instanceof LinearLayoutManager)
                    && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= getOffset() - 1) {
                access$loadMoreReviews(ShowAllReviewsFragment.this, getOffset());
            }
            super.onScrolled(recyclerView, i, i2);
        }
    };

    /**
     * Static bridges that let ReviewActionListener and the inner classes reach private members;
     * each one only forwards a call or assigns a field.
     */
    public static final void access$loadMoreReviews(final ShowAllReviewsFragment showAllReviewsFragment, int i) {
        showAllReviewsFragment.loadReviews(i);
    }

    public static final void access$setPendingDownvote(ShowAllReviewsFragment showAllReviewsFragment, com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse.Review review) {
        showAllReviewsFragment.pendingDownvote = review;
    }

    public static final void access$setPendingReport(ShowAllReviewsFragment showAllReviewsFragment, com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse.Review review) {
        showAllReviewsFragment.pendingReport = review;
    }

    public static final void access$setPendingUpvote(ShowAllReviewsFragment showAllReviewsFragment, com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse.Review review) {
        showAllReviewsFragment.pendingUpvote = review;
    }

    public static final void access$setPendingReviewClick(ShowAllReviewsFragment showAllReviewsFragment, boolean z) {
        showAllReviewsFragment.pendingReviewClick = z;
    }

    /**
     * Requests one page of ten reviews starting at index i in the current sort order and appends
     * it to the adapter. It starts only when the view exists and its progress bar is GONE. It then
     * makes the bar VISIBLE, which blocks further calls from the scroll listener until a callback
     * hides the bar again.
     */
    private final void loadReviews(final int i) {
        View rootView = getView();
        boolean z = false;
        if (rootView != null) {
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                z = true;
            }
        }
        if (z) {
            View rootView2 = getView();
            ProgressBar progressBar2;
            if (rootView2 == null) {
                progressBar2 = null;
            } else {
                progressBar2 = (ProgressBar) rootView2.findViewById(R.id.progressBar);
            }
            if (progressBar2 != null) {
                progressBar2.setVisibility(View.VISIBLE);
            }
            // Local callback class; it captures i so that onResponse can move the offset to the
            // end of the page it asked for.
            final class CallbackAnonymousInnerClassLikeExtension implements Callback<AvisVerifiesReviewsResponse> {
                final ShowAllReviewsFragment fragment;

                CallbackAnonymousInnerClassLikeExtension(ShowAllReviewsFragment showAllReviewsFragment) {
                    this.fragment = showAllReviewsFragment;
                }

                @Override
                public void onFailure(Call<AvisVerifiesReviewsResponse> apiCall, Throwable th) {
                    Intrinsics.checkNotNullParameter(apiCall, "call");
                    Intrinsics.checkNotNullParameter(th, "t");
                    // A call cancelled by a sort change returns here, so its late failure cannot
                    // hide the bar that the replacement request has shown; onOptionsItemSelected
                    // handles the bar for the cancelled call.
                    if (apiCall.isCanceled()) {
                        return;
                    }
                    ProgressBar progressBar;
                    View rootView = getView();
                    if (rootView == null) {
                        progressBar = null;
                    } else {
                        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onResponse(Call<AvisVerifiesReviewsResponse> apiCall, Response<AvisVerifiesReviewsResponse> apiResponse) {
                    Intrinsics.checkNotNullParameter(apiCall, "call");
                    Intrinsics.checkNotNullParameter(apiResponse, "response");
                    // A null body, as with an error status, adds nothing but still advances the
                    // offset below.
                    AvisVerifiesReviewsResponse reviewsResponse = apiResponse.body();
                    if (reviewsResponse != null) {
                        this.fragment.getAdapter().addReviews(reviewsResponse);
                    }
                    ProgressBar progressBar;
                    View rootView = getView();
                    if (rootView == null) {
                        progressBar = null;
                    } else {
                        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // The offset moves by the page size whatever the page held, e.g. a request
                    // from 10 sets it to 20. A failure leaves the offset unchanged, so the next
                    // scroll retries the same page.
                    this.fragment.setOffset(i + 10);
                }
            }

            ApiController apiClient = FendeniaApp.controllerFor(getContext());
            if (apiClient == null) {
                return;
            }
            Product product = this.product;
            if (product != null) {
                // The page size 10 here must match the step of 10 in onResponse, or pages would
                // overlap or skip reviews.
                this.reviewsCall = apiClient.getProductReviews(product, false, i, 10, this.sortOrder, new CallbackAnonymousInnerClassLikeExtension(this));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("product");
                throw null;
            }
        }
    }

    /**
     * Handles taps on the write-review button. The callback records a pending click only when
     * openWriteReview reports false, meaning no customer was signed in, so that onResume can
     * repeat the tap after login.
     */
    private static final void onWriteReviewClicked(final ShowAllReviewsFragment showAllReviewsFragment, View view) {
        Intrinsics.checkNotNullParameter(showAllReviewsFragment, "this$0");
        final class AnonymousClass1 extends Lambda implements Function1 {
            AnonymousClass1() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                onResult(((Boolean) obj).booleanValue());
                return Unit.INSTANCE;
            }

            public void onResult(boolean z) {
                if (!z) {
                    access$setPendingReviewClick(showAllReviewsFragment, true);
                }
            }
        }


        Activity activity = showAllReviewsFragment.getActivity();
        Companion.openWriteReview(activity, showAllReviewsFragment.getProduct(), new AnonymousClass1());
    }

    /**
     * Checks the submenu item whose sort value equals the current order, comparing
     * case-sensitively and null-safely, and unchecks the others. It does nothing before the menu
     * exists.
     */
    private final void updateSortMenu() {
        SubMenu subMenu;
        MenuItem menuItem = this.sortMenuItem;
        if (menuItem != null) {
            subMenu = menuItem.getSubMenu();
        } else {
            subMenu = null;
        }
        if (subMenu != null) {
            Iterator<Integer> it = SORT_OPTIONS.keySet().iterator();
            while (it.hasNext()) {
                int intValue = it.next().intValue();
                MenuItem findItem = subMenu.findItem(intValue);
                if (findItem != null) {
                    findItem.setChecked(StringsKt.equals(SORT_OPTIONS.get(Integer.valueOf(intValue)), getSortOrder(), false));
                }
            }
        }
    }

    public final String getSortOrder() {
        return this.sortOrder;
    }

    public final void setAdapter(final ReviewAdapter reviewAdapter) {
        Intrinsics.checkNotNullParameter(reviewAdapter, "<set-?>");
        this.adapter = reviewAdapter;
    }

    public final void setOffset(final int offset) {
        this.offset = offset;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final void setProduct(final Product product) {
        Intrinsics.checkNotNullParameter(product, "<set-?>");
        this.product = product;
    }

    public final Product getProduct() {
        Product product = this.product;
        if (product != null) {
            return product;
        }
        Intrinsics.throwUninitializedPropertyAccessException("product");
        throw null;
    }

    /**
     * Restores the product put there by newInstance. If the argument is missing, product stays
     * unset and getProduct throws later.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("product_key");
            if (serializable != null) {
                setProduct((Product) serializable);
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.all_reviews_title);
        }
        View rootView = getView();
        Toolbar toolbar = null;
        if (rootView != null) {
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        }
        if (toolbar != null) {
            toolbar.setTitle(R.string.all_reviews_title);
        }
        // Without this the framework does not call onCreateOptionsMenu, and the sort menu would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(menuInflater, "inflater");
        menuInflater.inflate(R.menu.menu_reviews, menu);
        // Kept so later sort changes can refresh the check marks; updateSortMenu right away marks
        // the order already in use.
        this.sortMenuItem = menu.findItem(R.id.menu_sort);
        updateSortMenu();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_show_all_reviews, viewGroup, false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        switch (menuItem.getItemId()) {
            case R.id.date_asc:
            case R.id.date_desc:
            case R.id.rating_asc:
            case R.id.rating_desc:
                // Changing sort throws away loaded reviews and restarts from offset 0; the adapter
                // must be cleared and a page still loading cancelled, or pages of both orders
                // would mix.
                this.sortOrder = SORT_OPTIONS.get(Integer.valueOf(menuItem.getItemId()));
                updateSortMenu();
                // The cancelled call's onFailure returns early without hiding the bar, so the bar
                // is hidden here. Otherwise loadReviews(0) below would find it VISIBLE and start
                // nothing.
                if (this.reviewsCall != null) {
                    this.reviewsCall.cancel();
                    hideProgress(requireView().findViewById(R.id.progressBar));
                }
                getAdapter().clearReviews();
                setOffset(0);
                loadReviews(0);
                break;
        }
        // Sort items also go on to the superclass, and its result is returned for every item.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Replays actions parked while logged out, but only once a customer exists. Each pending field
     * is cleared after its replay so that it runs only once. They run in a fixed order:
     * write-review tap, upvote, downvote, report.
     */
    @Override
    public void onResume() {
        Customer customer;
        super.onResume();
        ApiController apiClient = FendeniaApp.controllerFor(getContext());
        if (apiClient == null) {
            customer = null;
        } else {
            customer = apiClient.getCustomer();
        }
        if (customer != null) {
            if (this.pendingReviewClick) {
                // Cleared before the click, so the tap, which now finds a customer, is not
                // repeated on the next resume.
                this.pendingReviewClick = false;
                View rootView = getView();
                ((AppCompatButton) (rootView == null ? null : rootView.findViewById(R.id.writeReviewButton))).performClick();
            }
            ReviewAdapter.OnReviewActionListener onReviewActionListener = null;
            com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse.Review review = this.pendingUpvote;
            if (review != null) {
                if (review != null) {
                    ReviewAdapter.OnReviewActionListener onReviewActionListener2 = this.reportReviewListener;
                    if (onReviewActionListener2 != null) {
                        onReviewActionListener = onReviewActionListener2;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("reportReviewListener");
                        throw null;
                    }
                    // The listener now finds a customer and sends the vote instead of parking it
                    // again.
                    onReviewActionListener.onVote(review, true);
                }
                this.pendingUpvote = null;
            }
            ReviewAdapter.OnReviewActionListener onReviewActionListener3 = null;
            com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse.Review review2 = this.pendingDownvote;
            if (review2 != null) {
                if (review2 != null) {
                    ReviewAdapter.OnReviewActionListener onReviewActionListener4 = this.reportReviewListener;
                    if (onReviewActionListener4 != null) {
                        onReviewActionListener3 = onReviewActionListener4;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("reportReviewListener");
                        throw null;
                    }
                    onReviewActionListener3.onVote(review2, false);
                }
                this.pendingDownvote = null;
            }
            ReviewAdapter.OnReviewActionListener onReviewActionListener5 = null;
            com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse.Review review3 = this.pendingReport;
            if (review3 != null) {
                if (review3 != null) {
                    ReviewAdapter.OnReviewActionListener onReviewActionListener6 = this.reportReviewListener;
                    if (onReviewActionListener6 != null) {
                        onReviewActionListener5 = onReviewActionListener6;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("reportReviewListener");
                        throw null;
                    }
                    onReviewActionListener5.onReport(review3);
                }
                this.pendingReport = null;
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        final Context context = getContext();
        if (context != null) {
            // Built with this view so that the vote and report callbacks can find the progress bar
            // in it.
            this.reportReviewListener = new ReviewActionListener(context, this, view);
            ReviewAdapter reviewAdapter = new ReviewAdapter(context);
            ReviewAdapter.OnReviewActionListener onReviewActionListener = this.reportReviewListener;
            if (onReviewActionListener != null) {
                reviewAdapter.setListener(onReviewActionListener);
                // The adapter must be set before loadReviews(0), because the page callback calls
                // getAdapter.
                setAdapter(reviewAdapter);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.reviewsList);
                if (recyclerView != null) {
                    recyclerView.addOnScrollListener(this.scrollListener);
                }
                RecyclerView recyclerView2 = (RecyclerView) view.findViewById(R.id.reviewsList);
                if (recyclerView2 != null) {
                    recyclerView2.setAdapter(getAdapter());
                }
                // Loads the first page; the scroll listener loads the rest.
                loadReviews(0);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("reportReviewListener");
                throw null;
            }
        }
        ((AppCompatButton) view.findViewById(R.id.writeReviewButton)).setVisibility(View.VISIBLE);
        // The button is shown even when there was no context and no list was set up.
        Button button = (AppCompatButton) view.findViewById(R.id.writeReviewButton);
        if (button == null) {
            return;
        }
        // Each tap goes through onWriteReviewClicked, which checks for a customer before opening
        // the form.
        button.setOnClickListener((View.OnClickListener) view2 -> {
            onWriteReviewClicked(ShowAllReviewsFragment.this, view2);
        });
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.Reviews;
    }

    static {
        Map<Integer, String> k;
        // Keys are the item ids handled in onOptionsItemSelected; a new sort item must be added
        // both here and to that switch.
        k = MapsKt.mapOf(TuplesKt.to(Integer.valueOf(R.id.date_asc), "PUBLICATION_DATE_OLDEST"), TuplesKt.to(Integer.valueOf(R.id.date_desc), "PUBLICATION_DATE_NEWEST"), TuplesKt.to(Integer.valueOf(R.id.rating_asc), "RATING_LOWEST_TO_HIGHEST"), TuplesKt.to(Integer.valueOf(R.id.rating_desc), "RATING_HIGHEST_TO_LOWEST"));
        // The values are sent as sortOrder with each page request, and updateSortMenu compares
        // them with it to mark the checked item.
        SORT_OPTIONS = k;
    }
}
