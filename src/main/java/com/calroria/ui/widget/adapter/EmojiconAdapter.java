/*
 * Binds a list of emojicons to cells. It uses the big-expression row layout when built for
 * BIG_EXPRESSION and the plain row layout otherwise. Each cell shows the emojicon's icon, or the
 * shared delete drawable for the entry whose identifier marks the delete key, plus a name where
 * the layout has a name view.
 */
package com.calroria.ui.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.util.EaseEmojicon;
import com.calroria.util.EaseEmojicon.Type;

import java.util.List;

public class EmojiconAdapter extends ArrayAdapter<EaseEmojicon> {
    /**
     * Fixed at construction, so every cell uses the same layout and a recycled view always matches
     * it.
     */
    private Type emojiconType;
    
    public EmojiconAdapter(Context context, int textViewResourceId, List<EaseEmojicon> objects, Type emojiconType) {
        super(context, textViewResourceId, objects);
        this.emojiconType = emojiconType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if(emojiconType == Type.BIG_EXPRESSION){
                convertView = View.inflate(getContext(), AppResources.layout.ease_row_big_expression, null);
            }else{
                convertView = View.inflate(getContext(), AppResources.layout.ease_row_expression, null);
            }
        }
        ImageView imageView = (ImageView) convertView.findViewById(AppResources.id.iv_expression);
        TextView textView = (TextView) convertView.findViewById(AppResources.id.tv_name);
        
        EaseEmojicon emojicon = getItem(position);
        // A label is set when the layout has tv_name; an emojicon without a name clears it.
        if(textView != null){
            textView.setText(emojicon.getName());
        }
        
        // This identifier marks the delete key, which shows the shared delete drawable instead of
        // an icon of its own.
        if("em_delete_delete_expression".equals(emojicon.getIdentifier())){
            imageView.setImageResource(AppResources.drawable.ease_delete_expression);
        }else{
            // 0 is never a valid Android resource id, so it means no icon resource is set.
            if (emojicon.getIconRes() != 0) {
                imageView.setImageResource(emojicon.getIconRes());
            } else  if (emojicon.getIconPath() != null) {
            }
            
        }
        
        return convertView;
    }

}
