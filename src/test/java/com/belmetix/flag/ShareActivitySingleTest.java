/*
 * Robolectric tests for the single-photo share screen, opened on an 8x6 red PNG before each test.
 * They check what the screen shows, the intent each button wraps in a chooser, and the rate
 * button's fallback from the market Uri to the web page. They also cover the edit round trip
 * through the real FilterActivity and how the device name is formatted. The helpers come from
 * FilterActivityTest, so the edit result fed back is a real saved file.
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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetix.flag.edit.FilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareActivitySingleTest {

    File photo;
    ShareActivitySingle activity;

    @Before
    public void open() throws Exception {
        // writePhoto makes an 8x6 bitmap, which is why the width check expects 8.
        photo = writePhoto("photo.png", Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivitySingle.class)
                .putExtra("ImagePath", photo.getPath());
        activity = Robolectric.buildActivity(ShareActivitySingle.class, intent).setup().get();
    }

    /** Clicks the view and returns the intent wrapped in the chooser that the click started. */
    private Intent chosen(int viewId, String chooserTitle) {
        activity.findViewById(viewId).performClick();
        // Robolectric removes the intent from its queue when it is read, so each call sees only
        // what this click started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Every button here wraps its intent in a chooser, and the chooser title tells which
        // button fired.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(chooserTitle, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void opensWithPhotoBackgroundToolbarAndBanner() {
        ImageView shown = activity.findViewById(R.id.img_share_single);
        assertEquals(8, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        ImageView background = activity.findViewById(R.id.BackgroundBlurLayer);
        // Ties the background to R.drawable.background, the id held in
        // ImageResources.backgroundImage.
        assertEquals(R.drawable.background, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals("Photo Share", activity.getSupportActionBar().getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The AdView stub shows "Ad" once loadAd is called, so this text proves the banner was
        // loaded.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void sharesThePhotoToEachApp() {
        int[] buttons = {R.id.facebook, R.id.instagram, R.id.whatsapp};
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.whatsapp"};
        // Buttons and package names are paired by index, and all the clicks run on the same
        // activity in turn.
        for (int i = 0; i < buttons.length; i++) {
            Intent send = chosen(buttons[i], "Share to");
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(packages[i], send.getPackage());
            assertEquals("Made with Flag Android app", send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void sharesThePhotoToAnyAppWithTheAppName() {
        Intent send = chosen(R.id.more, "Share photo");
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // With no package set, the chooser offers every app that takes the image.
        assertEquals(null, send.getPackage());
        assertEquals("Flag", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesTheAppStoreLink() {
        Intent send = chosen(R.id.CardViewShare, "Share Flag");
        assertEquals("text/plain", send.getType());
        // Only the start and end of the message are fixed, and the text between them is free.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out Flag"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("Flag. https://play.google.com/store/apps/details?id=com.belmetix.flag"));
    }

    @Test
    public void feedbackMailCarriesVersionAndDevice() {
        Intent mail = chosen(R.id.btn_feedbak, "Send mail");
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Flag1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start of the body is checked: a newline, the formatted device name, then 35
        // after SystemVersion under this test setup.
        assertTrue(body.startsWith("\n Device :" + ShareActivitySingle.getDeviceName() + "\n SystemVersion:35"));
    }

    @Test
    public void rateOpensTheMarketOrElseTheStorePage() {
        // With checkActivities(true), starting an intent that nothing handles fails as it would on
        // a device, and this is what forces the fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belmetix.flag"));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.belmetix.flag"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, store);

        // Only the web intent resolves at this point, so the click must open the store page.
        activity.findViewById(R.id.btn_ratenow).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // Once the market intent resolves as well, the same click must prefer it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        activity.findViewById(R.id.btn_ratenow).performClick();
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void editReplacesAndShowsThePhoto() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The screen must start the editor with request code 0.
        assertEquals(0, edit.requestCode);
        assertEquals(Uri.fromFile(photo).toString(), edit.intent.getStringExtra("ImageUri"));

        Intent result = saveBlackAndWhite(edit.intent);
        // Hands back the editor's saved black-and-white file as a RESULT_OK result.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, result);

        File edited = new File(Uri.parse(result.getStringExtra("ImageUri")).getPath());
        // Equal bytes show that the edited file was copied over the photo's own file, not just
        // pointed to.
        assertArrayEquals(Files.readAllBytes(edited.toPath()), Files.readAllBytes(photo.toPath()));
        ImageView shown = activity.findViewById(R.id.img_share_single);
        // Pixel (1,1) was red. Grey shows the screen reloaded the photo after the copy.
        assertTrue(isGrey(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(1, 1)));
    }

    @Test
    public void editThatCannotBeCopiedKeepsThePhotoAndSaysSo() throws Exception {
        byte[] before = Files.readAllBytes(photo.toPath());
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = saveBlackAndWhite(edit.intent);
        // Deleting the saved file before the result is delivered makes the copy fail.
        new File(Uri.parse(result.getStringExtra("ImageUri")).getPath()).delete();
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, result);

        assertArrayEquals(before, Files.readAllBytes(photo.toPath()));
        assertEquals("The edited photo could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upCloses() {
        // Home is the up arrow turned on by DISPLAY_HOME_AS_UP.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceNameIsCapitalizedOnce() {
        // Each row is manufacturer, model and expected name. When the model starts with the
        // manufacturer, case-sensitively (rows 2 and 4, where the empty manufacturer always
        // matches), only the model is returned, with the first letter of each space-separated word
        // raised: 3rd becomes 3Rd and x-ray becomes X-ray. Otherwise (rows 1 and 3), manufacturer
        // and model are joined by a space and left as given.
        String[][] cases = {
                {"Google", "Pixel 3", "Google Pixel 3"},
                {"lg", "lg g3", "Lg G3"},
                {"LGE", "lge x-ray 3rd", "LGE lge x-ray 3rd"},
                {"", "x-ray 3rd door", "X-ray 3Rd Door"}};
        for (String[] device : cases) {
            // ShadowBuild changes Build.MANUFACTURER and Build.MODEL for the rest of this test.
            ShadowBuild.setManufacturer(device[0]);
            ShadowBuild.setModel(device[1]);
            assertEquals(device[2], ShareActivitySingle.getDeviceName());
        }
    }
}
