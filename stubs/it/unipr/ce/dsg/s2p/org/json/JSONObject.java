/*
 * Stand-in for sip2peer's JSONObject (sip2peer is not served by any registry): the read side of a
 * received message, handed on to Android's org.json.
 */
package it.unipr.ce.dsg.s2p.org.json;

import java.util.Iterator;

public class JSONObject {
	private final org.json.JSONObject json;

	public JSONObject(String source) throws JSONException {
		try {
			json = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	private JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public Object get(String name) throws JSONException {
		try {
			return json.get(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String getString(String name) throws JSONException {
		return get(name).toString();
	}

	public JSONObject getJSONObject(String name) throws JSONException {
		Object value = get(name);
		if (!(value instanceof org.json.JSONObject)) {
			throw new JSONException(name + " is not an object");
		}
		return new JSONObject((org.json.JSONObject) value);
	}

	public Iterator<String> keys() {
		return json.keys();
	}
}
