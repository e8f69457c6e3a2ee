/*
 * Robolectric tests for the pager share screen. open() writes red, green and blue photos, passes
 * the first two as FilePathStrings and the third as ImagePath, and starts at index 1. The tests
 * expect three pages and expect sharing and editing to act on whichever page is showing. After an
 * edit, the same page should show the changed file and the other files should be untouched.
 */
package com.belmetix.flag;

import static com.belmetix.flag.edit.FilterActivityTest.isGrey;
import static com.belmetix.flag.edit.FilterActivityTest.saveBlackAndWhite;
import static com.belmetix.flag.edit.FilterActivityTest.writePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.belmetix.flag.edit.FilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    File[] photos = new File[3];
    ActivityController<ShareActivity> controller;
    ShareActivity activity;
    ViewPager pager;

    /** Opens the pager on the first two photos with the third as "ImagePath", at page 2. */
    @Before
    public void open() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            photos[i] = writePhoto("photo" + i + ".png", colors[i]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("FilePathStrings", new String[]{photos[0].getPath(), photos[1].getPath()})
                .putExtra("FileNameStrings", new String[]{"photo0.png", "photo1.png"})
                .putExtra("ImagePath", photos[2].getPath())
                .putExtra("current", 1);
        // setup runs create, start and resume. The controller is kept so a test can pause and
        // resume around a result.
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.pager);
    }

    /** The pixel at the centre of the page showing now. */
    private int shownPixel() {
        // Idling the main looper lets the pager finish its layout and scroll before the pages are
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            // The pager also keeps neighbouring pages as children, so the page on screen is the
            // one whose left edge equals the scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                return ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(4, 3);
            }
        }
        throw new AssertionError("no page showing");
    }

    @Test
    public void opensOnePagePerPhotoAtCurrent() {
        // The ImagePath photo becomes a third page after the two listed paths, as the index 2
        // share test shows.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Index 1 is the green photo.
        assertEquals(Color.GREEN, shownPixel());
        assertEquals("Photo Share", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void sharesThePageShowingNow() {
        // false skips the scroll animation, so the current item changes at once.
        pager.setCurrentItem(2, false);
        int[] buttons = {R.id.facebook, R.id.instagram, R.id.whatsapp, R.id.more};
        // null goes with the more button, whose send intent names no package.
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.whatsapp", null};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", send.getType());
            assertEquals(Uri.fromFile(photos[2]), send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(packages[i], send.getPackage());
            assertEquals("Made with Flag Android app", send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void editReplacesThePageShowingNowAndReopensIt() throws Exception {
        byte[] first = Files.readAllBytes(photos[0].toPath());
        byte[] last = Files.readAllBytes(photos[2].toPath());
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), edit.intent.getComponent().getClassName());
        // Since current is 1, the editor receives the green photo.
        assertEquals(Uri.fromFile(photos[1]).toString(), edit.intent.getStringExtra("ImageUri"));

        // On a device a returned result arrives after onPause and before onResume, and this pause
        // and resume reproduce that order.
        controller.pause();
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, saveBlackAndWhite(edit.intent));
        controller.resume();

        // The pager must stay on the page that was edited.
        assertEquals(1, pager.getCurrentItem());
        // Grey at index 1 shows that the page now reads the replaced file. PhotoPagerAdapter
        // decodes a file only when it builds a page.
        assertTrue(isGrey(shownPixel()));
        // Only the edited file may change, so both neighbours keep their bytes.
        assertArrayEquals(first, Files.readAllBytes(photos[0].toPath()));
        assertArrayEquals(last, Files.readAllBytes(photos[2].toPath()));
    }

    @Test
    public void upCloses() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
