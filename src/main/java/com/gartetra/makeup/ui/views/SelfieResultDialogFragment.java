/*
 * Shows a captured selfie in a dialog where the user can apply photo filters, save or share the
 * image, retake it, or see the products it features. The fragment owns the original bitmap and
 * hands it to SelfieViewModel in onCreate; onViewCreated then wires the view to the model's
 * LiveData streams for thumbnails, loading state, the filtered preview, and the saved and shared
 * flags. Choosing a thumbnail calls back into the model, which publishes a filtered bitmap that
 * the preview observer displays. Back navigation asks for confirmation until the image has been
 * saved or shared. Dismissal reports whether a retake was requested through a fragment result.
 */
package com.gartetra.makeup.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.core.view.ViewKt;

import com.fendenia.marionnaudfrance.R;
import app.ids.IntegerIds;
import app.ids.StringIds;
import app.privotor.catalog.PrivotorCategory;
import app.privotor.catalog.PrivotorLook;
import app.privotor.catalog.PrivotorProduct;
import app.assets.MakeUpSettingsManager;
import app.model.MakeUpSelection;
import com.gartetra.makeup.ui.ThumbnailItem;
import com.gartetra.makeup.ui.adapter.FilterAdapter;
import com.gartetra.makeup.ui.adapter.FilterViewHolder;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

/**
 * setSelection or setSelectedProducts must be called before the view is created, because
 * onViewCreated reads them once to fill the product call-to-action.
 */
public final class SelfieResultDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion();
    /**
     * Source image for the preview, the thumbnails, the filter model and the shared file;
     * shareSelfie draws on a copy, so this bitmap is left unchanged.
     */
    private final Bitmap originalBitmap;
    /**
     * Stays false unless the retake button is pressed; onDismiss reports it to the caller.
     */
    private boolean retakeSelfie;
    /**
     * Assigned in onCreate; every other member that reads it relies on onCreate having run first.
     */
    private SelfieViewModel viewModel;
    private PrivotorCategory selection;
    /**
     * Defaults to empty so onViewCreated falls back to the category in selection.
     */
    private List<MakeUpSelection> selectedProducts = CollectionsKt.emptyList();
    /**
     * The adapter is built on first access through AdapterFactory and reused afterwards, so every
     * caller shares one list.
     */
    private final Lazy<FilterAdapter> adapter = LazyKt.lazy(AdapterFactory.INSTANCE);
    /**
     * Every thumbnail model carries this callback; a tap marks that position selected and asks the
     * model to filter, and the resulting bitmap reaches the preview through the filtered-bitmap
     * observer.
     */
    private final Function2<Integer, Filter, Unit> onFilterChanged = new Function2<Integer, Filter, Unit>() {
        public final void onFilterSelected(int position, Filter filter) {
            SelfieResultDialogFragment.this.lazyAdapter().setSelectedPosition(position);
            SelfieResultDialogFragment.this.viewModel.applyFilter(filter);
        }

        @Override
        public Unit invoke(Integer position, Filter filter) {
            // The boxed position is unboxed here, so a null position would throw.
            this.onFilterSelected(((Number) position).intValue(), filter);
            return Unit.INSTANCE;
        }
    };

    public SelfieResultDialogFragment(Bitmap bitmap) {
        this.originalBitmap = bitmap;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A custom Dialog so that the system back key goes through the same exit check as the
        // toolbar arrow.
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                // A null flag counts as not set, so confirmation is asked until a save or a share
                // has set either flag to true.
                if (!Boolean.TRUE.equals(viewModel.getSavedFlag().getValue()) && !Boolean.TRUE.equals(viewModel.getExtraFlag().getValue())) {
                    SelfieResultDialogFragment.this.confirmExit();
                } else {
                    this.dismiss();
                }

            }
        };
    }

    public final Bitmap getOriginalBitmap() {
        return this.originalBitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, paired with the theme resource given.
        this.setStyle(0, IntegerIds.integerId);
        // Scoped to this fragment, so the same model instance is returned if the fragment is
        // recreated while its owner survives.
        ViewModel model = new ViewModelProvider(this).get(SelfieViewModel.class);
        this.viewModel = (SelfieViewModel) model;
        this.viewModel.updateBitmap(this.originalBitmap);
    }

    private final FilterAdapter lazyAdapter() {
        return (FilterAdapter) this.adapter.getValue();
    }

    private final Animation createSlideInAnimation() {
        // Mode 2 is Animation.RELATIVE_TO_PARENT, so the view starts one full parent width to the
        // left (x = -1.0) and slides to its laid-out position (x = 0), with no vertical move.
        TranslateAnimation slideIn = new TranslateAnimation(2, -1.0F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
        slideIn.setDuration(250L);
        // The overshoot makes the container pass its final spot briefly and then settle back, over
        // the 250 ms.
        slideIn.setInterpolator(new OvershootInterpolator());
        return slideIn;
    }

    /**
     * Observer of the saved flag: it swaps the save button icon and shows an alert with the
     * success or failure message, treating null the same as false.
     */
    private static final void showRetakeResult(SelfieResultDialogFragment fragment, Boolean retake) {
        String message;
        int messageId;
        if (Boolean.TRUE.equals(retake)) {
            messageId = R.string.save_success_message;
        } else {
            messageId = R.string.save_fail_message;
        }

        message = fragment.getString(messageId);
        View root = fragment.getView();
        ((AppCompatImageButton) (root == null ? null : root.findViewById(R.id.saveButton)))
                .setImageResource(Boolean.TRUE.equals(retake) ? R.drawable.ic_saved : R.drawable.ic_save);
        AlertDialog.Builder builder = (new AlertDialog.Builder(fragment.requireContext())).setTitle(fragment.getString(R.string.save_title));
        builder.setMessage((CharSequence) message);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dismissAlert(dialog, which))
            .show();
    }

    private static final void dismissAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static final void updateSelfieButtonIcon(SelfieResultDialogFragment fragment, Boolean shared) {
        View root = fragment.getView();
        ((AppCompatImageButton) (root == null ? null : root.findViewById(R.id.shareButton)))
                .setImageResource(Boolean.TRUE.equals(shared) ? R.drawable.ic_shared : R.drawable.ic_share);
    }

    private static final void onSelfieClick(SelfieResultDialogFragment fragment, View view) {
        fragment.shareSelfie();
    }

    private static final void onPermissionButtonClick(SelfieResultDialogFragment fragment, View view) {
        // Only below API 29 is the storage write permission needed and checked; 0 is
        // PERMISSION_GRANTED, and request code 100 is matched in onRequestPermissionsResult, which
        // retries the save.
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(fragment.requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            fragment.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
        } else {
            SelfieViewModel model = fragment.viewModel;
            View root = fragment.getView();
            View banner = root == null ? null : root.findViewById(R.id.selfieBanner);
            // Only the rendered banner view is handed to the model to save, not the full photo.
            model.saveImage(ViewKt.drawToBitmap(banner, Bitmap.Config.ARGB_8888));
        }
    }

    private static final void onRetakeClick(SelfieResultDialogFragment fragment, View view) {
        fragment.retakeSelfie = true;
        // retakeSelfie is set before dismiss because onDismiss reads it into the result bundle.
        fragment.dismiss();
    }

    private static final void onNavigationClick(SelfieResultDialogFragment fragment, View view) {
        Dialog dialog = fragment.getDialog();
        if (dialog != null) {
            // Routes the toolbar arrow through the dialog's back handling, so the same
            // confirmation rule applies.
            dialog.onBackPressed();
        }

    }

    /**
     * Observer of the thumbnail list: it converts each ThumbnailItem into a FilterModel that holds
     * the shared filter callback.
     */
    private static final void updateThumbs(SelfieResultDialogFragment fragment, List thumbs) {
        // collectionSizeOrDefault returns the list size as the initial capacity, or 10 for a
        // non-collection iterable.
        Collection items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(thumbs, 10));
        for (ThumbnailItem thumb : (List<ThumbnailItem>) thumbs) {
            items.add(new FilterViewHolder.FilterModel(thumb.getImage(), thumb.getFilter(), thumb.getName(), fragment.onFilterChanged));
        }

        // The adapter's items are replaced wholesale and then redrawn in full; selectDefaultIfNone
        // runs last so it sees the new list.
        fragment.lazyAdapter().getItems().clear();
        fragment.lazyAdapter().getItems().addAll(items);
        fragment.lazyAdapter().notifyDataSetChanged();
        fragment.lazyAdapter().selectDefaultIfNone();
    }

    private static final void updateProgress(SelfieResultDialogFragment fragment, Boolean value) {
        View root = fragment.getView();
        ProgressBar progressBar = (ProgressBar) (root == null ? null : root.findViewById(R.id.progressBar));
        progressBar.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    private static final void showPreview(SelfieResultDialogFragment fragment, Bitmap bitmap) {
        View root = fragment.getView();
        ImageView preview = (ImageView) (root == null ? null : root.findViewById(R.id.previewImage));
        // The null check guards against an update arriving when the view is gone.
        if (preview != null) {
            preview.setImageBitmap(bitmap);
        }

    }

    private final void shareSelfie() {
        try {
            Context context = getContext();
            if (context != null) {
                String fileName = this.getString(R.string.selfie_file);
                String subject = this.getString(R.string.selfie_subject);
                File cacheDir = context.getCacheDir();
                // mkdirs is called only when the cache directory is absent; its result is not
                // checked, and a failure surfaces from createTempFile.
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                // The file name is the string-resource prefix, a unique part and ".jpeg";
                // File.createTempFile throws if the prefix is shorter than three characters.
                File shareFile = File.createTempFile(fileName, ".jpeg", cacheDir);
                // Canvas needs a mutable bitmap, so a mutable copy is made and the original stays
                // untouched for filtering.
                Bitmap bitmap = this.originalBitmap.copy(this.originalBitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);
                View root = this.getView();
                View bannerView = root == null ? null : root.findViewById(R.id.selfieBanner);
                Bitmap banner = ViewKt.drawToBitmap(bannerView, Bitmap.Config.ARGB_8888);
                try {
                    // The banner is pinned to the bottom-left: for a 1920-pixel-tall photo and a
                    // 200-pixel banner, its top edge goes at y = 1720.
                    canvas.drawBitmap(banner, 0.0F, bitmap.getHeight() - banner.getHeight(), null);
                } catch (Exception e) {
                    String message = e.getMessage();
                    // A drawing failure only shows a toast; the photo is still shared without the
                    // banner.
                    Toast.makeText(context, (CharSequence) (message == null ? "null" : message), Toast.LENGTH_LONG).show();
                }

                // The stream is closed on both paths: on failure closeFinally closes it and
                // attaches any close error to the original throwable, and on success the call
                // below closes it.
                FileOutputStream stream = new FileOutputStream(shareFile);
                try {
                    // Quality 100 is the maximum JPEG quality setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableKt.closeFinally(stream, e);
                    }
                }

                CloseableKt.closeFinally(stream, null);
                // The authority must match a FileProvider declared as package name plus
                // ".provider" that exposes the cache directory; otherwise getUriForFile throws.
                Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", shareFile);
                if (fileUri != null) {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra("android.intent.extra.SUBJECT", subject);
                    shareIntent.putExtra("android.intent.extra.STREAM", fileUri);
                    // Setting the shared flag before opening the chooser flips the share icon
                    // through its observer, and it lets back press dismiss without confirmation.
                    this.viewModel.getExtraFlag().setValue(Boolean.TRUE);
                    this.startActivity(Intent.createChooser(shareIntent, (CharSequence) subject));
                }
            }
        } catch (Throwable e) {
            // Any checked failure, such as an IOException from file creation, leaves the method
            // unwrapped through sneakyThrow.
            throw sneakyThrow(e);
        }

    }

    private final void showSelection(String categoryId, String selection, List<PrivotorProduct> products) {
        int count = products.size();
        // An empty product list leaves the call-to-action hidden and untouched.
        if (count > 0) {
            View root = this.getView();
            TextView selectionTitle = (TextView) (root == null ? null : root.findViewById(R.id.selectionTitle));
            if (selectionTitle != null) {
                selectionTitle.setText((CharSequence) selection);
            }
            root = this.getView();
            TextView productCount = (TextView) (root == null ? null : root.findViewById(R.id.productCount));
            if (productCount != null) {
                // The plural form is chosen by count, and count is also the format argument, so
                // for 3 products the plural string receives 3.
                productCount.setText((CharSequence) this.getResources().getQuantityString(StringIds.stringId, count, Integer.valueOf(count)));
            }
            root = this.getView();
            TextView showProductsButton = (TextView) (root == null ? null : root.findViewById(R.id.showProductsButton));
            if (showProductsButton != null) {
                // categoryId and products are captured when the listener is set, so a tap applies
                // this list even if the selection fields change later.
                showProductsButton.setOnClickListener(clicked -> onShowProductsClick(categoryId, products, clicked));
            }
            root = this.getView();
            View callToAction = root == null ? null : root.findViewById(R.id.callToAction);
            if (callToAction != null) {
                callToAction.setVisibility(View.VISIBLE);
            }
        }

    }

    private static final void onShowProductsClick(String categoryId, List products, View view) {
        MakeUpSettingsManager.Companion.applyProducts(categoryId, products);
    }

    private final void confirmExit() {
        Context context = this.getContext();
        if (context != null) {
            AlertDialog.Builder builder = (new AlertDialog.Builder(context)).setTitle(this.getString(R.string.exit_title));
            builder.setMessage(this.getString(R.string.exit_message));
            builder.setCancelable(true);
            // Confirming closes the whole selfie dialog, which triggers onDismiss and its result;
            // cancel closes only this alert.
            builder.setPositiveButton(R.string.exit_confirm, (dialog, which) -> onExitConfirmed(dialog, which));
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dismissCancelDialog(dialog, which));
            builder.show();
        }

    }

    private final void onExitConfirmed(DialogInterface dialog, int which) {
        dismiss();
    }

    private final void dismissCancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_selfie_result, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whatever the grant results say, permission is checked again directly; only code 100 with
        // the permission granted triggers the save, and everything else goes to the default
        // handling.
        if (requestCode == 100 && ContextCompat.checkSelfPermission(requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            SelfieViewModel model = this.viewModel;
            View root = this.getView();
            View banner = root == null ? null : root.findViewById(R.id.selfieBanner);
            model.saveImage(ViewKt.drawToBitmap(banner, Bitmap.Config.ARGB_8888));
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The result is posted under "SELFIE_RESULT_KEY" on every dismissal, whether by retake,
        // confirmed exit or back after saving or sharing, carrying a "RETAKE SELFIE" boolean.
        Bundle result = new Bundle();
        result.putBoolean("RETAKE SELFIE", this.retakeSelfie);
        FragmentKt.setFragmentResult(this, "SELFIE_RESULT_KEY", result);
    }

    public final void setSelection(PrivotorCategory category) {
        selection = category;
    }

    public final void setSelectedProducts(List<MakeUpSelection> products) {
        this.selectedProducts = products;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View root = getView();
        ((Toolbar) (root == null ? null : root.findViewById(R.id.toolbar))).setNavigationIcon(R.drawable.ic_back);
        root = getView();
        ((Toolbar) (root == null ? null : root.findViewById(R.id.toolbar))).setTitle(getString(R.string.selfie_title));
        root = getView();
        ((Toolbar) (root == null ? null : root.findViewById(R.id.toolbar))).setNavigationOnClickListener(clicked -> onNavigationClick(this, clicked));
        root = getView();
        ImageView preview = (ImageView) (root == null ? null : root.findViewById(R.id.previewImage));
        if (preview != null) {
            preview.setImageBitmap(originalBitmap);
        }
        // Observers are bound to the view lifecycle owner, so they stop when the view is destroyed
        // even if the fragment remains.
        viewModel.getThumbsLiveData().observe(this.getViewLifecycleOwner(), thumbs -> updateThumbs(this, thumbs));
        viewModel.getLoadingFlag().observe(this.getViewLifecycleOwner(), loading -> updateProgress(this, loading));
        viewModel.getFilteredBitmap().observe(this.getViewLifecycleOwner(), bitmap -> showPreview(this, bitmap));
        viewModel.getSavedFlag().observe(this.getViewLifecycleOwner(), saved -> showRetakeResult(this, saved));
        viewModel.getExtraFlag().observe(this.getViewLifecycleOwner(), shared -> updateSelfieButtonIcon(this, shared));
        root = getView();
        ImageButton shareButton = (AppCompatImageButton) (root == null ? null : root.findViewById(R.id.shareButton));
        if (shareButton != null) {
            shareButton.setOnClickListener(clicked -> onSelfieClick(this, clicked));
        }
        root = getView();
        ImageButton saveButton = (AppCompatImageButton) (root == null ? null : root.findViewById(R.id.saveButton));
        if (saveButton != null) {
            saveButton.setOnClickListener(clicked -> onPermissionButtonClick(this, clicked));
        }
        root = getView();
        ((ImageFilterSelectorView) (root == null ? null : root.findViewById(R.id.filterSelector))).setAdapter(lazyAdapter());
        // Thumbnail loading starts after the thumbnail and loading observers are attached.
        viewModel.loadThumbs(originalBitmap);
        root = getView();
        ((ConstraintLayout) (root == null ? null : root.findViewById(R.id.filterContainer))).startAnimation(createSlideInAnimation());
        root = getView();
        ((ConstraintLayout) (root == null ? null : root.findViewById(R.id.filterContainer))).setVisibility(View.VISIBLE);
        root = getView();
        ImageButton retakeButton = (AppCompatImageButton) (root == null ? null : root.findViewById(R.id.retakeButton));
        if (retakeButton != null) {
            retakeButton.setOnClickListener(clicked -> onRetakeClick(this, clicked));
        }
        // Products chosen by the user take precedence over the category; with a non-empty list,
        // the call-to-action applies products with a null category id.
        if (!this.selectedProducts.isEmpty()) {
            String yourSelection = this.getString(R.string.your_selection);
            Iterable<MakeUpSelection> selections = this.selectedProducts;
            ArrayList<PrivotorProduct> products = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selections, 10));
            for (MakeUpSelection item : selections) {
                products.add(item.getProduct());
            }

            this.showSelection(null, yourSelection, products);
        } else if (this.selection != null) {
            String categoryId = this.selection == null ? null : this.selection.getId();
            String title = this.selection == null ? null : this.selection.getTitle();
            Iterable<PrivotorLook> looks = this.selection == null ? null : this.selection.getLooks();
            ArrayList<PrivotorProduct> products = null;
            if (looks != null) {
                products = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(looks, 10));
                for (PrivotorLook look : looks) {
                    products.add(look.getProduct());
                }
            }

            this.showSelection(categoryId, title, products);
        }

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the throwable pass as is without being wrapped; the
        // RuntimeException return type lets callers write throw sneakyThrow(e), which keeps the
        // compiler's flow analysis satisfied.
        throw (T) thrown;
    }

    public static final SelfieResultDialogFragment newInstance(Bitmap bitmap) {
        return Companion.newInstance(bitmap);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only the bitmap is passed in; selection data is set later through the two setters.
         */
        public final SelfieResultDialogFragment newInstance(Bitmap bitmap) {
            return new SelfieResultDialogFragment(bitmap);
        }
    }
}
