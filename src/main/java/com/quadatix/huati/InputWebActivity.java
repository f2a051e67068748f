/*
 * Hosts a web page together with a native input bar. Text the bar sends is escaped and passed to
 * the page's nativeCore.inputWinSend through the web view's message handler. Taps on the web frame
 * close the soft keyboard and the emoji menu. The bar is also registered on the script bridge as
 * its input listener, and the back key is routed through the bar's emoji menu first.
 */
package com.quadatix.huati;

import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;

import java.util.Locale;

import com.util.DensityUtil;
import com.util.Logger;
import com.quadatix.huati.widget.InputContent;
import com.solvelio.Activity.WebNormalActivity;
import com.solvelio.HybridCore.HyWebFrame;

public class InputWebActivity extends WebNormalActivity
    {

    private HyWebFrame webFrame;
    private InputContent inputContent;

    @Override
    protected void setContentLayoutId(int layoutResID)
    {
        // The layoutResID argument is ignored, so this activity always shows activity_web_input.
        setContentView(R.layout.activity_web_input);

    }

    @Override
    public void onBackPressed()
    {
        // Back only reaches super.onBackPressed when hideEmojiconMenu() returns true; otherwise
        // the press is consumed here.
        if (inputContent.hideEmojiconMenu())
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The keyboard stays hidden when the activity opens; it appears only once the input bar
        // asks for it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        inputContent = (InputContent) findViewById(R.id.inputContent);
        webFrame = (HyWebFrame) findViewById(R.id.hyWebFrame);
        ((HYBJsObjCModelSport) jsBridge).inputContentListener = inputContent;
        inputContent.setInputContentSend(new InputContent.SendListener()
            {
                @Override
                public void onSend(String json)
                {
                    // 6: message that runs the given javascript in the web view
                    Message msg = new Message();
                    msg.what = 6;
                    // The escaped JSON is placed inside a double-quoted JavaScript string literal,
                    // so quotes or backslashes in it cannot end the literal early.
                    msg.obj = "javascript:nativeCore.inputWinSend(\"" + toJsStringContent(json) + "\")";
                    webFrame.webView.messageHandler.sendMessage(msg);
                }
            });
        webFrame.setListener(new HyWebFrame.TapListener()
            {

                @Override
                public void onTap()
                {
                    // 点击状态改变时触发
                    DensityUtil.hideSoftInput(InputWebActivity.this);
                    // The return value is ignored here, unlike in onBackPressed.
                    inputContent.hideEmojiconMenu();
                }
            });
    }

    private static String toJsStringContent(String value)
    {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
            {
                sb.append(c);
            } else
            {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Logger.log("InputWebActivity", "InputWebActivity onDestroy");
    }

    }
