/*
 * Callback taking a JSON response and whether the request succeeded.
 */
package com.lorrolix.antsmasher;

import org.json.JSONObject;

public interface ConnectionHandler {
	void onResponse(JSONObject resp, boolean success);
}
