/*
 * Tests FilterActivity and provides helpers that the share-screen tests reuse. writePhoto makes a
 * one-colour 8x6 PNG, isGrey checks for equal channels, and saveBlackAndWhite runs a filter screen
 * through Black & white and Save and returns its result. The tests check that a save goes to a new
 * grey file and leaves the input alone, that sepia orders the channels and Original restores the
 * photo, and that Back cancels.
 */
package com.belmetix.flag.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.belmetix.flag.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    /** Writes a photo of one colour as PNG, as the camera or gallery part of the app would. */
    public static File writePhoto(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // All files share the app's files folder, so writing the same name again replaces the
        // earlier photo.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Returns true when the pixel's three colour channels are equal. */
    public static boolean isGrey(int pixel) {
        return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel);
    }

    /** Runs the editor that a share screen started: Black & white, then Save. Returns its result. */
    public static Intent saveBlackAndWhite(Intent edit) {
        // setup brings the screen through resume, so its buttons respond to clicks.
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, edit).setup().get();
        activity.findViewById(R.id.btn_black_white).performClick();
        activity.findViewById(R.id.btn_save).performClick();
        // Fails the calling test if Save did not end with RESULT_OK, so callers can rely on the
        // returned intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static Intent editIntent(File photo) {
        return new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("ImageUri", Uri.fromFile(photo).toString());
    }

    @Test
    public void blackAndWhiteSavedToNewFile() throws IOException {
        File photo = writePhoto("red.png", Color.RED);
        byte[] before = Files.readAllBytes(photo.toPath());

        Intent result = saveBlackAndWhite(editIntent(photo));

        String path = Uri.parse(result.getStringExtra("ImageUri")).getPath();
        // A different path proves the save went to a new file.
        assertNotEquals(photo.getPath(), path);
        int pixel = BitmapFactory.decodeFile(path).getPixel(3, 3);
        assertTrue(isGrey(pixel));
        // Grey but not white shows that red was desaturated, not blanked.
        assertNotEquals(Color.WHITE, pixel);
        // The input photo's bytes must be unchanged after the save.
        assertArrayEquals(before, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void sepiaTintsAndOriginalRestores() throws IOException {
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class,
                editIntent(writePhoto("white.png", Color.WHITE))).setup().get();
        ImageView shown = activity.findViewById(R.id.img_filter);

        activity.findViewById(R.id.btn_sepia).performClick();
        int sepia = ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0);
        // Sepia on white must give red greater than green, and green greater than blue.
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));

        activity.findViewById(R.id.btn_original).performClick();
        // Original must bring back the exact white, because it shows the unfiltered bitmap.
        assertEquals(Color.WHITE, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void leavingWithoutSavingCancels() throws IOException {
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class,
                editIntent(writePhoto("green.png", Color.GREEN))).setup();

        // No result was set, so finishing leaves the default RESULT_CANCELED.
        controller.get().onBackPressed();

        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }
}
