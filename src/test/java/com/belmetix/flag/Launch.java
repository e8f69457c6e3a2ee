/*
 * A Robolectric run used as a launcher, not a check. It opens the single-photo screen on the first
 * named file, then the pager screen on all the files with the last one current. It prints each
 * screen's title, the shown photo's size, the page count and the open page.
 */
package com.belmetix.flag;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts both share screens on the photos named by -Dimages=a.png,b.png, as the rest of the app
 * starts them, and prints what each shows: mvn -q test -Dtest=Launch -Dimages=a.png,b.png
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // Without -Dimages, getProperty gives null and split throws. Each name is resolved against
        // the working directory.
        String[] names = System.getProperty("images").split(",");
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = new File(names[i]).getAbsolutePath();
        }

        Intent single = new Intent(RuntimeEnvironment.getApplication(), ShareActivitySingle.class)
                .putExtra("ImagePath", paths[0]);
        ShareActivitySingle singleScreen = Robolectric.buildActivity(ShareActivitySingle.class, single).setup().get();
        Drawable photo = ((ImageView) singleScreen.findViewById(R.id.img_share_single)).getDrawable();
        System.out.println("ShareActivitySingle: title \"" + singleScreen.getSupportActionBar().getTitle()
                + "\", photo " + paths[0] + " shown at " + photo.getIntrinsicWidth() + "x" + photo.getIntrinsicHeight());

        Intent pager = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("FilePathStrings", paths)
                .putExtra("FileNameStrings", names)
                .putExtra("current", paths.length - 1);
        // current is the last index, so with a.png,b.png the pager should open on page 2 of 2.
        ShareActivity pagerScreen = Robolectric.buildActivity(ShareActivity.class, pager).setup().get();
        ViewPager viewPager = pagerScreen.findViewById(R.id.pager);
        System.out.println("ShareActivity: title \"" + pagerScreen.getSupportActionBar().getTitle() + "\", "
                + viewPager.getAdapter().getCount() + " pages, page " + (viewPager.getCurrentItem() + 1) + " open");
    }
}
