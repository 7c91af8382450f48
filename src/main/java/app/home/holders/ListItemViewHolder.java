/*
 * Looks up the image, title, subtitle and divider views of one list row once, at construction, so
 * binding code reaches them through getters without repeated lookups. Any view missing from the
 * inflated layout is stored as null, because findViewById returns null when no match exists.
 */
package app.home.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;

public final class ListItemViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;

    private TextView title;

    private TextView subtitle;

    private View divider;

    public ListItemViewHolder(View itemView) {
        super(itemView);
        this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
        // The title id comes from the com.selverel.mfemakeupkit R class, not the app's own R. The
        // row layout must use that id.
        this.title = (TextView) itemView.findViewById(R.id.title);
        this.subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        this.divider = itemView.findViewById(R.id.divider);
    }

    public final View getDivider() {
        return this.divider;
    }

    public final ImageView getImageView() {
        return this.imageView;
    }

    public final TextView getSubtitle() {
        return this.subtitle;
    }

    public final TextView getTitle() {
        return this.title;
    }
}
