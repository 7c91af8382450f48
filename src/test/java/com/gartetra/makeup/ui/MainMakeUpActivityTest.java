package com.gartetra.makeup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.SelverelActivity;
import com.fendenia.marionnaudfrance.ui.activity.SelverelActivityTest;
import com.gartetra.makeup.ui.views.CountDownView;
import com.gartetra.makeup.ui.views.VerticalSplitterView;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Virtual make-up, part 2: the try-on screen. Nothing in the app starts it yet, so it is opened
 * the way its host would, after the app's start has led to the host and its catalogue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class MainMakeUpActivityTest {

    private static MainMakeUpActivity openTryOn() throws InterruptedException {
        Intent next = SelverelActivityTest.pickLook("Day look");
        SelverelActivity host = Robolectric.buildActivity(SelverelActivity.class, next).setup().get();
        assertTrue(ShopTestApp.await(() -> host.getLookCatalog() != null, 5000));
        // the host hands on the look it was opened with
        Intent tryOn = new Intent(host, MainMakeUpActivity.class).putExtras(host.getIntent());
        return Robolectric.buildActivity(MainMakeUpActivity.class, tryOn).setup().get();
    }

    @Test
    public void pickingAProductOfACategoryShowsItAndItsColours() throws Exception {
        MainMakeUpActivity tryOn = openTryOn();
        TabLayout primary = tryOn.findViewById(R.id.primaryTabs);
        assertTrue(ShopTestApp.await(() -> primary.getTabCount() == 2, 5000));
        assertEquals("Looks", primary.getTabAt(0).getText().toString());
        primary.getTabAt(1).select();
        ShopTestApp.await(() -> false, 200);
        TabLayout secondary = tryOn.findViewById(R.id.tbSecondaryCategory);
        assertEquals(2, secondary.getTabCount());
        assertEquals("Lips", secondary.getTabAt(secondary.getSelectedTabPosition()).getText().toString());

        RecyclerView looks = tryOn.findViewById(R.id.looksList);
        assertTrue(ShopTestApp.await(() -> looks.getChildCount() == 2, 3000));
        looks.getChildAt(0).performClick();
        TextView name = tryOn.findViewById(R.id.productName);
        assertTrue(ShopTestApp.await(() -> "Velvet Lipstick".equals(name.getText().toString()), 3000));
        RecyclerView colours = tryOn.findViewById(R.id.categoryList);
        assertTrue(ShopTestApp.await(() -> colours.getVisibility() == View.VISIBLE && colours.getChildCount() > 1, 3000));
        System.out.println("Try-on shows " + name.getText() + " with " + colours.getAdapter().getItemCount() + " colour entries");
    }

    @Test
    public void theLookChosenBeforeArrivesAppliedWithItsProducts() throws Exception {
        MainMakeUpActivity tryOn = openTryOn();
        TextView barTitle = tryOn.findViewById(R.id.barTitle);
        assertTrue(ShopTestApp.await(() -> "Day look".equals(barTitle.getText().toString()), 5000));
        TabLayout secondary = tryOn.findViewById(R.id.tbSecondaryCategory);
        assertEquals("Day look", secondary.getTabAt(secondary.getSelectedTabPosition()).getText().toString());
        assertEquals(tryOn.getString(R.string.your_selection), secondary.getTabAt(0).getText().toString());
        TextView barCount = tryOn.findViewById(R.id.barCount);
        System.out.println("Look bar: " + barTitle.getText() + ", " + barCount.getText());
        assertTrue(barCount.getText().toString().startsWith("2"));
        RecyclerView looks = tryOn.findViewById(R.id.looksList);
        assertTrue(ShopTestApp.await(() -> looks.getChildCount() == 2, 3000));
    }

    @Test
    public void theSplitterToggleAndTheSelfieCountdown() throws Exception {
        MainMakeUpActivity tryOn = openTryOn();
        VerticalSplitterView splitter = tryOn.findViewById(R.id.splitter);
        View toggle = tryOn.findViewById(R.id.splitterToggle);
        assertFalse(splitter.isEnabled());
        toggle.performClick();
        assertTrue(splitter.isEnabled());
        assertTrue(toggle.isSelected());

        tryOn.findViewById(R.id.retake).performClick();
        CountDownView countDown = tryOn.findViewById(R.id.countDown);
        TextView count = countDown.findViewById(R.id.text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the countdown ran 3, 2, 1 and waits for the next camera frame
        assertEquals(View.VISIBLE, countDown.getChildAt(0).getVisibility());
        assertEquals("1", count.getText().toString());
        assertFalse(countDown.isAlreadyCountingDown());
        // the photo is taken of the made-up view only: the splitter closes first
        assertFalse(splitter.isEnabled());
        assertFalse(toggle.isSelected());
    }

    @Test
    public void refusingTheCameraEndsTheScreen() throws Exception {
        MainMakeUpActivity tryOn = openTryOn();
        tryOn.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(tryOn.isFinishing());
        assertEquals("Camera permission is needed to run this application", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(tryOn).getNextStartedActivity().getAction());
    }
}
