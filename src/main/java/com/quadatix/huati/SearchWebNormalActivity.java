/*
 * Replaces the action bar with a search bar built from the JSON "params" extra, showing a
 * description, an optional right icon and weighted filter buttons. Clicking any of these calls
 * nativeCore.searchWinFilterClick with the clicked view's tag. The page answers through the bridge
 * with onOpenPopupFilter, which highlights the clicked item and opens a single-select, switch or
 * check popup chosen by "style". Each popup reports back through
 * nativeCore.openSearchPopupDlgCallback with the same result object, which the popup may have
 * edited. onResetNavData swaps in new bar data and rebuilds the bar with clicks enabled.
 * searchData, selectedItem and popupWindow are shared across these steps.
 */
package com.quadatix.huati;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.util.Logger;
import com.quadatix.huati.adapter.FourCheckAdapter;
import com.quadatix.huati.adapter.SingleSelectAdapter;
import com.quadatix.huati.adapter.SwitchListAdapter;
import com.quadatix.huati.callback.PopupFilterListener;
import com.solvelio.CusWidget.ActionbarBack;
import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HyWebFrame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchWebNormalActivity extends SportWebNormalActivity implements PopupFilterListener
    {
    private LinearLayout contentLayout;
    private View searchBar;
    private TextView searchText;
    private ImageView rightIcon;
    private LinearLayout btnItemsContent;
    private ActionbarBack actionBar;
    /**
     * Holds the current bar data; it is replaced wholesale by onResetNavData, and updateSearchBar
     * reads searchDes, rightIcon and btnItems from it.
     */
    private JSONObject searchData;
    private JSONArray btnItems;
    private HyWebFrame webFrame;
    private View selectedItem = null;// 现在选择了哪一个
    /**
     * Holds only the most recently opened popup; onBackPressed and the popup callbacks all dismiss
     * this one.
     */
    private PopupWindow popupWindow;

    private Context context;

    /**
     * Shared by the search text, right icon and filter buttons, which are told apart only by their
     * tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                selectedItem = view;

                // 6: message that runs the given javascript in the web view
                Message msg = new Message();
                msg.what = 6;
                // The tag is concatenated as a bare number: -2 for the search text, -1 for the
                // right icon, and the button index otherwise. For example, the third button yields
                // searchWinFilterClick(2).
                msg.obj = "javascript:nativeCore.searchWinFilterClick(" + view.getTag() + ")";
                webFrame.webView.messageHandler.sendMessage(msg);

            }
        };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;

        // A missing "params" yields "", which is not valid JSON and so goes to the catch below.
        String paramsString = getIntent().getExtras().getString("params", "");
        try
        {
            // If parsing fails, the bar starts empty until the page sends its data.
            searchData = new JSONObject(paramsString);
        } catch (JSONException e)
        {
            e.printStackTrace();
            Toast.makeText(this, "传入参数有误！", Toast.LENGTH_LONG).show();
            searchData = new JSONObject();
        }

        webFrame = (HyWebFrame) findViewById(R.id.hyWebFrame);
        contentLayout = (LinearLayout) findViewById(R.id.lyContent);
        actionBar = (ActionbarBack) findViewById(R.id.actionbar);

        // 更改上部的搜索条
        searchBar = LayoutInflater.from(this).inflate(R.layout.nav_search_bar, null);
        // The search bar is inserted at index 0 so it sits where the removed action bar was.
        contentLayout.addView(searchBar, 0);
        contentLayout.removeView(actionBar);

        searchText = (TextView) findViewById(R.id.tvSearchDes);
        rightIcon = (ImageView) findViewById(R.id.ivRightIcon);
        btnItemsContent = (LinearLayout) findViewById(R.id.lyBtnItemsContent);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    finish();
                    overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                }
            });

        // 将搜索数据显示出来
        updateSearchBar(false);

        // Uses the same background colour as the action bar that was removed.
        searchBar.findViewById(R.id.lyNav).setBackgroundColor(ActionbarBack.backgroundColor);

        ((HYBJsObjCModelSport) jsBridge).onOpenPopupFilterListener = this;
    }

    /**
     * Sizes the popup to the web frame and anchors it under the search bar, so it covers the page
     * area. The dismiss listener undoes the highlight that onOpenPopupFilter applied.
     */
    private void showPopup(View contentView)
    {
        popupWindow = new PopupWindow(contentView, findViewById(R.id.hyWebFrame).getWidth(), findViewById(R.id.hyWebFrame).getHeight());
        // A background drawable is set together with outside-touchable so that a touch outside the
        // popup dismisses it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int width = popupWindow.getWidth();
        int xPos = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - width / 2;

        Logger.log("coder", "xPos:" + xPos);

        popupWindow.showAsDropDown(searchBar, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {

                @Override
                public void onDismiss()
                {
                    // 弹窗消失恢复标题
                    if (selectedItem != null)
                    {
                        // The null check skips views without both children, such as the search
                        // text and right icon, whose ids differ from these.
                        TextView textView = (TextView) selectedItem.findViewById(R.id.tvItemDes);
                        ImageView imageView = (ImageView) selectedItem.findViewById(R.id.ivIcon);

                        if (textView != null && imageView != null)
                        {
                            textView.setTextColor(0xff666666);
                            imageView.setImageResource(R.drawable.icon_down);
                        }
                    }
                }
            });
    }

    /**
     * Rebuilds the whole bar from searchData. Passing false shows the data but leaves every item
     * unclickable; passing true, as onResetNavData and the select popup do, enables them.
     */
    private void updateSearchBar(boolean refresh)
    {
        // 将搜索数据显示出来
        searchText.setText(searchData.optString("searchDes"));
        // A negative tag cannot collide with a button index, which starts at 0.
        searchText.setTag(-2);
        searchText.setOnClickListener(itemClickListener);
        // This must come after setOnClickListener, because setting a listener makes the view
        // clickable again.
        searchText.setClickable(refresh);

        if(TextUtils.isEmpty(searchData.optString("rightIcon")))
        {
            // INVISIBLE keeps the icon's space in the layout. In this branch the tag and listener
            // from any earlier build are left as they were.
            rightIcon.setVisibility(View.INVISIBLE);
        }else
        {
            rightIcon.setVisibility(View.VISIBLE);
            imageLoader.display(rightIcon, HybPreferences.getWebRoot(this) + "/" + searchData.optString("rightIcon"));
            rightIcon.setTag(-1);
            rightIcon.setOnClickListener(itemClickListener);
            rightIcon.setClickable(refresh);
        }
        
        // Clearing first prevents a rebuild from adding the buttons a second time.
        btnItemsContent.removeAllViews();
        btnItems = searchData.optJSONArray("btnItems");
        if (btnItems != null && btnItems.length() > 0)
        {
            btnItemsContent.setVisibility(View.VISIBLE);
            for (int i = 0; i < btnItems.length(); i++)
            {
                try
                {
                    String itemDesString = btnItems.getString(i);

                    View view = LayoutInflater.from(this).inflate(R.layout.view_filter_item, null);
                    TextView textView = (TextView) view.findViewById(R.id.tvItemDes);
                    textView.setEnabled(refresh);
                    textView.setText(itemDesString);
                    view.setTag(i);
                    view.setOnClickListener(itemClickListener);
                    // In the next call each button is given zero width and a weight equal to its
                    // label length, so the labels "Price" and "Distance" share the row 5:8.
                    view.setClickable(refresh);
                    // 向里面添加子元素
                    btnItemsContent.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, itemDesString.length()));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        } else
        {
            btnItemsContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResetNavData(JSONObject result)
    {
        // 保存推送过来的搜索条的数据
        searchData = result;
        // Handles data pushed by the page, which makes the bar interactive.
        updateSearchBar(true);
    }

    @Override
    public void onOpenPopupFilter(final JSONObject result)
    {
        // 设置文字 和 图标
        if(selectedItem!=null)
        {
            TextView textView = (TextView) selectedItem.findViewById(R.id.tvItemDes);
            ImageView imageView = (ImageView) selectedItem.findViewById(R.id.ivIcon);

            if (textView != null && imageView != null)
            {
                textView.setTextColor(Color.RED);
                imageView.setImageResource(R.drawable.icon_up);
            }
        }
        
        // A missing "style" reads as 0 and opens the single-select popup; values other than 0, 1
        // and 2 open nothing.
        switch (result.optInt("style"))
        {
            case 0:// 单选界面
                showSelectPopup(result);
                break;
            case 1:// switch界面
                showSwitchPopup(result);
                break;
            case 2:// 多选界面
                showCheckPopup(result);
                break;
        }
    }

    /**
     * Shows selArray in a grid, with defaultSel preselected (0 when absent). Choosing a cell
     * writes its tag back into result as defaultSel before result is returned to the page.
     */
    private void showSelectPopup(final JSONObject result)
    {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_select, null);
        GridView gview = (GridView) contentView.findViewById(R.id.gview);

        SingleSelectAdapter selectAdapter = new SingleSelectAdapter(context, result.optJSONArray("selArray"), result.optInt("defaultSel", 0), new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    Integer tag = (Integer) view.getTag();

                    try
                    {
                        result.put("defaultSel", tag);
                        // Dismissing here fires the dismiss listener, which restores the clicked
                        // item before the bar is rebuilt.
                        popupWindow.dismiss();
                        // 更新搜索条中的内容
                        updateSearchBar(true);
                        
                        // 回调
                        Message msg = new Message();
                        msg.what = 6;
                        msg.obj = "javascript:nativeCore.openSearchPopupDlgCallback(" + result.toString() + ")";
                        webFrame.webView.messageHandler.sendMessage(msg);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });

        gview.setAdapter(selectAdapter);

        showPopup(contentView);

        contentView.findViewById(R.id.btnCloseBg).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    popupWindow.dismiss();
                }
            });
    }

    private void showSwitchPopup(final JSONObject result)
    {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_switch, null);
        ListView listView = (ListView) contentView.findViewById(R.id.switchList);

        JSONArray switchArray = result.optJSONArray("switchArray");
        float switchHeight = 0f;
        // Each row adds popup_switch_height plus one pixel; for example, three rows at 48 px give
        // 3 × 49 = 147 px.
        for (int i = 0; switchArray != null && i < switchArray.length(); i++)
        {
            switchHeight += getResources().getDimension(R.dimen.popup_switch_height) + 1;
        }

        // Capped at the web frame height; beyond that, the list scrolls.
        if (switchHeight > findViewById(R.id.hyWebFrame).getHeight())
        {
            switchHeight = findViewById(R.id.hyWebFrame).getHeight();
        }

        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) switchHeight));

        // The adapter receives the same JSONArray object that result holds, so any change it
        // writes into that array appears in result.toString() below.
        listView.setAdapter(new SwitchListAdapter(context, result.optJSONArray("switchArray"), new SwitchListAdapter.OnSwitchToggleListener()
            {

                @Override
                public void onSwitchToggled()
                {
                    // 回调
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = "javascript:nativeCore.openSearchPopupDlgCallback(" + result.toString() + ")";
                    webFrame.webView.messageHandler.sendMessage(msg);

                    popupWindow.dismiss();
                }
            }));

        contentView.findViewById(R.id.btnCloseBg).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    popupWindow.dismiss();
                }
            });

        showPopup(contentView);
    }

    private void showCheckPopup(final JSONObject result)
    {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_check, null);
        ListView checkList = (ListView) contentView.findViewById(R.id.checkList);

        JSONArray rowArray = result.optJSONArray("rowArray");
        float checkHeight = 0f;
        for (int i = 0; rowArray != null && i < rowArray.length(); i++)
        {
            JSONObject jsonObject;
            try
            {
                jsonObject = rowArray.getJSONObject(i);

                if ("checkBox".equals(jsonObject.optString("checkStyle")))
                {
                    checkHeight += getResources().getDimension(R.dimen.popup_check_box_content_height);// 显示标题的高度
                } else if ("checkDes".equals(jsonObject.optString("checkStyle")))
                {
                    checkHeight += getResources().getDimension(R.dimen.popup_check_button_height) + getResources().getDimension(R.dimen.popup_check_button_margin_top)
                            + getResources().getDimension(R.dimen.popup_check_button_margin_bottom);// 显示按钮带有大部分文字的高度
                } else if ("checkButton".equals(jsonObject.optString("checkStyle")))
                {
                    checkHeight += getResources().getDimension(R.dimen.popup_check_button_height) + getResources().getDimension(R.dimen.popup_check_button_margin_top);// 显示按钮带有大部分文字的高度
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // Padding is added once for the whole list. For example, one checkBox row at 40 plus one
        // checkButton row at 36 + 8, plus padding 10, gives 94.
        checkHeight += getResources().getDimension(R.dimen.popup_listview_padding_top);// listView距离上下边距的高度

        // Capped after the padding is added, so the list never exceeds the web frame.
        if (checkHeight > findViewById(R.id.hyWebFrame).getHeight())
        {
            checkHeight = findViewById(R.id.hyWebFrame).getHeight();
        }

        checkList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) checkHeight));

        FourCheckAdapter adapter = new FourCheckAdapter(context, rowArray);
        checkList.setAdapter(adapter);

        showPopup(contentView);

        contentView.findViewById(R.id.btnCheckOk).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // 回调
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = "javascript:nativeCore.openSearchPopupDlgCallback(" + result.toString() + ")";
                    webFrame.webView.messageHandler.sendMessage(msg);

                    popupWindow.dismiss();
                }
            });

        // The close button only dismisses the popup and sends nothing to the page.
        contentView.findViewById(R.id.btnCloseBg).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    popupWindow.dismiss();
                }
            });
    }

    @Override
    public void onBackPressed()
    {
        // An open popup takes the back press first; the activity is left only when no popup is
        // showing.
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        } else
        {
            super.onBackPressed();
        }
    }
    }
