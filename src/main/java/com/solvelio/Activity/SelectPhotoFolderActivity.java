/*
 * Lists the device's external images grouped into one row per bucket, and returns the paths of the
 * images marked selected as a JSON array string. onCreate queries MediaStore newest-first, creates
 * a Batch the first time each bucket id appears and appends every image to its Batch, so folder
 * order and each cover follow the newest image. Tapping a row opens SelectPhotoActivity for that
 * bucket under request code 1, and a RESULT_OK reply clicks the confirm button, which runs the
 * same check and return as a user tap. Selection lives in the public static folders list as
 * MediaEntry.selected flags, and onCreate replaces that list, dropping earlier selections.
 */
package com.solvelio.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import com.solvelio.AppResources;
import com.solvelio.model.Batch;
import com.solvelio.model.MediaEntry;

import net.tsz.afinal.FinalBitmap;

/**
 * 本Activity是选择一个或多个图片，返回的是选中图片路径列表（JSON数组）
 */
public class SelectPhotoFolderActivity extends Activity implements View.OnClickListener {
    /**
     * Set from the "maxNum" extra; in this class it only appears as the denominator of the confirm
     * label, so 2 selected out of 9 reads "完成(2/9)".
     */
    public static int          maxSelectCount   = 0;

    /**
     * Maps a bucket id to its Batch and is consulted during the scan, so each bucket gets exactly
     * one Batch.
     */
    public static Map<String, Batch> bucketMap = null;
    /**
     * Holds Batches in the order their bucket first appeared in the newest-first query; list row
     * positions index straight into it.
     */
    public static List<Batch>        folders   = null;

    private ListView folderList  = null;
    private FinalBitmap imageLoader = null;
    private Button      confirmButton = null;

    /**
     * Scans every entry of every folder, so two folders with 3 and 1 selected images give 4.
     * Before onCreate has run, folders is null and the result is 0.
     */
    public static int getSelectedCount() {
        int selCount = 0;
        if (folders != null) {
            for (Batch folder : folders) {
                for (MediaEntry entry : folder.items) {
                    if (entry.selected) {
                        selCount ++;
                    }
                }
            }
        }
        return selCount;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("SelectPhotoFolderActivity", "SelectPhotoFolderActivity onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Only request code 1, the one used when a folder row is tapped, reacts. performClick goes
        // through onClick, so with nothing selected the toast shows and the screen stays. On
        // cancel the screen also stays, and onResume refreshes the count.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    confirmButton.performClick();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.ivBack) {
            // No result is set, so the caller receives RESULT_CANCELED.
            finish();
        } else if (v.getId() == AppResources.IdRes.btnOK) {
            // An empty selection keeps the screen open with a toast instead of returning an empty
            // array.
            if (getSelectedCount() <= 0) {
                Toast.makeText(SelectPhotoFolderActivity.this, "至少要选中一张！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Paths are gathered folder by folder, newest first inside each folder, not in the
            // order the user picked them.
            JSONArray imgs = new JSONArray();
            for (Batch folder : folders) {
                for (MediaEntry entry : folder.items) {
                    if (entry.selected) {
                        imgs.put(entry.address);
                    }
                }
            }

            Intent intent = new Intent();
            // The array travels as its string form, for example ["/a.jpg","/b.jpg"].
            intent.putExtra("SelectPhotoFolderResultKey", imgs.toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_select_photos_folder);

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 when "maxNum" is absent.
        maxSelectCount = bundle.getInt("maxNum");
        // New containers are made on every creation, so selections from a previous visit are
        // discarded.
        bucketMap = new HashMap<String, Batch>();
        folders = new ArrayList<Batch>();
        imageLoader = FinalBitmap.create(this);

        folderList = (ListView) findViewById(AppResources.IdRes.listview);
        confirmButton = (Button)findViewById(AppResources.IdRes.btnOK);


        findViewById(AppResources.IdRes.ivBack).setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        String columns[] = new String[] {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA};

        // The empty selection string means no filter, so every external image is read, sorted by
        // DATE_TAKEN descending. That order decides both folder order and covers.
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, "", null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        // A null cursor leaves folders empty, and the list shows no rows.
        if( cursor !=null ) {
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                //生成对象
                MediaEntry mediaEntry = new MediaEntry();
                // address and localPath both hold DATA.
                mediaEntry.id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                mediaEntry.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));               //媒体分类hash
                mediaEntry.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));    //媒体分类名称
                mediaEntry.address = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));                 //媒体存储位置
                mediaEntry.dateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                mediaEntry.localPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                //生成分组
                Batch batch = bucketMap.get(mediaEntry.bucketId);
                // The first image seen in a bucket creates the Batch; its bucket id is later sent
                // to SelectPhotoActivity as "BUCKET_ID", and its image is the cover.
                if(batch == null) {
                    batch = new Batch();
                    batch.bucketId = mediaEntry.bucketId;
                    batch.bucketName = mediaEntry.bucketName;
                    // The cover comes from the first row seen for the bucket, which under the
                    // descending sort is its newest image.
                    batch.coverPath = mediaEntry.localPath;
                    bucketMap.put(mediaEntry.bucketId, batch);
                    folders.add(batch);
                }

                //图片加入分组
                batch.items.add(mediaEntry);
                // Advancing at the end of the body is what moves the loop toward isAfterLast;
                // without it the loop repeats the first row forever.
                cursor.moveToNext();
            }
            cursor.close();
        }

        folderList.setAdapter(new FolderAdapter());
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i is also the index into folders, because the adapter reads the
                // same list by position.
                Batch folder = folders.get(i);
                Intent intent = new Intent(SelectPhotoFolderActivity.this, SelectPhotoActivity.class);
                intent.putExtra("BUCKET_ID", folder.bucketId);
                // Code 1 is the value onActivityResult checks before confirming.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is recomputed on each resume, so it is refreshed after returning from the
        // per-folder screen.
        confirmButton.setText("完成(" + getSelectedCount() + "/" + SelectPhotoFolderActivity.maxSelectCount + ")");
    }

    /**
     * 图片文件夹列表适配器
     */
    private class FolderAdapter extends BaseAdapter {
        public Batch getFolder(int index) {
            Batch ret = null;
            ret = folders.get(index);
            return ret;
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int i) {
            return getFolder(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder as the tag, so findViewById runs only for
            // freshly inflated rows.
            if(view==null) {
                view = LayoutInflater.from(SelectPhotoFolderActivity.this).inflate(AppResources.LayoutRes.list_select_photo_folder_item, null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) view.findViewById(AppResources.IdRes.imageView);
                holder.nameText = (TextView) view.findViewById(AppResources.IdRes.tvName);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }

            Batch folder = getFolder(i);
            imageLoader.display(holder.thumbnail, folder.coverPath);
            // The label is the bucket name plus its image count, for example "Camera(共12张)".
            holder.nameText.setText(folder.bucketName + "(共" + folder.items.size() + "张)");
            return view;
        }
    }

    private class ViewHolder {
        ImageView thumbnail;
        TextView  nameText;
    }
}
