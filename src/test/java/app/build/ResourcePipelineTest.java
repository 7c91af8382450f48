/*
 * Checks that resources built into the app resolve through the numeric ids its code holds, each as
 * the type its loader expects. It also checks that the app theme gives an AppCompat activity an
 * action bar.
 */
package app.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.ids.ColorIds;
import app.ids.StringIds;
import app.resids.AttrPairIds;
import app.resids.IconIds;

/** The aapt resource apk, the AAR classes and the pinned numeric ids, as the app's code reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

    @Test
    public void numericIdsInTheCodeResolveToResourcesOfTheirType() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // getDimensionPixelSize works only on a dimension resource, so this id must map to one
        // with a positive size.
        assertTrue(res.getDimensionPixelSize(ColorIds.primaryColorId) > 0);
        // The first 2 picks the plural form and the second 2 fills its format argument, giving "2
        // products".
        assertEquals("2 products", res.getQuantityString(StringIds.stringId, 2, 2));
        assertTrue(res.getDrawable(IconIds.iconAltId, null) instanceof GradientDrawable);
        // anim ids of type 0x7f01 (aapt 1 keeps that byte for attr; the build exchanges them)
        assertTrue(AnimationUtils.loadAnimation(RuntimeEnvironment.getApplication(), AttrPairIds.firstAttrId) instanceof ScaleAnimation);
    }

    @Test
    public void appThemeGivesAnAppCompatActivityItsActionBar() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before create() because AppCompatActivity sets up its window from the
        // theme while it is created.
        controller.get().setTheme(com.fendenia.marionnaudfrance.R.style.AppTheme);
        AppCompatActivity activity = controller.create().get();
        // Setting a content view makes AppCompat install its decor, and after that the support
        // action bar exists.
        activity.setContentView(new ImageView(activity));
        assertTrue(activity.getSupportActionBar() != null);
    }
}
