/*
 * Pages personal promotion images in a ViewPager, which can wrap around without end. In infinite
 * mode getCount reports Integer.MAX_VALUE and instantiateItem maps the requested page onto the
 * list with a modulo; otherwise the count is the list size. setPromotions and setInfinite only
 * store values and do not notify the pager.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.gartetra.consumeraswatson.model.PersonalPromotion;

import java.util.List;

public class PromotionPagerAdapter extends PagerAdapter {

    private List<PersonalPromotion> promotions;
    private boolean infinite = true;

    private int getPromotionCount() {
        return promotions != null ? promotions.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        // an infinite pager reports a huge count and wraps positions in instantiateItem
        return infinite ? (promotions != null ? Integer.MAX_VALUE : 0) : (promotions != null ? promotions.size() : 0);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        View promotionView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_my_fendenia_bundle_item, container, false);
        ImageView promotionImage = (ImageView) promotionView.findViewById(R.id.imgPromo);


        // An empty but non-null list still reports Integer.MAX_VALUE pages in infinite mode; this
        // guard avoids a modulo by zero and returns the inflated view without adding it to the
        // container.
        if (getPromotionCount() != 0) {
            // With three promotions, page 7 shows promotion 7 % 3 = 1.
            pos = pos % getPromotionCount();
            PersonalPromotion promotion = promotions.get(pos);
            container.addView(promotionView);
            Glide.with(container.getContext())
                    .load(AppHelper.resolveImageUrl(container.getContext(), promotion.getPromotionImage()))
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder_promo))
                    .into(promotionImage);
        }
        return promotionView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;

    }

    void setPromotions(List<PersonalPromotion> promotions) {
        this.promotions = promotions;
    }


    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }
}
