/*
 * Robolectric tests that drive a product's reviews screen against the test server: the order of
 * reviews, paging, votes, reports and the write-review link. Each test starts the main activity
 * through ShopTestApp, builds a DetailActivity from the intent that
 * StoreStockFragmentTest.fromProductPage gives for the reviews button, and waits until the
 * fragment has its first page laid out. Results are checked twice: on screen, through rows
 * scrolled into view, and on the server, by fetching the reviews again through the app's API
 * controller. Every wait polls with ShopTestApp.await inside assertTrue, so a condition that never
 * holds fails the test at its timeout. main must be set before openReviews or serverReviews, since
 * both pass it on.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.LoginActivity;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import app.navigation.menu.StoreStockFragmentTest;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse;
import com.gartetra.consumeraswatson.model.Product;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** A product's reviews: sorted and paged from the server, voted, reported, and the write-review form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class ShowAllReviewsFragmentTest {
    /**
     * Set first by each test; the product-page intent and the server look-ups are built from it.
     */
    private MainTabActivity main;
    /**
     * The detail activity opened last; each openReviews call replaces it, and the tests use it for
     * started intents and lifecycle steps.
     */
    private ActivityController<DetailActivity> controller;

    /**
     * Products with only a code and a name; which reviews each one has comes from the server's
     * data for these codes, e.g. the perfume's fill a first page of ten and one more.
     */
    private static final Product LIPSTICK = new Gson().fromJson("{\"code\":\"P200\",\"name\":\"Velvet Lipstick\"}", Product.class);
    private static final Product CREAM = new Gson().fromJson("{\"code\":\"P100\",\"name\":\"Hydra Day Cream\"}", Product.class);
    private static final Product PERFUME = new Gson().fromJson("{\"code\":\"P300\",\"name\":\"Fleur Eau de Parfum\"}", Product.class);

    /** Opens a product's reviews from its product page. */
    private ShowAllReviewsFragment openReviews(Product product) throws Exception {
        // Two is the first-page count that the lipstick and cream tests expect.
        return openReviews(product, 2);
    }

    /** Opens a product's reviews from its product page, with the first page's count of reviews. */
    private ShowAllReviewsFragment openReviews(Product product, int firstPage) throws Exception {
        // setup takes the activity through create, start and resume, so the fragment can be added
        // and laid out.
        controller = Robolectric.buildActivity(DetailActivity.class,
                StoreStockFragmentTest.fromProductPage(main, product, R.id.reviewsButton)).setup();
        // A one-element array lets the polling lambda hand back the fragment, since a lambda can
        // only capture effectively final locals.
        ShowAllReviewsFragment[] shown = new ShowAllReviewsFragment[1];
        assertTrue(ShopTestApp.await(() -> {
            // The fragments are searched again on every poll because the reviews fragment is added
            // after setup returns; the last match that has a view wins.
            for (androidx.fragment.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof ShowAllReviewsFragment && f.getView() != null) {
                    shown[0] = (ShowAllReviewsFragment) f;
                }
            }
            // The item count shows that the first page's answer has arrived, and a holder at
            // position 0 shows that the RecyclerView has laid out rows, which row and authors
            // need.
            return shown[0] != null && shown[0].getAdapter().getItemCount() == firstPage
                    && list(shown[0]).findViewHolderForAdapterPosition(0) != null;
        }, 5000));
        return shown[0];
    }

    private static RecyclerView list(ShowAllReviewsFragment fragment) {
        // requireView throws if the fragment has no view yet.
        return fragment.requireView().findViewById(R.id.reviewsList);
    }

    /** The row at the position, scrolled into view. */
    private static View row(ShowAllReviewsFragment fragment, int position) throws InterruptedException {
        RecyclerView list = list(fragment);
        // A holder exists only for a laid-out position, so the row is scrolled to first and the
        // wait covers the layout pass.
        list.scrollToPosition(position);
        assertTrue(ShopTestApp.await(() -> list.findViewHolderForAdapterPosition(position) != null, 3000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads each row's author in adapter order, scrolling each into view, so it also proves that
     * every position can be bound.
     */
    private static List<String> authors(ShowAllReviewsFragment fragment) throws InterruptedException {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < fragment.getAdapter().getItemCount(); i++) {
            found.add(((TextView) row(fragment, i).findViewById(R.id.reviewAuthor)).getText().toString());
        }
        return found;
    }

    /** The reviews as the server now holds them for the signed-in customer. */
    private Map<String, AvisVerifiesReviewsResponse.Review> serverReviews(Product product) throws InterruptedException {
        AvisVerifiesReviewsResponse[] response = new AvisVerifiesReviewsResponse[1];
        // Fetches page 0 with ten per page, which covers the two-review products these tests
        // check; the result is filled in by the callback, and the wait fails the test if no body
        // arrives within five seconds.
        FendeniaApp.controllerFor(main).getProductReviews(product, false, 0, 10, null,
                new app.network.SimpleCallback<>((call, r, error) -> response[0] = r.body()));
        assertTrue(ShopTestApp.await(() -> response[0] != null, 5000));
        // Keyed by alias, so of two reviews with the same alias only the later one is kept.
        Map<String, AvisVerifiesReviewsResponse.Review> byAuthor = new java.util.HashMap<>();
        for (AvisVerifiesReviewsResponse.Review review : response[0].getReviews()) {
            byAuthor.put(review.getAlias(), review);
        }
        return byAuthor;
    }

    /**
     * Like a boolean supplier but allowed to throw InterruptedException, which serverReviews
     * declares.
     */
    interface ServerCheck {
        boolean holds() throws InterruptedException;
    }

    /** Asks the server again until the check holds or five seconds are up. */
    private static boolean eventually(ServerCheck check) throws InterruptedException {
        // Each check is a new server request. The deadline is tested only after a failing check,
        // so a slow check can run past five seconds before false is returned.
        long end = System.currentTimeMillis() + 5000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // A condition that never holds turns await into a pause of about 100 ms between
            // requests.
            ShopTestApp.await(() -> false, 100);
        }
        return true;
    }

    @Test
    public void reviewsAreSortedAndAVoteAndAReportReachTheServer() throws Exception {
        main = ShopTestApp.startMain(null);
        ShopTestApp.signIn();
        ShowAllReviewsFragment fragment = openReviews(LIPSTICK);
        assertEquals(List.of("Lea", "Ines"), authors(fragment));

        // Calls the menu handler directly with a fake item instead of opening the options menu;
        // the new sort reloads the list from the server.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.rating_desc));
        assertTrue(ShopTestApp.await(() -> fragment.getAdapter().getItemCount() == 2, 5000));
        assertEquals(List.of("Ines", "Lea"), authors(fragment));

        // After the rating sort, position 0 holds the author who was second in the default order.
        row(fragment, 0).findViewById(R.id.upvoteButton).performClick();
        assertTrue(ShopTestApp.await(() -> {
            // The holder is looked up anew on each poll, because the row can be rebound to a
            // different holder once the vote's answer arrives.
            RecyclerView.ViewHolder ines = list(fragment).findViewHolderForAdapterPosition(0);
            return ines != null && "1".equals(((TextView) ines.itemView.findViewById(R.id.upvoteCount)).getText().toString());
        }, 5000));
        // Each serverReviews call is a fresh request: one checks the count, the other that the
        // vote is stored as this customer's choice.
        assertEquals(Integer.valueOf(1), serverReviews(LIPSTICK).get("Ines").getUsefulness().getUpVoteCount());
        assertEquals("USEFUL", serverReviews(LIPSTICK).get("Ines").getUsefulness().getSelectedVote());

        // Position 1 now holds the other review; the report shows only through the server's flag,
        // polled because the request is asynchronous.
        row(fragment, 1).findViewById(R.id.reportButton).performClick();
        assertTrue(eventually(() -> Boolean.TRUE.equals(serverReviews(LIPSTICK).get("Lea").getAlreadyReported())));
    }

    @Test
    public void theLastRowOfAPageLoadsTheNextPage() throws Exception {
        main = ShopTestApp.startMain(null);
        // Ten is a full first page, so binding the tenth row should ask for the next one.
        ShowAllReviewsFragment fragment = openReviews(PERFUME, 10);
        // Called only to scroll position 9 into view and wait until it is bound.
        row(fragment, 9);
        // Eleven means the second page brought exactly one more review.
        assertTrue(ShopTestApp.await(() -> fragment.getAdapter().getItemCount() == 11, 5000));
        assertEquals("Nina", ((TextView) row(fragment, 10).findViewById(R.id.reviewAuthor)).getText().toString());
    }

    @Test
    public void theSameReviewsShownAgainFromTheBackStackStillPageOn() throws Exception {
        main = ShopTestApp.startMain(null);
        ShowAllReviewsFragment fragment = openReviews(PERFUME, 10);
        row(fragment, 9);
        assertTrue(ShopTestApp.await(() -> fragment.getAdapter().getItemCount() == 11, 5000));

        // its view is built again, as on the way back from the back stack, and loads the first page anew
        androidx.fragment.app.FragmentManager fragments = controller.get().getSupportFragmentManager();
        // Detach and attach destroy and rebuild the fragment's view but keep the instance;
        // commitNow applies each transaction at once instead of on the looper.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        // The adapter holds only the first page again, so the rebuilt view must have reset its
        // paging; the steps below check that paging still works after that.
        assertTrue(ShopTestApp.await(() -> fragment.getAdapter().getItemCount() == 10
                && list(fragment).findViewHolderForAdapterPosition(0) != null, 5000));
        row(fragment, 9);
        assertTrue(ShopTestApp.await(() -> fragment.getAdapter().getItemCount() == 11, 5000));
    }

    @Test
    public void aNewSortWhileAPageIsLoadingShowsTheNewOrderFromItsStart() throws Exception {
        main = ShopTestApp.startMain(null);
        ShowAllReviewsFragment fragment = openReviews(PERFUME, 10);
        // the last row laid out at once asks for the next page, whose answer waits for the main looper
        RecyclerView list = list(fragment);
        // Measuring and laying out by hand binds the last row at once in this thread, so the
        // next-page request is sent while its answer still waits for the main looper.
        list.scrollToPosition(9);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View progress = fragment.requireView().findViewById(R.id.progressBar);
        // The visible progress bar shows that the next-page request is still pending.
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The sort is changed while that request is pending.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.date_asc));
        // Ten rows with the progress bar hidden mean the new order's first page is shown.
        assertTrue(ShopTestApp.await(() -> fragment.getAdapter().getItemCount() == 10 && progress.getVisibility() == View.GONE, 5000));
        // A further pause gives a late answer for the old order's second page time to arrive; the
        // count must still be ten after it.
        ShopTestApp.await(() -> false, 300);
        assertEquals(10, fragment.getAdapter().getItemCount());
        // the oldest of the eleven, which the newest-first second page would have brought
        assertEquals("Nina", ((TextView) row(fragment, 0).findViewById(R.id.reviewAuthor)).getText().toString());
    }

    @Test
    public void signedOutAVoteAsksToLogInAndIsSentAfter() throws Exception {
        main = ShopTestApp.startMain(null);
        ShowAllReviewsFragment fragment = openReviews(LIPSTICK);
        // Signed out, so the vote opens a dialog instead of sending a request.
        row(fragment, 0).findViewById(R.id.upvoteButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The positive button is expected to lead to the login screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShopTestApp.await(() -> false, 100);
        Intent login;
        // Other activities may have been started before; the loop takes started intents until the
        // login one, and assertNotNull fails the test if none is left.
        do {
            login = shadowOf(controller.get()).getNextStartedActivity();
            assertNotNull(login);
        } while (!LoginActivity.class.getName().equals(login.getComponent().getClassName()));

        // Pausing and resuming around the sign-in stands in for coming back from the login screen;
        // the held vote is expected to be sent on resume.
        controller.pause();
        ShopTestApp.signIn();
        controller.resume();
        // The review voted on was first in the default order.
        assertTrue(eventually(() -> serverReviews(LIPSTICK).get("Lea").getUsefulness().getUpVoteCount() == 1));
    }

    @Test
    public void aReportedReviewIsNotReportedAgainAndTheReviewFormCarriesTheProduct() throws Exception {
        main = ShopTestApp.startMain(null);
        ShopTestApp.signIn();
        ShowAllReviewsFragment fragment = openReviews(CREAM);
        // Position 1 in the default order for the cream.
        row(fragment, 1).findViewById(R.id.reportButton).performClick();
        assertTrue(eventually(() -> Boolean.TRUE.equals(serverReviews(CREAM).get("Claire").getAlreadyReported())));

        // opened again, the server's flag shows it reported, the other review not
        controller.pause().stop().destroy();
        ShowAllReviewsFragment again = openReviews(CREAM);
        // getCreatedFromResId shows which drawable each button was given: the outline for the
        // review not reported, the filled one for the reported review.
        assertEquals(R.drawable.icon_report, shadowOf(((ImageView) row(again, 0).findViewById(R.id.reportButton)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_report_fill, shadowOf(((ImageView) row(again, 1).findViewById(R.id.reportButton)).getDrawable()).getCreatedFromResId());

        again.requireView().findViewById(R.id.writeReviewButton).performClick();
        // The write-review button starts an activity whose form URL may be the intent's data or
        // sit in its extras, so the extras bundle is turned into text as the fallback.
        Intent form = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(form);
        String url = form.getDataString() != null ? form.getDataString() : String.valueOf(form.getExtras());
        // The URL must carry the site id, the signed-in email with its @ encoded as %40, and the
        // product's code and name, the name form-encoded with + for spaces.
        assertTrue(url, url.contains("/write-review?idWebsite=shop-fr&email=test%40example.com"));
        assertTrue(url, url.contains("products[id_product]=P100"));
        assertTrue(url, url.contains("products[name_product]=Hydra+Day+Cream"));
    }
}
