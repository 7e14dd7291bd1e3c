/*
 * Robolectric shadow for CocosJni: each @Implementation method takes the place of a native game
 * callback and hands its arguments to record. Tests then compare calls against expected lists.
 */
package com.calrevia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Plays the native game's part in tests: records each callback as [name, args...]; tests clear it. */
@Implements(CocosJni.class)
public class ShadowCocosJni {
    /**
     * Wrapped with synchronizedList so that adds from threads other than the test thread are
     * serialized.
     */
    public static final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<>());

    static void record(String name, Object... args) {
        // Builds the list with the name first and then the arguments in order, boxed. For example,
        // record("ImageResult", 1, p) gives ["ImageResult", 1, p], the shape that
        // LaunchDataTest.img builds.
        List<Object> call = new ArrayList<>();
        call.add(name);
        call.addAll(Arrays.asList(args));
        calls.add(call);
    }

    public static List<Object> last() {
        // Gives null when nothing has been recorded.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    @Implementation
    public static void nativeCallBackResumeParam(String param) {
        record("ResumeParam", param);
    }

    @Implementation
    public static void nativeCallBackWebView(int code, String param) {
        record("WebView", code, param);
    }

    /**
     * The method name is kept exactly as declared in CocosJni, since the shadow matches methods by
     * name.
     */
    @Implementation
    public static void nativeCallBackAuthReult(int code, String param1, String param2) {
        record("AuthReult", code, param1, param2);
    }

    @Implementation
    public static void nativeCallBackUploadFile(int code, String msg) {
        record("UploadFile", code, msg);
    }

    @Implementation
    public static void nativeCallBackShareResult(int code, String msg) {
        record("ShareResult", code, msg);
    }

    @Implementation
    public static void nativeCallBackLocationResult(int code, String result) {
        record("LocationResult", code, result);
    }

    @Implementation
    public static void nativeCallBackCustomRequest(int callbackId, int code, String data) {
        record("CustomRequest", callbackId, code, data);
    }

    @Implementation
    public static void nativeCallBackVacResult(int res, String result, String extra) {
        record("VacResult", res, result, extra);
    }

    @Implementation
    public static void nativeCallBackImageResult(int code, String path) {
        record("ImageResult", code, path);
    }
}
