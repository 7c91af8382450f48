/*
 * A RecyclerView adapter base that slides each row in the first time a position beyond all earlier
 * ones is bound, so the effect plays as the list grows downward but not when scrolling back. The
 * row is hidden while its delayed animation waits and is shown again when the animation ends.
 */
package app.ui.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;

public abstract class AnimatedAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * Highest adapter position already animated; starting at -1 lets position 0 animate on its
     * first bind.
     */
    private int lastAnimatedPosition = -1;

    private static final void startEntryAnimation(RecyclerView.ViewHolder holder) {
        Animation loadAnimation = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.views_transition_in_left);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                holder.itemView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        holder.itemView.startAnimation(loadAnimation);
    }

    @Override
    public void onBindViewHolder(final T holder, int position) {
        // A recycled view may still be animating or hidden from its last bind, so it is reset
        // before deciding whether to animate again.
        holder.itemView.clearAnimation();
        holder.itemView.setVisibility(View.VISIBLE);
        // Only positions past the last animated one animate; for example position 7 waits (7 % 5)
        // * 50 = 100 ms, while position 10 starts at once.
        if (position > this.lastAnimatedPosition) {
            // Kept invisible during the stagger delay so the row does not flash before sliding in;
            // the animation listener makes it visible at the end.
            holder.itemView.setVisibility(View.INVISIBLE);
            // Stagger the entry animation by the item's position within groups of five
            holder.itemView.postDelayed(() -> startEntryAnimation(holder), (long) ((holder.getAdapterPosition() % 5) * 50));
            this.lastAnimatedPosition = holder.getAdapterPosition();
        }
    }
}
