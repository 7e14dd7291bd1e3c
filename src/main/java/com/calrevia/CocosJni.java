package com.calrevia;

/**
 * The JNI bridge to the game's native code: every answer the Java side gives the game goes
 * through one of these callbacks.
 */
public class CocosJni {
    public static native void nativeCallBackResumeParam(String param);
    public static native void nativeCallBackWebView(int code, String param);
    public static native void nativeCallBackAuthReult(int code, String param1, String param2);
    public static native void nativeCallBackUploadFile(int code, String msg);
    public static native void nativeCallBackShareResult(int code, String msg);
    public static native void nativeCallBackLocationResult(int code, String result);
    public static native void nativeCallBackCustomRequest(int callbackId, int code, String data);
    public static native void nativeCallBackVacResult(int res, String result, String extra);
    public static native void nativeCallBackImageResult(int code, String path);
}
