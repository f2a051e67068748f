/*
 * Shows a group's members in a grid built from a JSON array passed in the "paramArray" extra,
 * followed by one "add person" cell. onCreate parses each object into ExtraParams, mapping
 * username to key, avatar to label, nickname to value and power to count. The adapter reads
 * members by position, and an out-of-range position stands for the add cell.
 */
package com.calroria.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroria.R;
import com.calroria.model.ExtraParams;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMGroupAllPersonActivity extends IMBaseActivity {
    FinalBitmap imageLoader;
    GridView gridView;
    List<ExtraParams> members;

    // 先定义gridView的adapter
    private BaseAdapter adapter = new BaseAdapter() {

        public ExtraParams getMember(int position) {
            // Returns null for the position just past the members, which getView treats as the add
            // cell.
            return members != null && position < members.size() ? members.get(position) : null;
        }

        @Override
        public int getCount() {
            // One cell more than there are members; for example, 3 members give 4 cells, and
            // position 3 is the add cell. Before parsing, members is null and only the add cell
            // shows.
            return members == null ? 1 : members.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View root, ViewGroup parent) {
            // Recycled cells keep their ViewHolder in the tag, so the lookups by id run once per
            // inflated view.
            if (root == null) {
                root = LayoutInflater.from(getActivity()).inflate(R.layout.grid_item_group_person, null);
            }
            ViewHolder holder = (ViewHolder) root.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.avatar = (ImageView) root.findViewById(R.id.ivAvatar);
                holder.nickName = (TextView) root.findViewById(R.id.tvNickName);
                root.setTag(holder);
            }
            ExtraParams member = getMember(position);
            if (member == null) {
                holder.nickName.setText("添加人员");
                holder.avatar.setImageResource(R.drawable.icon_add_group_person);
                // Clears any badge left on a recycled view that last showed a member.
                holder.nickName.setCompoundDrawables(null, null, null, null);
            } else {
                imageLoader.display(holder.avatar, member.label);
                holder.nickName.setText(member.value);
                Drawable drawable = null;
                // A count of 2 gets the owner badge and 1 the admin badge; any other value gets
                // none.
                if (member.count == 2) {
                    drawable = getResources().getDrawable(R.drawable.im_group_owner);
                } else if (member.count == 1) {
                    drawable = getResources().getDrawable(R.drawable.im_group_admin);
                }
                if (drawable != null) {
                    // setCompoundDrawables draws a drawable only with bounds set, so its minimum
                    // size is applied first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                // A null drawable also clears a badge left over from recycling.
                holder.nickName.setCompoundDrawables(drawable, null, null, null);
            }
            return root;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_group_all_person);

        imageLoader = FinalBitmap.create(this);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(adapter);

        // 取出本组的成员信息
        String paramArray = getIntent().getExtras().getString("paramArray");
        // getString and getInt throw JSONException on a missing key. members then keeps the
        // entries added before the failure, and the notify call is skipped.
        try {
            JSONArray json = new JSONArray(paramArray);
            members = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonItem = json.getJSONObject(i);
                ExtraParams param = new ExtraParams();
                param.key = jsonItem.getString("username");
                param.label = jsonItem.getString("avatar");
                param.value = jsonItem.getString("nickname");
                param.count = jsonItem.getInt("power");
                members.add(param);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the two child views of one grid cell.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView nickName;
    }

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 不做任何处理
        }
    };
}
