/*
 * Stand-in for sip2peer's BasicMessage (sip2peer is not served by any registry): a typed message,
 * sent as {"type": ..., "payload": {"params": {...}}}.
 */
package it.unipr.ce.dsg.s2p.message;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicMessage {
	private final String type;
	private final Payload payload;

	public BasicMessage(String type, Payload payload) {
		this.type = type;
		this.payload = payload;
	}

	public String getType() {
		return type;
	}

	public String toJSON() throws JSONException {
		return new JSONObject().put("type", type)
				.put("payload", new JSONObject().put("params", payload.getParams())).toString();
	}
}
