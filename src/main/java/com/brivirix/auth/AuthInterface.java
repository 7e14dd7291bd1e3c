/*
 * Contract for a login provider: one-time setup, a JSON-driven request, and forwarding of activity
 * results.
 */
package com.brivirix.auth;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

interface AuthInterface {
	void init(Context actContext);
	void authReq(JSONObject param);
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
