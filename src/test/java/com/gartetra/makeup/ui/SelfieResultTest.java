/*
 * Robolectric tests that walk the try-on screen's selfie flow, calling the renderer callbacks
 * (onSurfaceCreated, onSurfaceChanged, onDrawFrame) by hand. openTryOn grants the permissions,
 * starts the host activity for a picked look, waits for the intent it launches and builds the
 * try-on activity from that intent. takeSelfie then clicks the selfie button, waits out the
 * countdown and draws one frame, which should open the result dialog fragment under the tag "tag".
 * onSurfaceChanged must be called before takeSelfie, because the test expects the photo to have
 * the size passed there. MediaStoreProvider takes the place of the media store, so the save path
 * can be checked against its rows and files.
 */
package com.gartetra.makeup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.SelverelActivity;
import com.fendenia.marionnaudfrance.ui.activity.SelverelActivityTest;
import com.gartetra.makeup.ui.views.CountDownView;
import com.gartetra.makeup.ui.views.SelfieResultDialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Virtual make-up, part 2: the selfie on the try-on screen. The camera's GL thread does not run
 * here, so the test calls the screen's renderer callbacks as that thread would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class SelfieResultTest {

    /** The device's media store: rows in memory, each image a file under the public Pictures folder. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * A row's index in this list is its id, because insert hands out size minus one; delete
         * never removes anything, so ids stay stable.
         */
        final List<ContentValues> rows = new ArrayList<>();

        /**
         * Builds the image file path from the row's RELATIVE_PATH and the uri's id: id 0 with a
         * path of Pictures/X gives external storage/Pictures/X/0.png. An id with no row throws
         * IndexOutOfBoundsException.
         */
        File fileOf(Uri uri) {
            ContentValues row = rows.get((int) ContentUris.parseId(uri));
            return new File(Environment.getExternalStorageDirectory(), row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/" + ContentUris.parseId(uri) + ".png");
        }

        /**
         * Stores a copy of the values, so later changes by the caller leave the row alone. The
         * returned uri ends in the new index, so the first insert gives .../0.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        /**
         * Merges the values into the existing row, which is how IS_PENDING later reads false. The
         * selection is ignored and one row is always reported.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            rows.get((int) ContentUris.parseId(uri)).putAll(values);
            return 1;
        }

        /**
         * The parent folders are created first, so the first write under a new RELATIVE_PATH can
         * open its file. parseMode turns a mode string such as "w" into open flags.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = fileOf(uri);
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Returning true reports that the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** From the app's start through the make-up host, which opens the try-on screen. */
    private static MainMakeUpActivity openTryOn() throws InterruptedException {
        // Camera and storage permissions are granted up front, so neither activity has to ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent next = SelverelActivityTest.pickLook("Day look");
        SelverelActivity host = Robolectric.buildActivity(SelverelActivity.class, next).setup().get();
        // A one-element array lets the lambda store the intent it polls for.
        // getNextStartedActivity removes the intent from the queue, so it can't simply be read
        // again later.
        Intent[] tryOn = new Intent[1];
        assertTrue(ShopTestApp.await(() -> (tryOn[0] = shadowOf(host).getNextStartedActivity()) != null, 5000));
        return Robolectric.buildActivity(MainMakeUpActivity.class, tryOn[0]).setup().get();
    }

    /** The selfie button, then the 3-2-1 countdown, then the camera's next frame. */
    static SelfieResultDialogFragment takeSelfie(MainMakeUpActivity tryOn) throws InterruptedException {
        // The test expects this click to start the 3-2-1 countdown.
        tryOn.findViewById(R.id.retake).performClick();
        // a frame drawn before the countdown has run is no photo
        tryOn.onDrawFrame(null);
        CountDownView countDown = tryOn.findViewById(R.id.countDown);
        TextView count = countDown.findViewById(R.id.text);
        // Waits until the countdown shows "1" and has stopped. The null check after it confirms
        // that no photo was taken while it ran.
        assertTrue(ShopTestApp.await(() -> "1".equals(count.getText().toString()) && !countDown.isAlreadyCountingDown(), 5000));
        assertNull(tryOn.getSupportFragmentManager().findFragmentByTag("tag"));
        // This first frame after the countdown is the one expected to become the photo.
        tryOn.onDrawFrame(null);
        // The dialog is added asynchronously. The test waits first for the fragment and then for
        // its view, because the helpers below call requireView.
        assertTrue(ShopTestApp.await(() -> tryOn.getSupportFragmentManager().findFragmentByTag("tag") != null, 3000));
        SelfieResultDialogFragment result = (SelfieResultDialogFragment) tryOn.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(ShopTestApp.await(() -> result.getView() != null, 3000));
        return result;
    }

    /**
     * Returns the bitmap the preview shows right now. The tests compare its identity to tell when
     * a filter has replaced it. It throws ClassCastException if the drawable is not a
     * BitmapDrawable.
     */
    private static Bitmap shown(SelfieResultDialogFragment result) {
        ImageView preview = result.requireView().findViewById(R.id.previewImage);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    /**
     * Expects the latest dialog to be an appcompat AlertDialog and returns its message text.
     */
    private static String alertMessage() {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aSelfieOpensWithFiltersAndTheFilteredPhotoIsSaved() throws Exception {
        // Registered under MediaStore.AUTHORITY before the activity starts, so MediaStore uris
        // resolve to the in-memory provider.
        MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainMakeUpActivity tryOn = openTryOn();
        // the camera's GL thread sets up the renderer: its shaders and textures are read from the assets
        tryOn.onSurfaceCreated(null, null);
        // The 60x80 passed here is the size the photo is expected to have.
        tryOn.onSurfaceChanged(null, 60, 80);
        // An empty log under the activity's class name means the renderer setup logged nothing.
        assertTrue(ShadowLog.getLogsForTag(MainMakeUpActivity.class.getName()).isEmpty());

        SelfieResultDialogFragment result = takeSelfie(tryOn);
        Bitmap photo = result.getOriginalBitmap();
        assertEquals(60, photo.getWidth());
        assertEquals(80, photo.getHeight());
        // The preview shows the very same bitmap object, not a copy.
        assertEquals(photo, shown(result));
        // Robolectric's legacy graphics loses the pixels of the flipped GL frame, so the photo
        // comes out blank here: it gets the camera's picture, one skin colour
        int[] skin = new int[60 * 80];
        // 0xffc89678 is opaque ARGB with red 200, green 150 and blue 120. The row stride of 60
        // fills the whole 60x80 bitmap, which requires the photo bitmap to be mutable.
        Arrays.fill(skin, 0xffc89678);
        photo.setPixels(skin, 0, 60, 0, 0, 60, 80);

        RecyclerView filters = result.requireView().findViewById(R.id.filterRecyclerView);
        // the filter pack, its first entries in view
        assertTrue(ShopTestApp.await(() -> filters.getAdapter().getItemCount() == 6 && filters.getChildCount() > 2, 5000));
        // Only laid-out children are read, so an index into names equals a child position. If
        // "Bright" were off screen, indexOf would give -1.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < filters.getChildCount(); i++) {
            names.add(((TextView) filters.getChildAt(i).findViewById(R.id.filterName)).getText().toString());
        }
        System.out.println("Selfie filters: " + names);
        // The first filter, Normal, starts out selected.
        assertEquals("Normal", names.get(0));
        assertTrue(filters.getChildAt(0).isSelected());

        filters.getChildAt(names.indexOf("Bright")).performClick();
        // A changed bitmap reference shows that the filtered image has replaced the photo.
        assertTrue(ShopTestApp.await(() -> shown(result) != photo, 3000));
        Bitmap bright = shown(result);
        int before = photo.getPixel(30, 40);
        int after = bright.getPixel(30, 40);
        System.out.printf("Photo pixel %08x, with Bright %08x%n", before, after);
        // Bits 16 to 23 hold red and the low byte holds blue. From red 200 and blue 120, Bright
        // must raise both channels.
        assertTrue((after >> 16 & 0xff) > (before >> 16 & 0xff) && (after & 0xff) > (before & 0xff));
        assertTrue(filters.getChildAt(names.indexOf("Bright")).isSelected());

        // Saving should end in an alert carrying save_success_message, and in exactly one
        // media-store row of type image/png with IS_PENDING cleared.
        result.requireView().findViewById(R.id.saveButton).performClick();
        assertTrue(ShopTestApp.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        assertEquals(tryOn.getString(R.string.save_success_message), alertMessage());
        assertEquals(1, mediaStore.rows.size());
        ContentValues row = mediaStore.rows.get(0);
        assertEquals("image/png", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertFalse(row.getAsBoolean(MediaStore.MediaColumns.IS_PENDING));
        // Rebuilds the uri of row 0 only to find its file, since fileOf uses just the id.
        File saved = mediaStore.fileOf(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0));
        System.out.println("Saved " + saved + ", " + saved.length() + " bytes");
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(file);
        assertEquals(60, file.getWidth());
        // The pixel read here differs from the one sampled above, which works because the photo is
        // one colour. Every filtered pixel should therefore equal after.
        assertEquals(80, file.getHeight());
        // the photo as filtered, not as taken
        assertEquals(after, file.getPixel(30, 10));
    }

    @Test
    public void leavingRetakingAndSharingTheSelfie() throws Exception {
        // Only the surface size is set in this test; the renderer setup in onSurfaceCreated is not
        // run.
        MainMakeUpActivity tryOn = openTryOn();
        tryOn.onSurfaceChanged(null, 60, 80);
        SelfieResultDialogFragment result = takeSelfie(tryOn);

        // nothing saved or shared: back asks before the photo is thrown away
        result.getDialog().onBackPressed();
        // Back brings up the exit confirmation and leaves the result dialog showing until the
        // positive button is clicked.
        assertEquals(tryOn.getString(R.string.exit_message), alertMessage());
        assertTrue(result.getDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ShopTestApp.await(() -> tryOn.getSupportFragmentManager().findFragmentByTag("tag") == null, 3000));

        // retake from the result: the countdown runs again and the next frame is a new photo
        SelfieResultDialogFragment first = takeSelfie(tryOn);
        // Retake closes the result dialog and restarts the countdown. The test waits for both to
        // finish before drawing the next frame.
        first.requireView().findViewById(R.id.retakeButton).performClick();
        CountDownView countDown = tryOn.findViewById(R.id.countDown);
        assertTrue(ShopTestApp.await(() -> tryOn.getSupportFragmentManager().findFragmentByTag("tag") == null
                && !countDown.isAlreadyCountingDown(), 5000));
        tryOn.onDrawFrame(null);
        // Checking identity against first ensures the fragment found is a new result, not the old
        // one still held by the manager.
        assertTrue(ShopTestApp.await(() -> {
            DialogFragment shown = (DialogFragment) tryOn.getSupportFragmentManager().findFragmentByTag("tag");
            return shown != null && shown != first && shown.getView() != null;
        }, 3000));
        SelfieResultDialogFragment second = (SelfieResultDialogFragment) tryOn.getSupportFragmentManager().findFragmentByTag("tag");

        // sharing offers the photo to other apps; once shared, back leaves without asking
        second.requireView().findViewById(R.id.shareButton).performClick();
        // The chooser is read right after the click with no wait, so sharing starts it at once.
        Intent chooser = shadowOf(tryOn).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared image is sent as image/jpeg, while the saved one is image/png.
        assertEquals("image/jpeg", send.getType());
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        System.out.println("Shared " + photo);
        // The stream is a content uri from the app's own provider, whose authority is the package
        // name plus ".provider".
        assertEquals(tryOn.getPackageName() + ".provider", photo.getAuthority());
        // The latest dialog is remembered so that 243 can show back opened no new confirmation
        // once the photo was shared.
        Dialog latest = ShadowDialog.getLatestDialog();
        second.getDialog().onBackPressed();
        assertTrue(ShopTestApp.await(() -> tryOn.getSupportFragmentManager().findFragmentByTag("tag") == null, 3000));
        assertEquals(latest, ShadowDialog.getLatestDialog());
    }
}
