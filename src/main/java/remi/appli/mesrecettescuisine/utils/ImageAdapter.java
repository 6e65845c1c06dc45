/*
 * Builds each slider page on demand: instantiateItem creates a center-cropped ImageView, starts an
 * ImageDownloaderTask that decodes the list entry at that position to about 500 by 500 pixels,
 * adds the view to the container and returns it as the page key. isViewFromObject matches that key
 * by identity, and destroyItem removes the same view when the pager drops the page.
 */
package remi.appli.mesrecettescuisine.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pager adapter of the secondary photos slider: one ImageView page for each URI string of the
 * list it was given. It keeps that list itself, so the caller's additions show after
 * notifyDataSetChanged.
 */
public class ImageAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> galImages;
    private boolean isNewRecipe;
    private boolean isModifyRecipe;

    public ImageAdapter(Context context, ArrayList<String> galImages) {
        this.context = context;
        this.galImages = galImages;
    }

    public ArrayList<String> getGalImages() {
        return galImages;
    }

    public void setIsNewRecipe(boolean isNewRecipe) {
        this.isNewRecipe = isNewRecipe;
    }

    public void setIsModifyRecipe(boolean isModifyRecipe) {
        this.isModifyRecipe = isModifyRecipe;
    }

    @Override
    public int getCount() {
        // The count is read from the list at each call, so it follows additions to the list once
        // notifyDataSetChanged has run.
        return galImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the ImageView itself, so reference equality is
        // enough to pair a page with its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The decode runs asynchronously, so the page is empty until the task finishes and then
        // shows the photo or the cake placeholder; the task holds the view weakly, so a view that
        // has been collected by then gets nothing.
        new ImageDownloaderTask(imageView, 500, 500).execute(galImages.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
