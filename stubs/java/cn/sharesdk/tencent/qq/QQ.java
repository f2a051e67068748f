/*
 * Stand-in for ShareSDK's QQ platform name (a sign-in and share service with no account here).
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
