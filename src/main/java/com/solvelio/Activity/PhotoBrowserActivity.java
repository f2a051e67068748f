/*
 * Pages through images whose URLs arrive as one string separated by "|", opening at defaultIndex.
 * Every URL gets its own AfinalImageView, loaded by FinalBitmap, and zoom is attached to a view
 * only when it reports a successful load. All views are built up front and kept in pageViews,
 * which the inner adapter serves by identity.
 */
package com.solvelio.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.solvelio.AppResources;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.AfinalImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBrowserActivity extends Activity {
    private ViewPager pager;
    private FinalBitmap bitmapLoader;
    private List<View> pageViews;
    private int defaultIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_photo_browser);
        pager = (ViewPager)findViewById(AppResources.IdRes.viewPager);
        bitmapLoader  = FinalBitmap.create(this);
        Bundle bundle = getIntent().getExtras();
        // getInt gives 0 when the extra is absent, so the first image is shown.
        defaultIndex = bundle.getInt("defaultIndex");
        // The pipe is escaped because split takes a regex; "a.jpg|b.jpg" gives two pages, and a
        // string with no pipe gives one.
        String[] imgUrlStr =    bundle.getString("imgUrlStrArr").split("\\|");//各图片访问路径，用|分隔
        pageViews = new ArrayList<View>();
        for(int index =0;index<imgUrlStr.length;index++){
            final AfinalImageView imageView = new AfinalImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setSuccessListener(new AfinalImageView.SuccessListener() {
                @Override
                public void onSuccess() {
                    // Zoom is attached only after the bitmap is in place, and only to the view
                    // that finished loading.
                    new PhotoViewAttacher(imageView).update();
                }
            });
            bitmapLoader.display(imageView,imgUrlStr[index]);
            pageViews.add(imageView);
        }
        pager.setAdapter(new PhotoPagerAdapter());
        // Set after the adapter so the index refers to existing pages; ViewPager clamps an index
        // beyond the last page.
        pager.setCurrentItem(defaultIndex);
    }

    /**
     * Reads the outer pageViews list, so it must be created after the list is filled, as onCreate
     * does.
     */
    public class PhotoPagerAdapter extends PagerAdapter{
        public PhotoPagerAdapter(){
        }
        @Override
        public int getCount(){
            return pageViews.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position){
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1){
            return arg0 == arg1;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView(pageViews.get(position));
        }
    }
}
