/*
 * Bottom-anchored dialog offering WeChat chat, WeChat Moments and QQ sharing of a titled web link
 * with an image. The constructor stores the share content and builds a full-width dialog at the
 * bottom of the screen. show records the PlatformActionListener that receives share results, then
 * opens the dialog. Each share button checks that the target app is installed, then either shares
 * through ShareSDK or opens the app's store page, and dismisses the dialog. Every button tap,
 * cancel included, ends by broadcasting the selected index.
 */
package com.quadatix.huati.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.util.AppUtil;
import com.util.PackageUtils;
import com.quadatix.huati.R;

public class ShareDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private String momentsTitle;
    private String url;
    private String imageUrl;
    private String text;
    private String title;

    public ShareDialog(Context context, String title, String text, String imageUrl, String url, String momentsTitle) {

        this.context = context;

        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.url = url;
        this.momentsTitle = momentsTitle;

        dialog = new Dialog(context, R.style.select_dlg_style);
        dialog.setContentView(R.layout.dlg_share_view);
        // Tapping outside dismisses the dialog without calling onClick, so no broadcast is sent.
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.btnWX).setOnClickListener(this);
        dialog.findViewById(R.id.btnPYQ).setOnClickListener(this);
        dialog.findViewById(R.id.btnQQ).setOnClickListener(this);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(this);


        Window dlgWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int screenWidth = metrics.widthPixels;

        // Full screen width plus bottom gravity makes the dialog span the screen along its bottom
        // edge.
        lp.width = screenWidth;
        dlgWindow.setAttributes(lp);
        dlgWindow.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        dlgWindow.setWindowAnimations(R.style.select_dlg_anim);

    }

    /**
     * Set by show and handed to the platform just before each share.
     */
    private PlatformActionListener platformActionListener;

    public void show(PlatformActionListener platformActionListener) {

        this.platformActionListener = platformActionListener;
        dialog.show();

    }

    @Override
    public void onClick(View view) {

        // Index broadcast at the end: 1 only when a Moments share starts, 2 only when a QQ share
        // starts, and 0 in every other case, including cancel and the store-page branches.
        int selIdx = 0;

        // Initialised on every tap, before any platform is fetched.
        ShareSDK.initSDK(context);
        switch (view.getId()) {

            case R.id.btnWX:

                if(AppUtil.isAppInstalled(context, "com.tencent.mm")) {

                    final Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                    final Wechat.ShareParams shareParams = new Wechat.ShareParams();
                    shareParams.title = title;
                    shareParams.text = text;
                    shareParams.shareType = Platform.SHARE_WEBPAGE;
                    shareParams.url = url;

                    // The image loads asynchronously, so the share and the dismissal happen later
                    // in the callback, after the broadcast below has already been sent.
                    net.tsz.afinal.FinalBitmap.create(context).loadBitmap(imageUrl, new net.tsz.afinal.FinalBitmap.LoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {

                            // A failed load falls back to the launcher icon, so the share in this
                            // callback always carries image data.
                            if(bitmap == null) {
                                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                            }
                            shareParams.setImageData(bitmap);

                            // 设置监听
                            platform.setPlatformActionListener(platformActionListener);
                            // 执行图文分享
                            platform.share(shareParams);
                            dialog.dismiss();
                        }
                    });



                } else {

                    // Without the WeChat package, its store listing is opened instead of sharing.
                    Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    AppUtil.startActivityIfFound(context, intent);

                    dialog.dismiss();
                }

                break;
            case R.id.btnPYQ:

                if(AppUtil.isAppInstalled(context, "com.tencent.mm")) {

                    selIdx = 1;
                    final Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                    final WechatMoments.ShareParams shareParams = new WechatMoments.ShareParams();

                    // Moments uses momentsTitle when it is non-empty and otherwise the description
                    // text, e.g. momentsTitle "" and text "Hi" give the title "Hi". No separate
                    // text is set.
                    if(this.momentsTitle != null && momentsTitle.length() > 0) {
                        shareParams.title = momentsTitle;
                    } else {
                        shareParams.title = text;
                    }

                    shareParams.shareType = Platform.SHARE_WEBPAGE;
                    shareParams.url = url;

                    net.tsz.afinal.FinalBitmap.create(context).loadBitmap(imageUrl, new net.tsz.afinal.FinalBitmap.LoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {

                            if(bitmap == null) {
                                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                            }
                            shareParams.setImageData(bitmap);

                            // 设置监听
                            platform.setPlatformActionListener(platformActionListener);
                            // 执行图文分享
                            platform.share(shareParams);
                            dialog.dismiss();
                        }
                    });

                } else {

                    Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    AppUtil.startActivityIfFound(context, intent);

                    dialog.dismiss();
                }

                break;
            case R.id.btnQQ:

                if(AppUtil.isAppInstalled(context, "com.tencent.mobileqq")) {

                    selIdx = 2;

                    Platform platform = ShareSDK.getPlatform(QQ.NAME);
                    // QQ takes the image URL directly, so no bitmap is loaded and the share and
                    // dismissal happen at once.
                    Platform.ShareParams shareParams = new Platform.ShareParams();
                    shareParams.setTitle(this.title);
                    shareParams.setTitleUrl(url);
                    shareParams.setText(text);
                    shareParams.setImageUrl(imageUrl);
                    // 设置监听
                    platform.setPlatformActionListener(platformActionListener);
                    // 执行图文分享
                    platform.share(shareParams);
                    dialog.dismiss();

                } else {

                    Uri uri = Uri.parse("market://details?id=com.tencent.mobileqq");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    AppUtil.startActivityIfFound(context, intent);

                    dialog.dismiss();
                }



                break;
            case R.id.btnCancel:
                dialog.dismiss();
                break;
        }

        // Sent after the switch for every button, carrying the package name and the index as a
        // string, e.g. "2" for QQ.
        Intent platformIntent = new Intent();
        platformIntent.setAction("com.solvelio.HybridCore.HybWebView.BROAD_CAST_ACTION");
        platformIntent.putExtra("packageName", PackageUtils.getAppPackageName(context));
        platformIntent.putExtra("key", "share_dialog_select_click");
        platformIntent.putExtra("value", selIdx + "");
        context.sendBroadcast(platformIntent);

    }


}
