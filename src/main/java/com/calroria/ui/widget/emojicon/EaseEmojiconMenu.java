/*
 * Emoji panel made of a ViewPager with one seven-column grid for each group. init builds each grid
 * from a copy of the group's emoji with a delete key added at the end. A click looks up the key by
 * its position and sends the listener either the emoji or a delete event.
 */
package com.calroria.ui.widget.emojicon;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calroria.AppResources;
import com.calroria.ui.widget.adapter.EmojiconAdapter;
import com.calroria.ui.widget.adapter.ViewListPagerAdapter;
import com.calroria.util.EaseEmojicon;
import com.calroria.util.EmojiconGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of emoji, one grid per group with a delete key at its end.
 */
public class EaseEmojiconMenu extends EaseEmojiconMenuBase {
    /**
     * The delete key is recognised only by this identifier, since it carries no emoji text.
     */
    private static final String DELETE_KEY = "em_delete_delete_expression";

    private final ViewPager pager;

    public EaseEmojiconMenu(Context context) {
        this(context, null);
    }

    public EaseEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Each call builds new pages and replaces the pager's adapter; an empty list leaves the pager
     * with no pages.
     */
    public void init(List<EmojiconGroup> groups) {
        List<View> pages = new ArrayList<View>();
        for (EmojiconGroup group : groups) {
            // A copy, so adding the delete key does not change the group's own list.
            final List<EaseEmojicon> keys = new ArrayList<EaseEmojicon>(group.getEmojicons());
            keys.add(new EaseEmojicon(AppResources.drawable.ease_delete_expression, null, DELETE_KEY));
            GridView grid = new GridView(getContext());
            // Seven columns, so a group of 20 emoji plus the delete key fills three rows.
            grid.setNumColumns(7);
            grid.setAdapter(new EmojiconAdapter(getContext(), 1, keys, EaseEmojicon.Type.NORMAL));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener is read at click time, so it can be set after init.
                    if (listener == null) {
                        return;
                    }
                    // Grid positions index into keys, because the adapter was built from this same
                    // list.
                    EaseEmojicon key = keys.get(position);
                    if (DELETE_KEY.equals(key.getIdentifier())) {
                        listener.onDeleteClicked();
                    } else {
                        listener.onEmojiconClicked(key);
                    }
                }
            });
            pages.add(grid);
        }
        pager.setAdapter(new ViewListPagerAdapter(pages));
    }
}
