package app.ui.fragment;

import static com.fendenia.marionnaudfrance.application.AccountTestSupport.actions;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.dialogMessage;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.nextStarted;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.selectTab;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.shown;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.tapAction;
import static com.fendenia.marionnaudfrance.application.AccountTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.LoginActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.MyFendeniaActivity;
import com.gartetra.consumeraswatson.model.PersonalPromotion;

import app.network.ApiController;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Signed in through the login screen, the customer opens the personal offers and activates a bundle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class PersonalOffersTest {
    private MainTabActivity main;

    private static FendeniaApp app() {
        return (FendeniaApp) RuntimeEnvironment.getApplication();
    }

    private static RecyclerView promotions(MyFendeniaActivity activity) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(ShopTestApp.await(() -> (list[0] = activity.findViewById(R.id.recyclerView)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0, 5000));
        return list[0];
    }

    @Test
    public void theCustomerActivatesABundleOfPersonalOffers() throws Exception {
        main = ShopTestApp.startMain(null);
        selectTab(main, R.id.tab_account);
        assertTrue(ShopTestApp.await(() -> shown(main).getView() != null && !actions(shown(main)).isEmpty(), 5000));
        shown(main).requireView().findViewById(R.id.submitWidget).performClick();
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((TextView) login.findViewById(R.id.emailField)).setText("test@example.com");
        ((TextView) login.findViewById(R.id.passwordField)).setText("Test1234!");
        login.findViewById(R.id.loginWithCredentials).performClick();
        assertTrue(ShopTestApp.await(() -> app().getPersonalPromotionBundles() != null, 10000));

        selectTab(main, R.id.tab_home);
        selectTab(main, R.id.tab_account);
        String offers = main.getString(R.string.account_mymarionnaud);
        assertTrue(ShopTestApp.await(() -> actions(shown(main)).contains(offers), 5000));
        tapAction(shown(main), offers);
        MyFendeniaActivity overview = Robolectric.buildActivity(MyFendeniaActivity.class, nextStarted(main)).setup().get();
        RecyclerView list = promotions(overview);
        // the description, then the two bundles
        assertEquals(3, list.getAdapter().getItemCount());
        tapRow(list, 1);

        MyFendeniaActivity bundle = Robolectric.buildActivity(MyFendeniaActivity.class, nextStarted(overview)).setup().get();
        promotions(bundle);
        View activate = bundle.findViewById(R.id.btnActivateBundle);
        assertTrue(activate.isShown());
        activate.performClick();
        String done = bundle.getString(R.string.promotion_activated);
        assertTrue(ShopTestApp.await(() -> done.equals(dialogMessage()), 10000));

        // the server now holds both offers of the bundle as activated
        ApiController controller = FendeniaApp.controllerFor(app());
        List<PersonalPromotion>[] held = new List[1];
        controller.getPersonalPromotions(false, false, new Callback<List<PersonalPromotion>>() {
            @Override
            public void onResponse(Call<List<PersonalPromotion>> call, Response<List<PersonalPromotion>> response) {
                held[0] = response.body();
            }

            @Override
            public void onFailure(Call<List<PersonalPromotion>> call, Throwable t) {
            }
        });
        assertTrue(ShopTestApp.await(() -> held[0] != null, 5000));
        for (PersonalPromotion promotion : held[0]) {
            assertTrue(promotion.getNumber(), promotion.isActivated());
        }
    }
}
