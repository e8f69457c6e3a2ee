/*
 * Loads the photo once into original and redraws it through a colour matrix for each filter
 * button, so filters never stack on one another. The field filtered always holds the bitmap on
 * screen, and Save compresses exactly that bitmap. Save always ends the screen, whether or not the
 * write succeeded.
 */
package com.belmetix.flag.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.belmetix.flag.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Colour filters for the image at the file Uri in "ImageUri". Save writes the filtered image as a
 * PNG to a new file in the cache folder and returns its Uri under "ImageUri" with RESULT_OK; the
 * given file is never written. Leaving without saving returns RESULT_CANCELED.
 */
public class FilterActivity extends AppCompatActivity {

    ImageView imageView;
    Bitmap original;
    Bitmap filtered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        imageView = findViewById(R.id.img_filter);
        // The Uri string is turned back into a plain path for decodeFile. The original bitmap is
        // never drawn on, so every filter starts from the same pixels.
        original = BitmapFactory.decodeFile(Uri.parse(getIntent().getStringExtra("ImageUri")).getPath());
        // This also sets filtered, so Save works even if no filter button was pressed.
        showFiltered(null);

        findViewById(R.id.btn_original).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFiltered(null);
            }
        });
        findViewById(R.id.btn_black_white).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 writes the same weighted grey into red, green and blue, so every
                // pixel has equal channels.
                matrix.setSaturation(0);
                showFiltered(matrix);
            }
        });
        findViewById(R.id.btn_sepia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrix tint = new ColorMatrix();
                // Scaling the grey by 1, 0.85 and 0.65 puts red highest and blue lowest: white
                // (255) becomes about 255, 217, 166.
                tint.setScale(1f, 0.85f, 0.65f, 1f);
                // postConcat applies the tint after the desaturation, so the tint scales the grey
                // value and not the photo's own colours.
                matrix.postConcat(tint);
                showFiltered(matrix);
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // createTempFile adds a unique part to the name, so each save gets its own
                    // file and the input photo is never overwritten.
                    File file = File.createTempFile("filter", ".png", getCacheDir());
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        filtered.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }
                    // This runs only after the write completes. An IOException skips it, so
                    // finish() then leaves the default RESULT_CANCELED.
                    setResult(RESULT_OK, new Intent().putExtra("ImageUri", Uri.fromFile(file).toString()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    /** Shows the original image drawn through the matrix, or the original itself for null. */
    private void showFiltered(ColorMatrix matrix) {
        // With a null matrix, filtered is the original bitmap itself, so the Original button makes
        // no copy.
        filtered = original;
        if (matrix != null) {
            // The new bitmap has the original's size. Drawing at 0,0 through the colour filter
            // fills it pixel for pixel.
            filtered = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(filtered).drawBitmap(original, 0, 0, paint);
        }
        imageView.setImageBitmap(filtered);
    }
}
