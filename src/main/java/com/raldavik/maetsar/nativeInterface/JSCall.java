package com.raldavik.maetsar.nativeInterface;

public class JSCall {
    public static String gameDownloadProgressEvent = "gameDownloadProgressEvent";
    public static String layoutWithNoKeyboard = "layoutWithNoKeyboard";
    public static String layoutWithKeyboard = "layoutWithKeyboard";
    public static String recieveGlobalEvent = "recieveGlobalEvent";
    public static String fullCache = "fullCache";
}
