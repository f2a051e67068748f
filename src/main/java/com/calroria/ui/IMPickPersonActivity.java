/*
 * Shows the contacts in a grid so the user can tick people, then returns the ticked user names as
 * a JSON array string in the "retArray" result extra. onCreate builds one PersonItem per cached
 * contact name and pre-ticks those named in the "usernameList" extra. When "deleteSelection" is
 * set, it drops those pre-ticked items, and it then asks the loader for nicknames and avatars by
 * list position. The adapter draws from the shared persons list, and each tap flips an item's
 * flag, redraws the grid and recounts through updateSelection. The OK listener returns a result
 * only once a tap has put the button into selected state.
 */
package com.calroria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.model.ExtraData;
import com.calroria.util.ContactCache;
import com.calroria.util.UserInfoLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择人
 */
public class IMPickPersonActivity extends IMBaseActivity {

    /**
     * 人数据
     */
    private class PersonItem {
        /**
         * Key that matches entries of the incoming usernameList, and the value written to
         * retArray.
         */
        String userName;
        String nickName;
        String avatarUrl;
        /**
         * Flipped by tapping a cell; it drives the check overlay, the count text and which names
         * are returned.
         */
        boolean selected;
    }

    /**
     * 人view
     */
    private static class ViewHolder {
        ImageView avatarView;
        TextView nickNameView;
        View checkView;
        ImageView checkIconView;
    }

    FinalBitmap imageLoader;

    // 视图元素
    GridView gridView;
    Button okButton;

    /**
     * Null until onCreate fills it, which getCount guards against; its indices are also the
     * positions passed to the loader callback.
     */
    List<PersonItem> persons;

    /**
     * 人列表adapter
     */
    private BaseAdapter adapter = new BaseAdapter() {
        public PersonItem getPerson(int position) {
            return persons.get(position);
        }

        @Override
        public int getCount() {
            return persons == null ? 0 : persons.size();
        }

        @Override
        public Object getItem(int position) {
            return getPerson(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their ViewHolder in the view tag, so findViewById runs only the
            // first time a view is bound.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(AppResources.layout.grid_item_pick_person, null);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(AppResources.id.ivAvatar);
                holder.nickNameView = (TextView) convertView.findViewById(AppResources.id.tvNickName);
                holder.checkView = convertView.findViewById(AppResources.id.vCheck);
                holder.checkIconView = (ImageView) convertView.findViewById(AppResources.id.ivCheck);
                convertView.setTag(holder);
            }
            final PersonItem person = getPerson(position);
            imageLoader.display(holder.avatarView, person.avatarUrl);
            holder.nickNameView.setText(person.nickName);
            // INVISIBLE keeps the check views' space in the cell, so the layout does not shift
            // when an item is toggled.
            if (person.selected) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkIconView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
                holder.checkIconView.setVisibility(View.INVISIBLE);
            }
            // A new listener is attached on every bind so it captures the item for this position,
            // not one left from an earlier use of the recycled view.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    person.selected = !person.selected;
                    notifyDataSetChanged();
                    // Passing true enables OK after any tap, even one that unticks the last item;
                    // for example, tick then untick shows a count of 0 and OK returns "[]".
                    updateSelection(true);
                }
            });
            return convertView;
        }
    };

    /**
     * 更新选择
     *
     * @param enableOkBtn 确定按钮是否可用
     */
    private void updateSelection(boolean enableOkBtn) {
        int selectedCount = 0;
        for (PersonItem person : persons) {
            if (person.selected) {
                selectedCount++;
            }
        }
        okButton.setText("已选中" + selectedCount + "个好友");
        // The selected state, not the enabled state, is the gate that the OK listener checks; the
        // button stays clickable either way.
        okButton.setSelected(enableOkBtn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_im_add_group_person);
        imageLoader = FinalBitmap.create(this);
        gridView = (GridView) findViewById(AppResources.id.gridview);
        okButton = (Button) findViewById(AppResources.id.btnOk);
        // The adapter is attached before persons exists; getCount returns 0 until the list is
        // built.
        gridView.setAdapter(adapter);
        List<String> contactUserNames = ContactCache.getInstance().getContactNames(getActivity());
        persons = new ArrayList<>();
        // Looks up each usernameList entry in one step; names not among the contacts are skipped,
        // and with duplicate contact names only the last item is kept in the map and can be
        // ticked.
        Map<String, PersonItem> map = new HashMap<>();
        for (String contactUserName : contactUserNames) {
            PersonItem item = new PersonItem();
            item.userName = contactUserName;
            item.selected = false;
            persons.add(item);
            map.put(contactUserName, item);
        }
        String usernameList = getIntent().getExtras().getString("usernameList");
        boolean deleteSelection = getIntent().getExtras().getBoolean("deleteSelection", false);
        // If usernameList is not a valid JSON array, the exception is printed and nothing is
        // pre-ticked.
        try {
            JSONArray array = new JSONArray(usernameList);
            for (int i = 0; i < array.length(); i++) {
                PersonItem item = map.get(array.getString(i));
                if (item != null) {
                    item.selected = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // i advances only when nothing is removed, because remove shifts later items down; for
        // example [A*, B*, C] becomes [B*, C], then [C], then i=1 ends the loop, leaving nothing
        // ticked.
        if (deleteSelection) {
            for (int i = 0; i < persons.size();) {
                if (persons.get(i).selected) {
                    persons.remove(i);
                } else {
                    i++;
                }
            }
        }

        // Names are taken after removal so that loader positions match the final persons indices.
        List<String> nameIds = new ArrayList<>();
        for (PersonItem person : persons) {
            nameIds.add(person.userName);
        }

        // 查询昵称和头像
        UserInfoLoader.getInstance().loadUserInfo(getActivity(), nameIds, new UserInfoLoader.UserInfoCallback()
        {
            @Override
            public void onLoaded(int position, ExtraData user) {
                if (user != null) {
                    persons.get(position).nickName = user.value;
                    persons.get(position).avatarUrl = user.key;
                }
                // The grid redraws only when the callback for the last index arrives; with an
                // empty list, size-1 is -1 and never matches.
                if (position == persons.size() - 1) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Pre-ticked items are counted, but false keeps OK from returning until the user taps a
        // cell.
        updateSelection(false);

        // 确定按钮
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okButton.isSelected()) {
                    Intent data = new Intent();
                    JSONArray array = new JSONArray();
                    // Names are returned in grid order, and removed items cannot appear.
                    for (PersonItem person : persons) {
                        if (person.selected) {
                            array.put(person.userName);
                        }
                    }
                    data.putExtra("retArray", array.toString());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

}
