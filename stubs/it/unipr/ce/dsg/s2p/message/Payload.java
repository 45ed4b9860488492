/*
 * Stand-in for sip2peer's Payload (sip2peer is not served by any registry): the parameters of a
 * message, made from an object's getters (getKey gives "key") or, for a map, from each entry.
 */
package it.unipr.ce.dsg.s2p.message;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Payload {
	private final Object params;

	public Payload(Object params) {
		this.params = params;
	}

	public JSONObject getParams() throws JSONException {
		return toJSON(params);
	}

	public static JSONObject toJSON(Object object) throws JSONException {
		JSONObject json = new JSONObject();
		if (object instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
				json.put(entry.getKey().toString(), toJSON(entry.getValue()));
			}
			return json;
		}
		for (Method method : object.getClass().getMethods()) {
			String name = method.getName();
			if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
					&& method.getDeclaringClass() != Object.class) {
				try {
					Object value = method.invoke(object);
					json.put(Character.toLowerCase(name.charAt(3)) + name.substring(4),
							value == null ? JSONObject.NULL : value);
				} catch (ReflectiveOperationException e) {
					throw new JSONException(e.toString());
				}
			}
		}
		return json;
	}
}
