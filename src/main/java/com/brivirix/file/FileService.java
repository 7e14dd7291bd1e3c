/*
 * Entry point for native upload requests: UploadFile parses the JSON, checks that the file at path
 * exists, and accepts only type 1, which goes to the OSS backend. Native code is told -102 for bad
 * JSON or a missing path, -101 for a missing file and -103 for any other type.
 */
package com.brivirix.file;

import android.util.Log;

import com.calrevia.CocosJni;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileService {

    static FileInterface ossImpl;

    static void OSS_Upload(JSONObject param) {
        if(ossImpl == null) {
            try {
                // Loaded by name; any failure leaves ossImpl null, so the request reports -100 and
                // the next call tries again.
                ossImpl = (FileInterface) Class.forName("com.brivirix.file.AL_OSSHelper").newInstance();
            } catch (Exception e) {}
            if(ossImpl != null)
                ossImpl.init();
        }

        if(ossImpl == null) {
            CocosJni.nativeCallBackUploadFile(-100, "init fail");
            return;
        }

        ossImpl.uploadFile(param);
    }

    public static void UploadFile(int type, String strParam) {
        Log.d("FileService", "UploadFile type=" + type);

        JSONObject param;
        try{
            param = new JSONObject(strParam);

            if(!new File(param.getString("path")).exists()) {
                CocosJni.nativeCallBackUploadFile(-101, "file not exist error");
                return;
            }
        }catch (JSONException e) {
            CocosJni.nativeCallBackUploadFile(-102, "param init error");
            return;
        }

        if(type == 1) {
            OSS_Upload(param);
        } else {
            CocosJni.nativeCallBackUploadFile(-103, "param type error");
        }
    }
}
