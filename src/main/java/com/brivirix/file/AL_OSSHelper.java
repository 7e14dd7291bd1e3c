/*
 * Uploads a local file to an Alibaba Cloud OSS bucket using temporary STS credentials, and reports
 * each stage to native code through CocosJni.nativeCallBackUploadFile. uploadFile reads the
 * request JSON and builds or reuses the shared OSS client. It then attaches an optional server
 * callback and a throttled progress callback, and starts an asynchronous put. The status codes
 * sent back are -2 for unreadable parameters, 0 with a percent string for progress, 1 for success,
 * and -3 with an error message for failure.
 */
package com.brivirix.file;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calrevia.CocosJni;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class AL_OSSHelper  implements FileInterface {
    static final String TAG = "AL_OSSHelper";
    /**
     * Client kept across uploads; it is rebuilt only when it is absent or when the STS token
     * differs from lastToken.
     */
    OSS oss = null;
    String lastToken = "";

    @Override
    public void uploadFile(JSONObject param) {
        OSSStsTokenCredentialProvider credentialProvider;
        String path;
        String endpoint;
        String bucket;
        String object;
        String ak;
        String sk;
        String token;
        String callurl = null;
        String callbody = null;

        try{
            path = param.getString("path");
            endpoint = param.getString("upload_endpoint");
            bucket = param.getString("bucket");
            object = param.getString("object");

            JSONObject stsCert = param.getJSONObject("sts_certificate");
            ak = stsCert.getString("access_key");
            sk = stsCert.getString("access_secret");
            token = stsCert.getString("security_token");
            // The callback object is optional, but when it is present both callback_url and
            // callback_body must be there, or the whole request fails with -2.
            if(param.has("call_back_certificate")) {
                JSONObject cbcert = param.getJSONObject("call_back_certificate");
                callurl = cbcert.getString("callback_url");
                callbody = cbcert.getString("callback_body");
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            CocosJni.nativeCallBackUploadFile(-2, "param error");
            return;
        }

        // The rebuild check looks only at the token, so a new endpoint that arrives with the same
        // token still uses the client built with the old endpoint.
        if(oss == null || !lastToken.equals(token)) {
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxConcurrentRequest(5);
            conf.setMaxErrorRetry(2);

            credentialProvider = new OSSStsTokenCredentialProvider(ak, sk, token);
            oss = new OSSClient(Cocos2dxActivity.getContext(), endpoint, credentialProvider, conf);
            lastToken = token;
        }

        PutObjectRequest put = new PutObjectRequest(bucket, object, path);
        // The server callback is set only when both values were read, and it declares its body
        // type as JSON.
        if(callurl != null && callbody != null) {
            final String url = callurl;
            final String body = callbody;
            put.setCallbackParam(new HashMap<String, String>() {{
                put("callbackUrl", url);
                put("callbackBody", body);
                put("callbackBodyType", "application/json");
            }});
        }

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            int lastProc = 0;

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Skips sizes that are zero or unknown, which also keeps the division below from
                // dividing by zero.
                if(currentSize <= 0 || totalSize <= 0)
                    return;
                int percent = (int)(((float)currentSize / totalSize) * 100);
                // Reports only when the percent has risen by more than 15 since the last report:
                // starting at 0, 16 is sent, then 31 is skipped and 32 is sent; a final 100 is
                // skipped if the last report was 85 or higher.
                if(percent - this.lastProc <= 15)
                    return;
                this.lastProc = percent;
                CocosJni.nativeCallBackUploadFile(0, Integer.toString(percent));
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest req, PutObjectResult result) {
                Log.d(TAG, "UploadSuccess tag=" + result.getETag() + " RequestId=" + result.getRequestId());
                CocosJni.nativeCallBackUploadFile(1, "");
            }

            @Override
            public void onFailure(PutObjectRequest req, ClientException cpEx, ServiceException svEx) {
                // If both exceptions are present, the service message replaces the client one
                // because it is assigned last.
                String err = "upload failed";
                if(cpEx != null) {
                    Log.d(TAG, "onFailure clientExcepion=" + cpEx.toString());
                    err = cpEx.getMessage();
                }

                if(svEx != null) {
                    Log.e(TAG, "onFailure serviceException=" + svEx.toString());
                    err = svEx.getMessage();
                }

                CocosJni.nativeCallBackUploadFile(-3, err);
            }
        });
    }

    @Override
    public void init() {
    }
}
