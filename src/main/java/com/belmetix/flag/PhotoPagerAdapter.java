/*
 * Backs a ViewPager with one ImageView per file path. Each page decodes its file from disk when
 * the page is built and removes its view when the pager drops it. isViewFromObject works because
 * instantiateItem returns the view itself as the page key.
 */
package com.belmetix.flag;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per file path, showing that file's image. The file is read each time a page is made,
 * so setting the adapter again shows files that were changed since.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * The list is kept by reference, not copied, so getCount reads its size at each call.
     */
    private final List<String> filePaths;

    public PhotoPagerAdapter(Context context, List<String> filePaths) {
        this.context = context;
        this.filePaths = filePaths;
    }

    @Override
    public int getCount() {
        return filePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // decodeFile gives null for a file it cannot decode, which leaves the page blank instead
        // of throwing.
        imageView.setImageBitmap(BitmapFactory.decodeFile(filePaths.get(position)));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
