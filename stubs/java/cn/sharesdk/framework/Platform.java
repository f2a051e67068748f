/*
 * Stand-in for ShareSDK's platform (a sign-in and share service with no account here): sign-in
 * is cancelled and sharing fails, each told to the listener.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public static class ShareParams {
        public String title;
        public String text;
        public String url;
        public int shareType;
        private String titleUrl;
        private String imageUrl;
        private Bitmap imageData;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored in this stub. In ShareSDK, passing false lets sign-in go through the installed
     * client app, and passing true turns that off.
     */
    public void SSOSetting(boolean disabled) {
    }

    public void authorize() {
        if (listener != null) {
            listener.onCancel(this, ACTION_AUTHORIZING);
        }
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, new IllegalStateException("no " + name + " account here"));
        }
    }

    public PlatformDb getDb() {
        return db;
    }
}
