/*
 * Chat-style input panel: a row holding a text field, an emoji toggle and a send button, above a
 * hidden emoji grid. initView builds everything in code. Typing shows or hides the send button,
 * the toggle opens the grid while hiding the soft keyboard, and grid taps append emoji spans or
 * simulate a delete key in the field. The send button only passes the current text to the
 * registered SendListener and leaves the field as is. Several handlers cast the context to
 * Activity, so the view must be created with an Activity context.
 */
package com.quadatix.huati.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.util.DensityUtil;
import com.quadatix.huati.R;
import com.quadatix.huati.callback.InputContentListener;
import com.calroria.ui.widget.emojicon.EaseEmojiconMenu;
import com.calroria.ui.widget.emojicon.EaseEmojiconMenuBase;
import com.calroria.util.EaseEmojicon;
import com.calroria.util.EmojiconData;
import com.calroria.util.EmojiconGroup;
import com.calroria.util.EmojiconUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InputContent extends LinearLayout implements InputContentListener{

    private LinearLayout inputRow;
    private EditText editText;
    private Button sendButton;
    private EaseEmojiconMenu emojiconMenu;

    /**
     * Set through setInputContentSend; while it is null, send taps are ignored.
     */
    private SendListener sendListener;

    /**
     * Receives the field's full text when the send button is tapped.
     */
    public interface SendListener {

        public void onSend(String message);

    }

    public InputContent(Context context) {
        super(context);
        initView();
    }

    public InputContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressLint("NewApi")
    public InputContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {

        setOrientation(LinearLayout.VERTICAL);

        inputRow = new LinearLayout(getContext());
        // 45dp fits the 30dp emoji toggle plus its 7.5dp top and bottom margins (30 + 7.5 + 7.5 =
        // 45).
        LayoutParams inputRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(45));
        inputRow.setLayoutParams(inputRowParams);
        inputRow.setGravity(Gravity.CENTER_HORIZONTAL);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(inputRow);

        editText = new EditText(this.getContext());
        // Zero width with weight 1 lets the field take whatever width the toggle and send button
        // leave.
        LayoutParams layoutParamsEditText = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        editText.setLayoutParams(layoutParamsEditText);
        editText.setHint("");
        inputRow.addView(editText);

        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field closes the emoji grid.
                emojiconMenu.setVisibility(GONE);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button exists only while there is text. This also runs for setValue and
                // for emoji appends, since both change the text.
                if(!TextUtils.isEmpty(s)){
                    sendButton.setVisibility(View.VISIBLE);
                }else{
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });


        ImageView imageView = new ImageView(getContext());
        LayoutParams layoutParamsImageView = new LayoutParams((int) DensityUtil.dpToPx(30), (int)DensityUtil.dpToPx(30));
        layoutParamsImageView.setMargins((int)DensityUtil.dpToPx(2.5f), (int)DensityUtil.dpToPx(7.5f), (int)DensityUtil.dpToPx(2.5f), (int)DensityUtil.dpToPx(7.5f));
        imageView.setImageResource(R.drawable.ease_chatting_biaoqing_btn_normal);
        inputRow.addView(imageView, layoutParamsImageView);
        imageView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opening the grid hides the soft keyboard; closing it does not bring the keyboard
                // back.
                if(emojiconMenu.getVisibility() == View.VISIBLE){
                    emojiconMenu.setVisibility(View.GONE);
                }else{
                    emojiconMenu.setVisibility(View.VISIBLE);
                    DensityUtil.hideSoftInput((Activity)getContext());
                }
            }
        });

        sendButton = new Button(this.getContext());
        LayoutParams sendButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)DensityUtil.dpToPx(32));
        sendButtonLayoutParams.setMargins((int)DensityUtil.dpToPx(0), (int)DensityUtil.dpToPx(0), (int)DensityUtil.dpToPx(4), (int)DensityUtil.dpToPx(0));
        sendButton.setText("发送");
        sendButton.setTextSize(16);
        sendButton.setTextColor(0xFF666666);
        sendButton.setBackgroundResource(R.drawable.ease_chat_send_btn_selector);
        // Hidden until the text watcher sees non-empty text.
        sendButton.setVisibility(View.GONE);
        inputRow.addView(sendButton, sendButtonLayoutParams);

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sendListener != null) {
                    // The field is not cleared here, so any reset is up to the listener.
                    sendListener.onSend(editText.getText().toString());
                }
            }
        });



        emojiconMenu = new EaseEmojiconMenu(getContext());
        // Added to this vertical layout after the input row, so it opens below it. While GONE it
        // takes no space.
        LayoutParams emojiconMenuParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)DensityUtil.dpToPx(190));
        emojiconMenu.setLayoutParams(emojiconMenuParams);
        emojiconMenu.setVisibility(GONE);
        this.addView(emojiconMenu);

        List<EmojiconGroup> emojiconGroups = new ArrayList<EmojiconGroup>();
        // A single group holding every emoji from EmojiconData.
        emojiconGroups.add(new EmojiconGroup(R.drawable.ee_1, Arrays.asList(EmojiconData.getEmojicons())));
        emojiconMenu.init(emojiconGroups);
        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {

            @Override
            public void onEmojiconClicked(EaseEmojicon emojicon) {
                // Big expressions and emojis without text are ignored. Others are appended at the
                // end of the field, not at the cursor.
                if(emojicon.getType() != EaseEmojicon.Type.BIG_EXPRESSION){
                    if(emojicon.getEmojiText() != null){
                        editText.append(EmojiconUtil.getEmojiconSpan(getContext(), emojicon.getEmojiText()));
                    }
                }
            }

            @Override
            public void onDeleteClicked() {
                if(!TextUtils.isEmpty(editText.getText())){
                    // A synthetic DEL key-down lets the EditText delete the character before the
                    // cursor as if it had been typed. It is skipped when the text is empty.
                    KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    editText.dispatchKeyEvent(event);
                }
            }
        });

    }

    @Override
    public void toggleInput(boolean keyboard) {
        // The keyboard is shown only when it is requested and the grid is closed. Any other call
        // closes the grid and hides the keyboard, e.g. toggleInput(true) with the grid open hides
        // both.
        if(keyboard && emojiconMenu.getVisibility() != View.VISIBLE) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        } else {
            emojiconMenu.setVisibility(View.GONE);
            DensityUtil.hideSoftInput((Activity)getContext());
        }
    }

    /**
     * Returns false when it had to close the grid, and true when the grid was already hidden.
     */
    public boolean hideEmojiconMenu(){
        if(emojiconMenu.getVisibility() == View.VISIBLE){
            emojiconMenu.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    @Override
    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputContentSend(SendListener listener) {
        this.sendListener = listener;
    }

    @Override
    public void setValue(String  text) {
        editText.setText(text);
        // Selecting all makes the next typed character replace the preset value.
        editText.selectAll();
    }


}
