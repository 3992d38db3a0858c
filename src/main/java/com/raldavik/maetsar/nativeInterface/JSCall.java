/*
 * Holds the event names that native code passes to callJS when it pushes data, such as cache
 * contents and relayed messages, into the hall and game WebViews.
 */
package com.raldavik.maetsar.nativeInterface;

public class JSCall {
    public static String gameDownloadProgressEvent = "gameDownloadProgressEvent";
    public static String layoutWithNoKeyboard = "layoutWithNoKeyboard";
    public static String layoutWithKeyboard = "layoutWithKeyboard";
    public static String recieveGlobalEvent = "recieveGlobalEvent";
    public static String fullCache = "fullCache";
    public static String loginResult = "loginResult";
    public static String payResult = "payResult";
    public static String shareResult = "shareResult";
    public static String inviteResult = "inviteResult";
}
