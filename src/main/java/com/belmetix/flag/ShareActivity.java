/*
 * Shows a swipeable pager of saved photos and sends the page on screen to other apps with
 * ACTION_SEND intents, either aimed at one package or through a general chooser. onCreate builds
 * the static path list from the launching intent's extras, binds PhotoPagerAdapter to it and jumps
 * to the "current" page. The edit menu item passes the visible file's URI to FilterActivity under
 * request code 0. onActivityResult copies the returned image over that file, and onResume rebinds
 * the adapter and returns to currentIndex so the pager redraws the edited file. The share buttons
 * and edit refresh currentIndex from the pager first, so a resume lands on the same page.
 */
package com.belmetix.flag;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.applovin.c.n;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belmetix.flag.edit.FilterActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareActivity extends AppCompatActivity {
    ImageView backgroundBlur;
    Toolbar toolbar;
    /**
     * Page restored in onResume. It starts from the "current" extra and is overwritten with the
     * pager position by every share button and by edit.
     */
    Integer currentIndex ;
    ViewPager viewPager;
    PhotoPagerAdapter adapter;
    ImageView facebookButton;
    ImageView whatsappButton;
    ImageView instagramButton;
    ImageView moreButton;

    private AdView adView;


    static String[] fileNames;
    /**
     * Static, so each onCreate replaces the list for every instance. Its order matches the pager
     * pages: shares and edits all read filePaths.get(viewPager.getCurrentItem()), so every page
     * index the adapter shows must have an entry here.
     */
    static List<String> filePaths;

    /**
     * Restricts the send intent to one package with setPackage and still wraps it in a chooser
     * titled share_to. The text is the made_with, app_name and android_app strings joined with no
     * separator.
     */
    private void shareToInstagram(String type, Uri fileUri, String caption) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.made_with)+getResources().getString(R.string.app_name)+getResources().getString(R.string.android_app));

        share.setPackage("com.instagram.android");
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

    /**
     * Same pattern as the other package targets, except that the text is the caption passed in by
     * the caller.
     */
    private void shareToWhatsapp(String type, Uri fileUri, String caption) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.putExtra(Intent.EXTRA_TEXT, caption);
        share.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_to)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
        // Request code 0 matches startActivityForResult in onOptionsItemSelected; any other or
        // cancelled result is ignored. Only the path of the returned "ImageUri" is used, so it has
        // to name a local file.
        if (resultCode == RESULT_OK && requestCode == 0) {
            String filePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
            // The target is the page showing now, not currentIndex. The copy is written beside it
            // and renamed over it once whole, so a failed copy leaves the old file as it was.
            File target = new File(filePaths.get(viewPager.getCurrentItem()));
            File copy = new File(target.getPath() + ".part");
            try {
                bin = new BufferedInputStream(new FileInputStream(filePath));
                bout = new BufferedOutputStream( new FileOutputStream(copy,false));
                // Each read returns up to 1024 bytes, or -1 at the end, and only count bytes are
                // written, so a short final read adds no stale bytes: a 2500-byte file goes as
                // 1024, 1024 and 452.
                byte[] buf = new byte[1024];
                int count = bin.read(buf);
                while (count != -1) {
                    bout.write(buf, 0, count);
                    count = bin.read(buf);
                }
                // Closed before the rename so the buffered bytes reach the part file before it
                // takes the target's place.
                bout.close();
                if (!copy.renameTo(target)) {
                    throw new IOException("Cannot replace " + target);
                }
            } catch (IOException e) {
                // Removes the partial copy so no stray part file is left beside the photo.
                copy.delete();
                Toast.makeText(this, R.string.edit_not_saved, Toast.LENGTH_LONG).show();
            }
            finally {
                // Close errors here are ignored because success or failure has already been
                // decided above.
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
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setContentView(R.layout.activity_share);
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

        adView = findViewById(R.id.adView);
        // The test device id comes from a string resource; that device is served test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        adView.loadAd(adRequest);
        n.b(getApplicationContext());
        n.c(getApplicationContext()).c().a(true);

        backgroundBlur.setImageResource(ImageResources.backgroundImage);
        // Falls back to page 0 when the extra is missing.
        currentIndex = getIntent().getIntExtra("current", 0);

        // With an "ImagePath" extra, the array is copied into an ArrayList so the new path can be
        // appended as the last page: three stored paths plus ImagePath give four pages, with the
        // new one at index 3. Otherwise Arrays.asList wraps the array as a fixed-size list.
        if (getIntent().hasExtra("ImagePath")) {
            String filepath = getIntent().getStringExtra("ImagePath");
            filePaths = new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra("FilePathStrings")));
            filePaths.add(filepath);
            fileNames = getIntent().getStringArrayExtra("FileNameStrings");
        }
        else {
            filePaths = Arrays.asList(getIntent().getStringArrayExtra("FilePathStrings"));
            fileNames = getIntent().getStringArrayExtra("FileNameStrings");
        }
        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Saved so onResume returns to this page after the target app closes.
                currentIndex = viewPager.getCurrentItem();
                Uri fileUri = Uri.fromFile(new File(filePaths.get(viewPager.getCurrentItem())));
                String caption = "#"+getResources().getString(R.string.app_name);
                shareToFacebook("image/*", fileUri, caption);
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                currentIndex = viewPager.getCurrentItem();
                Uri fileUri = Uri.fromFile(new File(filePaths.get(viewPager.getCurrentItem())));
                String caption =getResources().getString(R.string.made_with)+getResources().getString(R.string.app_name)+getResources().getString(R.string.android_app);
                shareToInstagram("image/*", fileUri, caption);
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                currentIndex = viewPager.getCurrentItem();
                Uri fileUri = Uri.fromFile(new File(filePaths.get(viewPager.getCurrentItem())));
                String caption = getResources().getString(R.string.made_with)+getResources().getString(R.string.app_name)+getResources().getString(R.string.android_app);
                shareToWhatsapp("image/*", fileUri, caption);
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                currentIndex = viewPager.getCurrentItem();
                Uri fileUri = Uri.fromFile(new File(filePaths.get(viewPager.getCurrentItem())));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.made_with)+getResources().getString(R.string.app_name)+getResources().getString(R.string.android_app));
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_photo)));

            }
        });


        // Built only after filePaths is set. setCurrentItem follows setAdapter because the pager
        // has no pages to move to before that.
        adapter = new PhotoPagerAdapter(this, filePaths);

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex, true);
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
            // Up finishes the activity; both branches still fall through to the superclass.
            finish();
        } else if (id == R.id.action_edit){
            Intent intent = new Intent(this, FilterActivity.class);
            Uri fileUri = Uri.fromFile(new File(filePaths.get(viewPager.getCurrentItem())));
            Log.e("ImageUri", ""+fileUri.toString());
            intent.putExtra("ImageUri", fileUri.toString());
            startActivityForResult(intent, 0);
            // Recorded after the editor is launched but before its result arrives, so onResume
            // reopens the page that was edited.
            currentIndex = viewPager.getCurrentItem();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The platform delivers onActivityResult before onResume, so on return from the editor the
        // file has already been rewritten. Setting the adapter again makes the pager rebuild its
        // pages, and then it moves back to currentIndex. This also runs right after onCreate.
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex, true);
    }
}
