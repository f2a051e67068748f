/*
 * Shows a swipeable series of full-screen images, given as a JSON array of drawable resource ids
 * in the guideList extra, and hands off to a subclass through launchNext once the last page is
 * reached. Each id becomes an ImageView kept in pageViews, which the pager adapter serves
 * directly. A page-change listener calls launchNext when the last index is selected, and a list of
 * zero or one page calls it immediately. The page indicator is sized to the image count but kept
 * hidden.
 */
package com.solvelio.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvelio.AppResources;
import com.solvelio.CusWidget.PointContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class GuideActivity extends Activity {
    private ViewPager pager;
    private PointContainer pointContainer;
    /**
     * Holds every page view for the life of the activity; the adapter below shares this same list.
     */
    private List<View> pageViews = new ArrayList<View>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_guide);
        pager = (ViewPager)findViewById(AppResources.IdRes.viewPager);
        pointContainer = (PointContainer)findViewById(AppResources.IdRes.pointContainer);
        //目前禁用
        pointContainer.setVisibility(View.GONE);
        // The extras bundle must be present; a guideList that fails to parse is only logged,
        // leaving the pager empty and launchNext never called.
        String guideList = getIntent().getExtras().getString("guideList");
        try {
            JSONArray guideArray = new JSONArray(guideList);
            pointContainer.setPointCount(guideArray.length());
            for (int i=0;i<guideArray.length();i++){
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Each array entry is read as an int and used directly as a drawable resource id.
                iv.setImageResource(guideArray.getInt(i));
                pageViews.add(iv);

            }
            pager.setAdapter(new GuidePagerAdapter(pageViews));
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
                @Override public void onPageSelected(int position){
                    // With 3 pages the hand-off fires when index 2 is selected; swiping back and
                    // returning to it fires it again.
                    if(position==pageViews.size()-1){//最后一页则跳转
                        launchNext(getIntent());
                    }
                }
                @Override public void onPageScrolled(int arg0, float arg1, int arg2){}
                @Override public void onPageScrollStateChanged(int arg0){}
            });
            // An empty array also meets this test, so the subclass is called at once with no guide
            // shown.
            if (pageViews.size() <= 1) { // 首页即最后一页
                launchNext(getIntent());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives this activity's own launching intent, so the subclass can pass its extras on.
     */
    protected abstract void launchNext(Intent intent);


    /**
     * Each page object is the stored view itself, so isViewFromObject is an identity check and
     * destroyItem only detaches the view, which stays in the list for reuse.
     */
    private class GuidePagerAdapter extends PagerAdapter{
        private List<View> views;
        public GuidePagerAdapter(List<View> ls){
            views = ls;
        }
        @Override
        public int getCount(){
            return views.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position){
            container.addView(views.get(position), 0);
            return views.get(position);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1){
            return arg0 == arg1;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView(views.get(position));
        }
    }
}
