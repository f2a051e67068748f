/*
 * Shows one photo album as a grid where photos are ticked, as one step of a picker whose shared
 * state lives in SelectPhotoFolderActivity. bucketMap supplies the album for the BUCKET_ID extra,
 * getSelectedCount gives the running total shown on the OK button, and maxSelectCount caps it. A
 * photo's selection is its own selected flag, so changes land directly on the shared MediaEntry
 * objects. This activity is the click listener for back, OK, the tick areas and the thumbnails,
 * and finds the tapped photo from the view tag set in getView.
 */
package com.solvelio.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvelio.AppResources;
import com.solvelio.model.Batch;
import com.solvelio.model.MediaEntry;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SelectPhotoActivity extends Activity implements View.OnClickListener  {

    private TextView titleView;
    private GridView gridView;
    private Button okButton;
    private List<MediaEntry> photos;
    private PhotoGridAdapter adapter;
    private FinalBitmap bitmapLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_select_photos);
        bitmapLoader = FinalBitmap.create(this);
        titleView = (TextView)findViewById(AppResources.IdRes.tvTitle);
        gridView = (GridView)findViewById(AppResources.IdRes.gridView);
        okButton = (Button)findViewById(AppResources.IdRes.btnOK);
        findViewById(AppResources.IdRes.ivBack).setOnClickListener(this);
        okButton.setOnClickListener(this);
        String focusedKey = getIntent().getExtras().getString("BUCKET_ID");
        // The key must be present in bucketMap; otherwise batch is null and the next line fails.
        Batch batch = SelectPhotoFolderActivity.bucketMap.get(focusedKey);
        // The grid shows this shared list itself, so the flags it changes are the ones the folder
        // screen sees.
        photos =    batch.items;
        titleView.setText(batch.bucketName);
        adapter =new PhotoGridAdapter();
        gridView.setAdapter(adapter);
        // The label shows selected over maximum, for example 2 of 9 as 完成(2/9).
        okButton.setText("完成("+SelectPhotoFolderActivity.getSelectedCount()+"/"+SelectPhotoFolderActivity.maxSelectCount+")");
    }



    @Override
    public void onClick(View v) {
        if(v.getId()==AppResources.IdRes.ivBack){
            finish();
        }else if(v.getId()==AppResources.IdRes.lyCheck){//selection
            // The tag is the MediaEntry that getView bound to this recycled cell.
            MediaEntry photo = (MediaEntry) v.getTag();
            if(photo.selected){
                photo.selected=false;
                // The label is rebuilt only after the flag changes, so it shows the new total.
                okButton.setText("完成("+SelectPhotoFolderActivity.getSelectedCount()+"/"+SelectPhotoFolderActivity.maxSelectCount+")");
                adapter.notifyDataSetChanged();//刷新数据
            }else{
                // The cap is checked before selecting: with a maximum of 9 and 9 already chosen, a
                // tenth tap only shows the toast and changes nothing.
                if(SelectPhotoFolderActivity.getSelectedCount()>= SelectPhotoFolderActivity.maxSelectCount){
                    Toast.makeText(this,"选中图片不能超过"+SelectPhotoFolderActivity.maxSelectCount+"张！",Toast.LENGTH_SHORT).show();
                }else{
                    photo.selected=true;
                    okButton.setText("完成("+SelectPhotoFolderActivity.getSelectedCount()+"/"+SelectPhotoFolderActivity.maxSelectCount+")");
                    adapter.notifyDataSetChanged();//刷新数据

                }
            }
        }else if(v.getId()==AppResources.IdRes.btnOK){
            // OK is refused while nothing is selected.
            if(SelectPhotoFolderActivity.getSelectedCount()<=0){
                Toast.makeText(this,"至少要选中一张！",Toast.LENGTH_SHORT).show();
            }else{
                // No data is returned; the caller reads the choice from the shared flags.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }else if(v.getId()==AppResources.IdRes.imageView){//点击图片预览
            MediaEntry photo = (MediaEntry) v.getTag();
            //image_browser
            Intent intent = new Intent(this,PhotoBrowserActivity.class);
            Bundle bundle = new Bundle();
            // The preview holds only the tapped photo, so index 0 is its sole page.
            bundle.putInt("defaultIndex",0);
            // The photo's address is passed as the whole URL list, which PhotoBrowserActivity
            // splits on pipes.
            bundle.putString("imgUrlStrArr",photo.address);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * 图片展示的gridview适配器
     */
    private class PhotoGridAdapter extends BaseAdapter{

        public PhotoGridAdapter(){

        }

        /**
         * 根据索引获取图片对象
         */
        public MediaEntry getPhoto(int position) {
            return photos.get(position);
        }
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return getPhoto(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 页面数据初始化
            ViewHolder holder;
            // Listeners are attached once per inflated cell; recycled cells keep them and only get
            // new tags and content below.
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectPhotoActivity.this).inflate(AppResources.LayoutRes.grid_select_photo_item, null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(AppResources.IdRes.imageView);
                holder.checkLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.lyCheck);
                holder.checkIcon = (ImageView) convertView.findViewById(AppResources.IdRes.ivCheck);
                holder.thumbnail.setOnClickListener(SelectPhotoActivity.this);
                holder.checkLayout.setOnClickListener(SelectPhotoActivity.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 获取当前要初始化的图片
            MediaEntry photo = getPhoto(position);
            // The grid thumbnail loads from localPath, while the preview uses address.
            bitmapLoader.display(holder.thumbnail, photo.localPath);
            holder.thumbnail.setTag(photo);
            holder.checkLayout.setTag(photo);
            // Both branches set the icon because a recycled cell may still show the previous
            // photo's state.
            if (photo.selected)// 设置选中状态
                holder.checkIcon.setImageResource(AppResources.drawable.plugin_uex_image_albumset_selected);
            else
                holder.checkIcon.setImageResource(AppResources.drawable.plugin_uex_image_albumset_preselected);
            return convertView;
        }
    }
    /**
     * Caches a cell's child views so recycled cells skip findViewById.
     */
    private class ViewHolder{
        ImageView thumbnail;
        RelativeLayout checkLayout;
        ImageView checkIcon;
    }
}
