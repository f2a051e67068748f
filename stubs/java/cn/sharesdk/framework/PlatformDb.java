/*
 * Stand-in for ShareSDK's stored sign-in (a sign-in service with no account here): always empty.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    public String getUserId() {
        return "";
    }

    public String getToken() {
        return "";
    }

    public String getUserName() {
        return "";
    }
}
