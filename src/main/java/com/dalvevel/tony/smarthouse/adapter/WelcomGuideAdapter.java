/*
 * Shows a list of bitmaps as swipeable ViewPager pages, with one full-size ImageView for each
 * page. setData replaces the list and tells the pager to rebuild its pages.
 */
package com.dalvevel.tony.smarthouse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.LinkedList;

public class WelcomGuideAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Starts empty, so getCount is 0 until setData is called.
     */
    private LinkedList<Bitmap> data = new LinkedList<Bitmap>();

    public WelcomGuideAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setData(LinkedList<Bitmap> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity because instantiateItem returns the ImageView itself as the page
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches each bitmap to fill the page and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(data.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added for this page.
        container.removeView((View) object);
    }
}
