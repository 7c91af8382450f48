/*
 * Makeup entry screen showing a half-height banner with a title and two buttons. One button opens
 * SelverelDemoActivity and the other opens SelverelActivity, and both finish the current activity.
 * It extends BasketFragment but inflates an empty menu resource and keeps the basket hidden inside
 * a DetailActivity. Instances are created through the Companion factory.
 */
package app.navigation.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.ui.activity.SelverelActivity;
import com.fendenia.marionnaudfrance.ui.activity.SelverelDemoActivity;

import app.util.AppUtils;
import app.util.ScreenName;

import java.util.Locale;

public final class MakeupFragment extends BasketFragment {

    /**
     * Shared factory; its constructor is private, so this is the only Factory instance.
     */
    public static final Factory Companion = new Factory();

    public static final class Factory {
        public final MakeupFragment newInstance() {
            return new MakeupFragment();
        }

        private Factory() {
        }

    }


    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.Makeup;
    }

    @Override
    public String getScreenTitle() {
        String t3 = getString(R.string.makeup_title);

        // Locale.ROOT makes the upper-casing independent of the device language, so letters are
        // not mapped by language-specific case rules.
        Locale locale = Locale.ROOT;
        String upperCase = t3.toUpperCase(locale);

        return upperCase;
    }

    @Override
    public boolean isBasketVisible() {
        return false;
    }

    @Override
    protected int getMenuResId() {
        // No basket item is found in this resource, so the inherited refreshCart sends no cart
        // request.
        return R.menu.menu_empty;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is not used; this layout is returned in its place.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_selverel_compose_look,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Banner width is the screen width minus one normal padding and height is half of that;
        // for example a 1080 px screen with 32 px padding gives 1048 × 524.
        int imageWidth = AppUtils.getScreenWidth(getContext())-
                getResources().getDimensionPixelSize(R.dimen.padding_normal);
        int imageHeight = imageWidth/2; // ratio 2:1

        View composeLookView = view.findViewById(R.id.composeLookContainer);
        composeLookView.setLayoutParams(new LinearLayout.LayoutParams(
                imageWidth, imageHeight));
        Context context = composeLookView.getContext();
        if(context != null) {
            // Load related image
            Glide.with(context)
                    .load(R.drawable.bg_makeup_compose_your_look)
                    .into((ImageView) composeLookView.findViewById(R.id.composeLookImage));
        }
        // Displayed text
        ((TextView)composeLookView.findViewById(R.id.composeLookTitle))
                .setText(R.string.makeup_compose_look);

        // Menu buttons
        ((AppCompatButton)view.findViewById(R.id.demoButton))
                .setOnClickListener((v) -> launchDemo(this, v));
        ((AppCompatButton)view.findViewById(R.id.selverelButton))
                .setOnClickListener((v) -> openSelverel(this, v));

    }
    /**
     * Starts the demo and finishes the host activity, so going back from the demo does not return
     * to this screen; a detached fragment does nothing.
     */
    private static final void launchDemo(MakeupFragment this$0, View it) {
        Activity activity = this$0.getActivity();
        if(activity != null) {
            Intent intent = new Intent(activity, SelverelDemoActivity.class);
            this$0.startActivity(intent);
            activity.finish();
        }
    }


    /**
     * Starts SelverelActivity, then finishes the host activity when one is attached, so back
     * navigation skips this screen.
     */
    private static final void openSelverel(MakeupFragment this$0, View it) {
        Intent intent = new Intent(this$0.getContext(),
                SelverelActivity.class);
        this$0.startActivity(intent);
        Activity activity = this$0.getActivity();
        if(activity != null) {
            activity.finish();
        }
    }
}
