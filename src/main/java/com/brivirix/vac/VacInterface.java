/*
 * A disabled default: isEnable always returns false and every other method does nothing.
 */
package com.brivirix.vac;

import org.json.JSONObject;

class VacInterface {

	public void init() {
	}

	public boolean isEnable() {
		return false;
	}

	public void vac(JSONObject param) {
	}

	public void finishOrder() {
	}

}
