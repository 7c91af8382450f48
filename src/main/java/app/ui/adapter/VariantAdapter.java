/*
 * Shows product variants held in a string-keyed map as a RecyclerView of colour swatches, image or
 * colour tiles, and size labels. A row position is an index into the map's key-set iteration
 * order, found by keyAt and indexOfKey, so positions stay meaningful only while the map is
 * unchanged. The value's class picks a layout resource that doubles as the view type, and
 * onCreateViewHolder inflates it directly. Selection is tracked by key: a click records the key,
 * redraws the old and new rows and tells the listener, while setSelectedKey does the same redraw
 * without calling the listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.gartetra.consumeraswatson.model.Image;
import com.gartetra.consumeraswatson.model.VariantColor;
import com.gartetra.consumeraswatson.model.VariantString;

import app.util.AppUtils;
import app.common.ui.util.CustomTypefaceSpan;
import app.util.SwatchDrawables;

import java.util.HashMap;

public class VariantAdapter extends RecyclerView.Adapter<VariantAdapter.VariantViewHolder> {

    /**
     * Stored by reference from setVariants; row order follows its key-set order, not insertion
     * order.
     */
    private HashMap<String, Object> variants = new HashMap();
    private String selectedKey;
    /**
     * Adapter position of the last bound selected row, which a click redraws as the old selection;
     * it starts at 0.
     */
    private int selectedPosition = 0;
    private OnVariantSelectedListener listener;
    private boolean compact = false;


    /**
     * Returns a width-by-height ARGB_8888 bitmap filled with one rectangle in the given colour.
     */
    public static Bitmap createColorBitmap(int width, int height, int color) {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(width, height, conf); // this creates a MUTABLE bitmap
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0, 0, width, height,paint);
        return bmp;
    }

    private String keyAt(int position){
        // Copies all keys to an array on each call; position must be between 0 and size minus 1.
        return (String) variants.keySet().toArray()[position];
    }

    private int indexOfKey(String key){
        // Linear scan over the key array; it gives -1 when the key is null or absent.
        for(int i = 0; i < variants.size(); i++) {
            if (variants.keySet().toArray()[i].equals(key))
                return i;
        }

        return -1;
    }

    private Object valueAt(int position){
        return variants.get(keyAt(position));
    }

    public static SpannableStringBuilder boldFirstWord(Context context, String text) {
        try {
            // The span covers the text up to the first space, e.g. "Rose Gold" bolds "Rose" (0 to
            // 4); any exception, such as null text, returns null instead.
            String firstWord = text.split(" ")[0];
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            Typeface font = ResourcesCompat.getFont(context, R.font.futura_std_medium);
            str.setSpan(new CustomTypefaceSpan(font), 0, firstWord.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return str;
        }
        catch (Exception e){
            return null;
        }
    }

    private void onVariantClicked(String key, VariantViewHolder holder, View v) {
        selectedKey = key;
        // selectedPosition still holds the old selected row here; onBindViewHolder moves it to the
        // clicked row when that row rebinds.
        notifyItemChanged(selectedPosition);
        notifyItemChanged(holder.getAdapterPosition());
        if (listener != null) {
            listener.onVariantSelected(key);
        }
    }

    public int getSelectedPosition(){
        // Recomputed from the key each time, so it is -1 when the key is not in the map.
        return indexOfKey(selectedKey);
    }

    public String getSelectedKey(){
        return selectedKey;
    }

    @Override
    public int getItemCount() {
        return this.variants != null ? variants.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object tag = valueAt(position);
        // Values of any other type fall back to the size layout, square in compact mode.
        int type = compact ? R.layout.product_variant_size_square : R.layout.product_variant_size;

        if(tag instanceof VariantColor)
            type = R.layout.product_variant_color;
        else if(tag instanceof VariantString) //Product Variant Size
            type = compact ? R.layout.product_variant_size_square : R.layout.product_variant_size;
        else if(tag instanceof Image)
            type = R.layout.product_variant_image;

        return type;
    }

    @Override
    public void onBindViewHolder(VariantViewHolder holder, int position) {
        Object tag = valueAt(position);
        String key = keyAt(position);
        if(tag instanceof VariantColor){
            VariantColor color = (VariantColor)tag;
            // A variant counts as available when its status is "inStock" or "lowStock", or when it
            // is sold in store only; otherwise the unavailable icon shows.
            Boolean inStock = color.getStock().getStockLevelStatus().equals("inStock") ||
                    color.getStock().getStockLevelStatus().equals("lowStock") ||
                    color.getStock().getStoreOnly();

            // An empty colour code falls back to a fixed default colour string.
            String colorCode = !TextUtils.isEmpty(color.getCode()) ? color.getCode() : "#10000000";

            SwatchDrawables.setSwatchColor(holder.colorImage, colorCode);
            holder.itemView.setSelected(key.equals(selectedKey));

            holder.unavailableIcon.setVisibility(inStock ? View.GONE : View.VISIBLE);
        }
        else if(tag instanceof Image){
            holder.itemView.setSelected(key.equals(selectedKey));
            Image image = (Image)tag;
            // An image without a format carries a colour string in its URL field, which is drawn
            // as a 50dp square; a colour that fails to parse is logged and the view is left as it
            // was.
            if(image.getFormat() == null){
                int size = (int)AppUtils.dpToPx( holder.itemView.getContext(), 50);
                try {
                    String colorCodeString = ((Image)tag).getUrl();
                    int colorCode = Color.parseColor(colorCodeString);
                    holder.imageView.setImageBitmap(VariantAdapter.createColorBitmap(size, size, colorCode));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            else {
                String imageUrl = AppHelper.resolveImageUrl(holder.itemView.getContext(), image.getUrl());
                Glide.with(holder.itemView.getContext())
                        .load(imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imageView);
            }
        }
        else if(tag instanceof  VariantString){

            VariantString string = (VariantString)tag;
            Boolean inStock = string.getStock().getStockLevelStatus().equals("inStock") ||
                    string.getStock().getStockLevelStatus().equals("lowStock") ||
                    string.getStock().getStoreOnly();

            // Out-of-stock sizes get the disabled background and a light grey text colour;
            // selection is set on the container rather than on the item view.
            holder.container.setBackgroundResource(inStock ? R.drawable.variant_selector_size_square : R.drawable.variant_selector_size_disabled_square);

            holder.container.setSelected(key.equals(selectedKey));
            holder.sizeText.setText(string.getDescription());
            holder.sizeText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), inStock ? R.color.textColor : R.color.textGrayLight));
        }

        if(key.equals(selectedKey)){
            selectedPosition = holder.getAdapterPosition();
        }

        // The lambda captures this row's key and holder, and each rebind replaces it.
        holder.itemView.setOnClickListener(v -> onVariantClicked(key, holder, v));
    }

    @Override
    public VariantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if(viewType == R.layout.product_variant_color) {
            // Colour swatches are one sixth of the screen width, e.g. 180px on a 1080px screen.
            v.setLayoutParams(new RecyclerView.LayoutParams(AppUtils.getScreenWidth(parent.getContext()) / 6, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        return new VariantViewHolder(v);
    }

    public void refreshAll(Boolean selectAll) {
        selectAll.booleanValue();
        notifyDataSetChanged();
    }

    public VariantAdapter setOnVariantSelectedListener(OnVariantSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void setSelectedKey(String selectedKey) {
        // The old position is looked up before the key changes, and that row is redrawn only if
        // the old key was in the map.
        int previousPosition = getSelectedPosition();
        this.selectedKey = selectedKey;
        if (getItemCount() > 0) {
            if (previousPosition >= 0) {
                notifyItemChanged(previousPosition);
            }
            notifyItemChanged(getSelectedPosition());
        }
    }

    public void setCompact(Boolean compact){
        this.compact = compact;
        // Size rows change view type with this flag, so a full refresh makes RecyclerView create
        // holders with the other layout.
        notifyDataSetChanged();
    }

    public void setVariants(HashMap<String, Object> variants){
        // Nothing is redrawn here; rows change only after a later refresh such as refreshAll or
        // setCompact.
        this.variants = variants;
    }

    public interface OnVariantSelectedListener {
        void onVariantSelected(String key);
    }

    /**
     * Looks up every view id; ids missing from the inflated layout give null fields, and binding
     * touches only the fields that the value type uses.
     */
    class VariantViewHolder extends RecyclerView.ViewHolder {
        private final ImageView colorImage;
        private final ImageView imageView;
        private final ImageView unavailableIcon;
        private final TextView sizeText;
        private final View container;

        VariantViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.imgVariantColor);
            imageView = itemView.findViewById(R.id.imgVariantImage);
            unavailableIcon = itemView.findViewById(R.id.imgVariantUnavailable);
            sizeText = itemView.findViewById(R.id.txtVariantSize);
            container = itemView.findViewById(R.id.variantContainer);
        }
    }
}
