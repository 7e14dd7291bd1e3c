/*
 * Holds the request codes that MainActivity matches in onActivityResult and
 * onRequestPermissionsResult.
 */
package com.calrevia;

public class RequestCode {
    public static final int IMG_ALBUM          = 1000;   // 打开相册
    public static final int IMG_CROP_PICTURE   = 1001;   // 剪切图片
    public static final int IMG_TAKE_PHOTO     = 1002;   // 拍照
    /**
     * Codes from 2000 up to but not including 3000 form the Unity range.
     */
    public static final int UNITY_REQUEST      = 2000;   // unity界面请求
    public static final int UNITY_REQUEST_END  = 3000;   // unity界面请求结束
    public static final int FEATURE_DELIVERY   = 1003;   // Android 按需加载模块
    public static final int LOCATE_REQUEST     = 1003;   // 定位权限请求
}
