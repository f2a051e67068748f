/*
 * Builds a horizontal bar of equal-width tabs from a JSON array and switches each tab's icon and
 * text color when one is selected. Parallel lists hold each tab's layout, icon, image URLs, text
 * and badge view at the tab's index. Each tab view's id is that index, so a click maps straight to
 * selectTab. setupTabs must run first: it creates the image loader, fills the lists and registers
 * a receiver that sets badge text from broadcasts, which unregisterTabReceiver later releases.
 */
package com.solvelio.CusWidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.util.PackageUtils;
import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.R;
import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HyBottomTab extends LinearLayout {

	protected OnTabSelectedListener tabListener;

	protected List<RelativeLayout> tabLayouts = new ArrayList<RelativeLayout>();
	protected List<ImageView> tabIcons = new ArrayList<ImageView>();
	protected List<String> normalImageUrls = new ArrayList<String>();
	protected List<String> selectedImageUrls = new ArrayList<String>();
	protected List<TextView> tabTexts = new ArrayList<TextView>();
	protected List<TextView> badgeViews = new ArrayList<TextView>();

	/**
	 * Colors are OR-ed with 0xFF000000 wherever they are used, so any alpha in them is ignored.
	 */
	protected int normalColor;
	protected int selectedColor;

	protected FinalBitmap imageLoader;
	/**
	 * 广播
	 **/
	private TabBroadcastReceiver tabReceiver;

	@SuppressLint("NewApi")
	public HyBottomTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public HyBottomTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HyBottomTab(Context context) {
		super(context);
	}

	/**
	 * 注销广播
	 **/
	public void unregisterTabReceiver() {
		// Valid only once after setupTabs has registered the receiver; a second call throws
		// IllegalArgumentException.
		if (tabReceiver != null) {
			getContext().unregisterReceiver(tabReceiver);
		}
	}

	/**
	 * 广播接受器
	 **/
	private class TabBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts carrying this app's package name are handled.
			String packageName = intent.getStringExtra("packageName");
			// Passing this check means the intent carries extras, so getExtras() below is
			// non-null.
			if (PackageUtils.getAppPackageName(getContext()).equals(packageName)) {
				// Only a tab screen opened as the root (NEW_TASK|CLEAR_TASK) shows badges. The context
				// must be an Activity.
				if ((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) == (((Activity) getContext()).getIntent().getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK))) {
					// A missing index reads as 0, and an index outside the tabs matches no badge
					// and changes nothing.
					int index = intent.getExtras().getInt("index");
					String tabValue = intent.getExtras().getString("value");
					// index是第几个tab，tabValue是该tab上显示的值，如果tabValue为空则隐藏
					for (int i = 0; i < badgeViews.size(); i++) {
						if (i == index) {
							// A null or empty value hides the badge and clears its text; for
							// example "3" shows 3, while "" hides the badge.
							if (tabValue != null && !tabValue.equals("")) {
								badgeViews.get(i).setVisibility(View.VISIBLE);
								badgeViews.get(i).setText(tabValue);
							} else {
								badgeViews.get(i).setVisibility(View.GONE);
								badgeViews.get(i).setText("");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 选择选项卡
	 */
	public void selectTab(int id) {
		// Every tab is first reset to its normal image and color, then the chosen one is
		// highlighted. id must be a valid index, or the list lookup throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < this.tabIcons.size(); i++) {
			imageLoader.display(this.tabIcons.get(i), this.normalImageUrls.get(i));
			this.tabTexts.get(i).setTextColor((this.normalColor | 0xFF000000));
		}
		imageLoader.display(this.tabIcons.get(id), this.selectedImageUrls.get(id));
		this.tabTexts.get(id).setTextColor((this.selectedColor | 0xFF000000));
		// 通知监听
		if (this.tabListener != null) {
			this.tabListener.onTabSelected(id);
		}
	}

	// tabs : nImg：正常图标，pImg：选中图标，txt：文字
	public void setupTabs(JSONArray tabs, int normalColor, int selectedColor) {
		// Each call appends more tabs to the views and lists and registers another receiver.
		this.setOrientation(HORIZONTAL);
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		this.imageLoader = FinalBitmap.create(getContext());

		try {
			for (int i = 0; i < tabs.length(); i++) {
				JSONObject tabDef = tabs.getJSONObject(i);
				RelativeLayout tabLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_tab_item, null);
				// Width 0 with weight 1 splits the bar equally; for example four tabs in a 1080 px
				// bar get 270 px each.
				LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				tabLayout.setLayoutParams(tabParams);

				// The index becomes the view id, which the click listener reads back.
				tabLayout.setId(i);
				tabLayout.setGravity(Gravity.CENTER);
				this.addView(tabLayout);

				this.tabLayouts.add(tabLayout);

				ImageView tabIcon = (ImageView) tabLayout.findViewById(R.id.ivTab);
				// Each entry needs nImg, pImg and txt. A missing key throws JSONException, which
				// is caught below and ends the loop at that entry, while earlier tabs stay.
				String nImgUrl = HybPreferences.getWebRoot(getContext()) + "/" + tabDef.getString("nImg");
				String pImgUrl = HybPreferences.getWebRoot(getContext()) + "/" + tabDef.getString("pImg");
				this.normalImageUrls.add(nImgUrl);
				this.selectedImageUrls.add(pImgUrl);
				imageLoader.display(tabIcon, nImgUrl);
				this.tabIcons.add(tabIcon);

				TextView tabText = (TextView) tabLayout.findViewById(R.id.tvTab);
				tabText.setText(tabDef.getString("txt"));
				tabText.setTextColor((normalColor | 0xFF000000));
				this.tabTexts.add(tabText);

				// 未读消息提示
				TextView badgeText = (TextView) tabLayout.findViewById(R.id.unread_msg_number);
				this.badgeViews.add(badgeText);

				tabLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						int id = view.getId();
						selectTab(id);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 注册广播
		IntentFilter filters = new IntentFilter();
		filters.addAction("com.solvelio.CusWidget.BottomTab");
		this.tabReceiver = new TabBroadcastReceiver();
		// Only senders holding the permission from PackageUtils can deliver to this receiver.
		getContext().registerReceiver(this.tabReceiver, filters, PackageUtils.getBroadcastPermission(getContext()), null);
	}

	/**
	 * 设置底部切换监听
	 */
	public void setOnBottomTabListener(OnTabSelectedListener listener) {
		this.tabListener = listener;
	}

	public interface OnTabSelectedListener {
		public void onTabSelected(int selectId);
	}

}
