/*
 * Part of the stand-in for the app's backend (see Backend): one area's funcs, in a file of its own,
 * on Backend's shared state.
 */
package stub.server;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

interface Area {
	/** Runs func, writing the reply's fields to out, and returns true; false when func is not this area's. */
	boolean call(String func, String token, JSONObject p, JSONObject out) throws Backend.Fail, JSONException;

	/** The HTML of this area's page func, or null when func is not one. */
	default String page(String func, Map<String, String> fields) {
		return null;
	}
}
