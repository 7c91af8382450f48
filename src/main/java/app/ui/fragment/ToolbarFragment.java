/*
 * Base for screens that drive the host activity's toolbar, title, analytics and promo banner.
 * onActivityCreated enables the options menu and updates the toolbar; onResume updates the toolbar
 * again, logs a screen view and sets banner visibility. Subclasses steer this by overriding
 * getAnalyticsScreen, getScreenTitle and shouldShowTabBar. Up-navigation and banner handling apply
 * only when the host is a MainTabActivity, while screen tracking here happens only when it is not.
 */
package app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;

import app.network.ApiController;
import app.util.AnalyticsTracker;
import app.util.ScreenName;

public abstract class ToolbarFragment extends BaseFragment {
    /**
     * Resolves the ApiController from the application instance rather than from this fragment's
     * activity.
     */
    public final ApiController getSession() {
        return FendeniaApp.controllerFor(FendeniaApp.getInstance());
    }

    public ScreenName getAnalyticsScreen() {
        // Default screen for subclasses that do not override it; returning null skips tracking in
        // onResume.
        return ScreenName.PrivacyPreferences;
    }

    public String getScreenTitle() {
        // A null or empty title leaves the activity title untouched in updateToolbar.
        return null;
    }

    /**
     * On a MainTabActivity with no back-stack entries, the toolbar is made visible and both the
     * home icon and the up arrow are turned off. With one or more entries, both are turned on. A
     * missing action bar ends the method early, before the up arrow is set.
     */
    private final void updateToolbar() {
        Activity activity = getActivity();
        if (activity != null) {
            if (!TextUtils.isEmpty(getScreenTitle())) {
                activity.setTitle(getScreenTitle());
            }
            if (activity instanceof MainTabActivity) {
                MainTabActivity mainActivity = (MainTabActivity) activity;
                boolean hasBackStack;
                ActionBar supportActionBar;
                if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    ((Toolbar) mainActivity.findViewById(R.id.toolbar)).setVisibility(View.VISIBLE);
                    hasBackStack = false;
                    ActionBar actionBar = mainActivity.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayShowHomeEnabled(false);
                    }
                    supportActionBar = mainActivity.getSupportActionBar();
                    if (supportActionBar == null) {
                        return;
                    }
                } else {
                    ActionBar actionBar = mainActivity.getSupportActionBar();
                    hasBackStack = true;
                    if (actionBar != null) {
                        actionBar.setDisplayShowHomeEnabled(true);
                    }
                    supportActionBar = mainActivity.getSupportActionBar();
                    if (supportActionBar == null) {
                        return;
                    }
                }
                supportActionBar.setDisplayHomeAsUpEnabled(hasBackStack);
            }
        }
    }

    public final void hideProgress(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected Boolean shouldShowTabBar() {
        // Passed to MainTabActivity.setPromoBannerVisible on every resume, so the banner is hidden
        // unless a subclass returns true.
        return false;
    }

    public final void showProgress(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        updateToolbar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returns true for the search item even when the activity is gone, so the event is
        // consumed without opening anything.
        if ((menuItem.getItemId() == R.id.search)) {
            Activity activity = getActivity();
            if (activity != null) {
                SearchFragment searchFragment = SearchFragment.Companion.newInstance(null, null);
                // Inside MainTabActivity, the search screen is pushed onto its fragment stack; any
                // other host launches a DetailActivity holding it.
                if (activity instanceof MainTabActivity) {
                    ((MainTabActivity) activity).pushFragment(searchFragment);
                } else {
                    activity.startActivity(DetailActivity.Companion.createIntent(getContext(), searchFragment));
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        Log.i("asw", this.getClass().getSimpleName());
        super.onResume();

        ScreenName analyticsScreen = getAnalyticsScreen();
        // MainTabActivity hosts are skipped, so screens inside one are not tracked by this method.
        if ((analyticsScreen != null) && (getActivity() != null) && (!(getActivity() instanceof MainTabActivity))) {
            AnalyticsTracker.trackScreen(getActivity(), analyticsScreen);
        }

        // Repeated on resume so the up arrow reflects the back-stack depth each time the fragment
        // comes back.
        updateToolbar();
        if(getActivity() instanceof MainTabActivity) {
            MainTabActivity mainActivity = (MainTabActivity) getActivity();
            mainActivity.setPromoBannerVisible(shouldShowTabBar());
        }
    }
}
