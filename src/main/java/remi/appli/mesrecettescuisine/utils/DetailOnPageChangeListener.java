/*
 * Implements every ViewPager page change callback with an empty body, so the secondary photos
 * slider it is attached to reacts to no scroll, selection or scroll state change.
 */
package remi.appli.mesrecettescuisine.utils;

import android.support.v4.view.ViewPager;

/**
 * Page change listener of the secondary photos slider.
 */
public class DetailOnPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
