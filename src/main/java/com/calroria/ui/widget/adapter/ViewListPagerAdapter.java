/*
 * Pages through a fixed list of ready-made views in a ViewPager. Each page's object is the view
 * itself: it is added when the pager asks for the page and removed when the pager drops it, so
 * isViewFromObject only compares identity.
 */
package com.calroria.ui.widget.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount(){
        return views.size();
    }

    /**
     * The container is cast to ViewPager, so only a ViewPager can host this adapter.
     */
    @Override
    public Object instantiateItem(View view, int position) {
        ((ViewPager) view).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
