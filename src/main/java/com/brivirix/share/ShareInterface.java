/*
 * Contract that ShareManage uses for its reflectively loaded Facebook share class.
 */
package com.brivirix.share;

import android.content.Intent;

import org.json.JSONObject;

interface ShareInterface {
    void init();
    void share(JSONObject param);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
