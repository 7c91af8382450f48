/*
 * Follows the path from the /miroir-virtuel link through SelverelActivity into MainMakeUpActivity,
 * the camera try-on. openTryOn resets the process-wide MakeUpSettingsManager listeners, adds one
 * that records every shape and colour handed on, grants camera access, and keeps the look's
 * SelverelActivity controller in host. Tests then drive tabs, lists and buttons. They check what
 * is handed on, favourites, the basket through SelverelActivityTest.serverBasket, the look
 * products screen that the host opens, and the splitter and a refused camera.
 */
package com.gartetra.makeup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.assets.MakeUpSettingsManager;
import app.navigation.menu.LookDetailFragment;
import app.permissions.ListenerRegistry;
import app.privotor.catalog.PrivotorLook;
import app.ui.fragment.SearchFragmentTest;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.service.FavouritesManager;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.SelverelActivity;
import com.fendenia.marionnaudfrance.ui.activity.SelverelActivityTest;
import com.gartetra.makeup.ui.views.VerticalSplitterView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Virtual make-up, part 2: the camera try-on that SelverelActivity opens, and what it hands on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class MainMakeUpActivityTest {

    /** What the try-on hands the make-up side for a shade: "shape colour". */
    private final List<String> handedOn = new ArrayList<>();
    /**
     * The controller is kept so tests can pause and resume the look's screen and read the intents
     * it starts.
     */
    private ActivityController<SelverelActivity> host;

    /**
     * Most tests use the Day look, whose lips products are listed first.
     */
    private MainMakeUpActivity openTryOn() throws InterruptedException {
        return openTryOn("Day look");
    }

    /** From the app's start through the /miroir-virtuel link and the look to the try-on it opens. */
    private MainMakeUpActivity openTryOn(String look) throws InterruptedException {
        // the manager's listeners are process-wide; drop those of earlier tests' screens, never destroyed here
        ListenerRegistry<MakeUpSettingsManager.SettingsListener> listeners = MakeUpSettingsManager.Companion.getInstance().getListeners();
        // stale is filled by the callback given to register and is only then removed from the
        // registry, rather than inside the callback.
        List<MakeUpSettingsManager.SettingsListener> stale = new ArrayList<>();
        listeners.register(l -> { stale.add(l); return Unit.INSTANCE; });
        stale.forEach(listeners::remove);
        // Records each shape and colour pair as one "shape colour" string, for example "lips_full
        // #e58fa8", in the order handed on.
        listeners.add(new MakeUpSettingsManager.SettingsListener() {
            @Override
            public void setShapeColor(String shape, String color) {
                handedOn.add(shape + " " + color);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the try-on is built, so it does not ask; the
        // refused-camera test later denies the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // pickLook runs the whole route from the app's start, and setup builds the look's screen
        // from the intent it returns.
        host = Robolectric.buildActivity(SelverelActivity.class, SelverelActivityTest.pickLook(look)).setup();
        Intent[] next = new Intent[1];
        // The look's screen starts the try-on by itself after setup, with no click.
        assertTrue(ShopTestApp.await(() -> (next[0] = shadowOf(host.get()).getNextStartedActivity()) != null, 5000));
        assertEquals(MainMakeUpActivity.class.getName(), next[0].getComponent().getClassName());
        MainMakeUpActivity tryOn = Robolectric.buildActivity(MainMakeUpActivity.class, next[0]).setup().get();
        // the face model the shapes come from
        assertTrue(ShopTestApp.await(() -> MakeUpSettingsManager.Companion.getInstance().getSettings() != null, 3000));
        return tryOn;
    }

    /** Products tab → Lips → the product at [index] of the list. */
    private static void pickLips(MainMakeUpActivity tryOn, int index, String name) throws InterruptedException {
        // Waits for both primary tabs, then selects the second, the products tab, whose secondary
        // tab must already be Lips.
        TabLayout primary = tryOn.findViewById(R.id.primaryTabs);
        assertTrue(ShopTestApp.await(() -> primary.getTabCount() == 2, 5000));
        primary.getTabAt(1).select();
        TabLayout secondary = tryOn.findViewById(R.id.tbSecondaryCategory);
        assertEquals("Lips", secondary.getTabAt(secondary.getSelectedTabPosition()).getText().toString());
        RecyclerView looks = tryOn.findViewById(R.id.looksList);
        // The Day look lists two lips products; index 0 is Velvet Lipstick.
        assertTrue(ShopTestApp.await(() -> looks.getChildCount() == 2, 3000));
        looks.getChildAt(index).performClick();
        assertShows(tryOn, name);
    }

    private static void assertShows(MainMakeUpActivity tryOn, String name) throws InterruptedException {
        TextView shown = tryOn.findViewById(R.id.productName);
        // Polls the product name, since the choice is shown asynchronously.
        assertTrue(ShopTestApp.await(() -> name.equals(shown.getText().toString()), 3000));
    }

    private static RecyclerView colours(MainMakeUpActivity tryOn) throws InterruptedException {
        RecyclerView colours = tryOn.findViewById(R.id.categoryList);
        // "none", then the product and its related shades
        assertTrue(ShopTestApp.await(() -> colours.getVisibility() == View.VISIBLE && colours.getChildCount() == 3, 3000));
        return colours;
    }

    @Test
    public void theChosenLookArrivesAppliedThenACategoryAColourAndATextureReachTheLook() throws Exception {
        MainMakeUpActivity tryOn = openTryOn();
        TextView barTitle = tryOn.findViewById(R.id.barTitle);
        assertTrue(ShopTestApp.await(() -> "Day look".equals(barTitle.getText().toString()), 5000));
        // Only the leading digit of the count text is checked.
        assertTrue(((TextView) tryOn.findViewById(R.id.barCount)).getText().toString().startsWith("2"));

        pickLips(tryOn, 0, "Velvet Lipstick");
        // the shop knows the shade: it can be bought
        assertTrue(ShopTestApp.await(() -> tryOn.findViewById(R.id.productButton).getVisibility() == View.VISIBLE, 5000));

        // The third colour entry, the related shade, switches the shown product to the gloss.
        colours(tryOn).getChildAt(2).performClick();
        assertShows(tryOn, "Lip Gloss Shine");

        RecyclerView textures = tryOn.findViewById(R.id.subProductsList);
        assertEquals(View.VISIBLE, textures.getVisibility());
        assertTrue(ShopTestApp.await(() -> textures.getChildCount() == 2, 3000));
        // The second texture is chosen through its preview image.
        textures.getChildAt(1).findViewById(R.id.imgPreview).performClick();

        System.out.println("The try-on handed on: " + handedOn);
        // Exactly two hand-ons, both with the same colour while the shape changes from lips_full
        // to lips_gloss; any other hand-on from the earlier steps fails the test.
        assertEquals(List.of("lips_full #e58fa8", "lips_gloss #e58fa8"), handedOn);
    }

    @Test
    public void aLooksBlushIsListedAndNotLeftOut() throws Exception {
        MainMakeUpActivity tryOn = openTryOn("Night look");
        RecyclerView looks = tryOn.findViewById(R.id.looksList);
        // The Night look must list both of its products, the blush included.
        assertTrue(ShopTestApp.await(() -> looks.getChildCount() == 2, 5000));
        // a look whose type is not resolved is logged and left out of what the renderer gets
        assertEquals(List.of(), ShadowLog.getLogsForTag(PrivotorLook.class.getName()));
    }

    @Test
    public void aShadeBoughtOnTheTryOnIsCountedOnTheLooksScreen() throws Exception {
        MainMakeUpActivity tryOn = openTryOn();
        ShopTestApp.signIn();
        pickLips(tryOn, 0, "Velvet Lipstick");
        View buy = tryOn.findViewById(R.id.productButton);
        assertTrue(ShopTestApp.await(() -> buy.getVisibility() == View.VISIBLE, 5000));
        buy.performClick();
        // The button is disabled while the purchase request runs and must come back enabled when
        // it ends.
        assertFalse(buy.isEnabled());
        assertTrue(ShopTestApp.await(buy::isEnabled, 5000));
        // back on the look's screen the basket is read again from the server
        host.pause().resume();
        // The count is read from the look's screen, not the try-on.
        TextView count = host.get().findViewById(R.id.cartCount);
        // Only the one shade was bought, so the count must reach 1.
        assertTrue(ShopTestApp.await(() -> "1".equals(count.getText().toString()), 5000));
    }

    /** The screen the make-up host opens next: the look's products. */
    private LookDetailFragment lookProductsOpened() throws InterruptedException {
        Intent[] next = new Intent[1];
        // Consumes the host's next started intent; a second call finds only a later one, which is
        // why both opening routes are checked in order.
        assertTrue(ShopTestApp.await(() -> (next[0] = shadowOf(host.get()).getNextStartedActivity()) != null, 3000));
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, next[0]).setup().get();
        LookDetailFragment look = (LookDetailFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        // The screen must be for the look the test started with, id "look-day".
        assertEquals("look-day", look.getCategory().getId());
        return look;
    }

    @Test
    public void aLooksProductsOpenFromTheBarAndTheSelfieAndAllGoToTheBasket() throws Exception {
        MainMakeUpActivity tryOn = openTryOn();
        ShopTestApp.signIn();
        TextView barTitle = tryOn.findViewById(R.id.barTitle);
        assertTrue(ShopTestApp.await(() -> "Day look".equals(barTitle.getText().toString()), 5000));
        // The share button on a chosen look opens that look's products through the host.
        tryOn.findViewById(R.id.shareButton).performClick();
        lookProductsOpened();

        // takeSelfie is given a 60 by 80 surface size first.
        tryOn.onSurfaceChanged(null, 60, 80);
        // The selfie result's products button opens the same look products screen again.
        SelfieResultTest.takeSelfie(tryOn).requireView().findViewById(R.id.showProductsButton).performClick();
        LookDetailFragment look = lookProductsOpened();
        View addAll = look.requireView().findViewById(R.id.addAllToCartButton);
        assertTrue(ShopTestApp.await(() -> addAll.getVisibility() == View.VISIBLE, 5000));
        assertEquals(tryOn.getString(R.string.makeup_lookproducts_footer_addalltobasket_button_title), ((TextView) addAll).getText().toString());
        View screen = look.requireActivity().getWindow().getDecorView();
        assertTrue(ShopTestApp.await(() -> SearchFragmentTest.texts(screen).containsAll(List.of("Velvet Lipstick", "Eyeshadow Palette")), 5000));
        // Both products are shown before all of them are added.
        addAll.performClick();
        assertTrue(ShopTestApp.await(() -> SearchFragmentTest.texts(screen).contains(tryOn.getString(R.string.items_added_to_cart)), 5000));
        List<String> held = SelverelActivityTest.serverBasket(tryOn);
        // One of each product in the signed-in basket, each with its shade code and quantity 1.
        assertEquals(List.of("P200-RED x1", "P203-WARM x1"), held);
    }

    @Test
    public void theOwnSelectionsProductsOpenNothing() throws Exception {
        MainMakeUpActivity tryOn = openTryOn();
        pickLips(tryOn, 0, "Velvet Lipstick");
        ((TabLayout) tryOn.findViewById(R.id.primaryTabs)).getTabAt(0).select();
        TextView barTitle = tryOn.findViewById(R.id.barTitle);
        // Tab 0 switches the bar to the customer's own selection instead of a look.
        assertTrue(ShopTestApp.await(() -> tryOn.getString(R.string.your_selection).equals(barTitle.getText().toString()), 3000));
        tryOn.findViewById(R.id.shareButton).performClick();
        ShopTestApp.await(() -> false, 300);
        // After a 300 ms pause, the share button for the own selection has opened nothing from the
        // host.
        assertEquals(null, shadowOf(host.get()).getNextStartedActivity());
    }

    @Test
    public void aFavouriteShadeStaysMarkedUntilTakenOff() throws Exception {
        MainMakeUpActivity tryOn = openTryOn();
        pickLips(tryOn, 0, "Velvet Lipstick");
        View heart = tryOn.findViewById(R.id.favorite);
        assertTrue(heart.isEnabled());
        assertFalse(heart.isSelected());
        heart.performClick();
        assertTrue(heart.isSelected());
        // The favourite is stored by product code, without the shade suffix.
        assertEquals(List.of("P200"), FavouritesManager.getFavourites(tryOn));

        RecyclerView colours = colours(tryOn);
        colours.getChildAt(2).performClick();
        assertShows(tryOn, "Lip Gloss Shine");
        // The heart follows the product shown, so it is cleared for the gloss.
        assertFalse(heart.isSelected());
        // Going back to child 1, the lipstick, shows its stored favourite again.
        colours.getChildAt(1).performClick();
        assertShows(tryOn, "Velvet Lipstick");
        assertTrue(heart.isSelected());

        heart.performClick();
        assertFalse(heart.isSelected());
        // A second click removes it, leaving the stored list empty.
        assertEquals(List.of(), FavouritesManager.getFavourites(tryOn));
    }

    @Test
    public void theSplitterAndARefusedCamera() throws Exception {
        MainMakeUpActivity tryOn = openTryOn();
        VerticalSplitterView splitter = tryOn.findViewById(R.id.splitter);
        View toggle = tryOn.findViewById(R.id.splitterToggle);
        // The splitter starts disabled, and the toggle turns it on and selects itself.
        assertFalse(splitter.isEnabled());
        toggle.performClick();
        assertTrue(splitter.isEnabled());
        assertTrue(toggle.isSelected());
        // the photo is taken of the made-up view only: the splitter closes first
        tryOn.findViewById(R.id.retake).performClick();
        // Retake closes the splitter and clears the toggle.
        assertFalse(splitter.isEnabled());
        assertFalse(toggle.isSelected());

        // without the camera the screen asks for it, and a refusal ends it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // A second try-on built from the same intent, now without camera permission, asks for it
        // during setup.
        MainMakeUpActivity again = Robolectric.buildActivity(MainMakeUpActivity.class, tryOn.getIntent()).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(again).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Clears earlier starts so that the next read is the settings screen opened after the
        // refusal.
        shadowOf(again).clearNextStartedActivities();
        again.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(again.isFinishing());
        assertEquals("Camera permission is needed to run this application", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen opens the app's system settings page, where the camera can
        // be allowed.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
    }
}
