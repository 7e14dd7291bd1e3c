/*
 * Upload backend contract used by FileService: init after creation, then uploadFile for each
 * request's JSON.
 */
package com.brivirix.file;

import org.json.JSONObject;

interface FileInterface {
    void uploadFile(JSONObject param);
    void init();
}
