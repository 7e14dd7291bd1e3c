/*
 * Location backend contract: init once, then start with the request JSON, or stop.
 */
package com.brivirix.loc;

import org.json.JSONObject;

interface LocInterface {
    void init();
    void start(JSONObject param);
    void stop();
}
