/*
 * Supplies a fixed set of page views to a ViewPager. With three or more views it reports
 * Integer.MAX_VALUE pages and maps each position onto a view by position modulo the view count, so
 * swiping seems endless in both directions. With fewer views the count is exact.
 */
package com.ixsara.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 轮播图：三张及以上可以一直向两边翻，位置按图片数取余
 */
public class MyPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public MyPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // For example, 4 views give MAX_VALUE pages, while 2 views give exactly 2. An empty list
        // gives 0, so instantiateItem never divides by zero.
        return views.size() >= 3 ? Integer.MAX_VALUE : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, with 3 views, position 7 maps to index 1.
        View view = views.get(position % views.size());
        // A View can have only one parent. Because one View backs many positions, it is detached
        // from wherever it still sits before addView, which would otherwise throw
        // IllegalStateException.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
