/*
 * Shows one saved image and sends it to other apps through ACTION_SEND intents. Extra buttons
 * share the app's store link as text, start a feedback email carrying device details, and open the
 * store listing. imagePath, read once from the "ImagePath" extra in onCreate, and imageFile, made
 * from it, are the file behind every share, edit and overwrite. The edit menu item sends that
 * file's URI to FilterActivity under request code 0; onActivityResult shows the returned image and
 * copies it over imageFile, so later shares send the edited version. Banner ads are set up at the
 * end of onCreate.
 */
package com.belmetix.flag;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.applovin.c.n;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belmetix.flag.edit.FilterActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivitySingle extends AppCompatActivity {

    ImageView backgroundBlur;
    Toolbar toolbar;
    CardView shareCard;
    Button feedbackButton;
    Button rateButton;

    ImageView facebookButton;
    ImageView whatsappButton;
    ImageView instagramButton;
    ImageView moreButton;

    ImageView imageView;
    /**
     * Same file as imagePath; the rename in onActivityResult targets it.
     */
    File imageFile;

    String imagePath;
    private AdView adView;


    /**
     * Uses the model alone when it already begins with the manufacturer, compared
     * case-sensitively, so the name is not doubled. With manufacturer "abc", model "abc z9" gives
     * "Abc Z9" and model "Z9" gives "Abc Z9", with the model's own letters left as they are.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }
    /**
     * Uppercases the first letter at the start and the first letter after each whitespace. Other
     * letters are not lowercased, and non-letters before that letter keep the flag set, so "9abc
     * dEF" becomes "9Abc DEF". Null or empty input is returned unchanged.
     */
    private static String capitalizeWords(String s){
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Sends to a single package via setPackage inside a chooser; the text is three string
     * resources joined with no separator.
     */
    private void shareToInstagram(String type, Uri fileUri, String caption) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.made_with)+getResources().getString(R.string.app_name)+getResources().getString(R.string.android_app));

        share.setPackage("com.instagram.android");
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_to)));
    }

    /**
     * Unlike the other package targets, the text here is the caption given by the caller.
     */
    private void shareToWhatsapp(String type, Uri fileUri, String caption) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.putExtra(Intent.EXTRA_TEXT, caption);
        share.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_to)));
    }
    private void shareToFacebook(String type, Uri fileUri, String caption) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.made_with)+getResources().getString(R.string.app_name)+getResources().getString(R.string.android_app));

        share.setPackage("com.facebook.katana");
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_to)));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
        // Request code 0 is the one used by the edit menu item; cancelled or other results are
        // ignored.
        if (resultCode == RESULT_OK && requestCode == 0) {

            Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
            // Cleared first, then loaded from the returned URI, so the view shows the edited image
            // straight from the editor's file rather than from imagePath.
            imageView.setImageDrawable(null);
            imageView.setImageURI(uri);

            String filePath = uri.getPath();
            // The edited file is copied beside imagePath and then renamed over it, so the share
            // buttons and a later edit use the edited image, and a failed copy leaves imagePath whole.
            File copy = new File(imagePath + ".part");
            try {
                bin = new BufferedInputStream(new FileInputStream(filePath));
                bout = new BufferedOutputStream( new FileOutputStream(copy,false));
                // Copies in 1024-byte chunks, writing only the bytes each read returned; a
                // 3000-byte image goes as 1024, 1024 and 952.
                byte[] buf = new byte[1024];
                int count = bin.read(buf);
                while (count != -1) {
                    bout.write(buf, 0, count);
                    count = bin.read(buf);
                }
                // Flushed and closed before the rename so the whole copy is on disk before it
                // replaces imageFile.
                bout.close();
                if (!copy.renameTo(imageFile)) {
                    throw new IOException("Cannot replace " + imagePath);
                }
            } catch (IOException e) {
                // Drops any partial copy and tells the user the edit was not saved.
                copy.delete();
                Toast.makeText(this, R.string.edit_not_saved, Toast.LENGTH_LONG).show();
            }
            finally {
                try {
                    if (bin != null) {
                        bin.close();
                    }
                    if (bout != null) {
                        bout.close();
                    }
                } catch (IOException e) {}
            }

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_single);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        toolbar = findViewById(R.id.tool_bar);

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getResources().getString(R.string.photo_share));
        // Show the up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        backgroundBlur = findViewById(R.id.BackgroundBlurLayer);
        facebookButton = findViewById(R.id.facebook);
        instagramButton = findViewById(R.id.instagram);
        whatsappButton = findViewById(R.id.whatsapp);
        moreButton = findViewById(R.id.more);
        shareCard = findViewById(R.id.CardViewShare);
        feedbackButton = findViewById(R.id.btn_feedbak);
        rateButton = findViewById(R.id.btn_ratenow);
        backgroundBlur.setImageResource(ImageResources.backgroundImage);
        imageView = findViewById(R.id.img_share_single);

        // The "ImagePath" extra must be present: new File throws NullPointerException for a null
        // path.
        imagePath = getIntent().getStringExtra("ImagePath");
        imageFile = new File(imagePath);

        imageView.setImageURI(Uri.parse(imagePath));
        // Shares a text invitation rather than the image. The store link is built from
        // getPackageName, so it follows whatever package id the app is installed under.
        shareCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.check_out)+
                        getResources().getString(R.string.app_name)+
                        getResources().getString(R.string.the_free_app_for_create_best_photo)+getResources().getString(R.string.app_name)+
                        ". https://play.google.com/store/apps/details?id="+
                        getPackageName());
                Intent shareIntent = Intent.createChooser(sendIntent,
                        getResources().getString(R.string.share)+getResources().getString(R.string.app_name));
                startActivity(shareIntent);
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Each share button builds the URI from imagePath when clicked, so after an edit
                // it sends the replaced file.
                Uri fileUri = Uri.fromFile(new File(imagePath));
                String caption = getResources().getString(R.string.made_with)+getResources().getString(R.string.app_name)+getResources().getString(R.string.android_app);
                shareToFacebook("image/*", fileUri, caption);
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Uri fileUri = Uri.fromFile(new File(imagePath));
                String caption =getResources().getString(R.string.made_with)+getResources().getString(R.string.app_name)+getResources().getString(R.string.android_app);
                shareToInstagram("image/*", fileUri, caption);
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Uri fileUri = Uri.fromFile(new File(imagePath));
                String caption = getResources().getString(R.string.made_with)+getResources().getString(R.string.app_name)+getResources().getString(R.string.android_app);
                shareToWhatsapp("image/*", fileUri, caption);
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Uri fileUri = Uri.fromFile(new File(imagePath));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // Unlike the package-specific buttons, the text here is only the app name.
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_photo)));

            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The display size in pixels goes into the mail body for the report.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;
                PackageManager manager = getApplicationContext().getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The version name is appended to the app name with no separator, so the name
                // "Flag" and version "2.1" give the subject "Flag2.1".
                String version = info.versionName;
                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle mail; EXTRA_EMAIL
                // prefills the recipient from a string resource.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)});
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + version);
                // The body is prefilled with the device name, SDK level and display size, followed
                // by a prompt line under which the user writes.
                i.putExtra(Intent.EXTRA_TEXT,"\n Device :"+getDeviceName()+
                        "\n SystemVersion:"+Build.VERSION.SDK_INT+
                        "\n Display Height  :"+height+"px"+"\n Display Width  :"+width+"px\n\n"+
                        getResources().getString(R.string.please_write_your_problem_to_us)+"\n");
                startActivity(Intent.createChooser(i, getResources().getString(R.string.send_mail)));
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The market scheme opens the store app. Where no activity handles it,
                // ActivityNotFoundException is caught and the same listing opens as a web URL
                // instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }
            }
        });
        // Initializes the Mobile Ads library with the app id before the banner below makes its
        // request.
        MobileAds.initialize(this, "\n" +
                "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        adView.loadAd(adRequest);
        n.b(getApplicationContext());
        n.c(getApplicationContext()).c().a(true);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up closes the screen; every path still returns the superclass result.
            finish();
        } else if (id == R.id.action_edit) {
            // Sends the current imagePath as a file URI string under "ImageUri", the same key
            // onActivityResult reads back from the editor's result.
            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
            intent.putExtra("ImageUri", Uri.fromFile(new File(imagePath)).toString());
            startActivityForResult(intent, 0);
        }
        return super.onOptionsItemSelected(item);
    }
}
