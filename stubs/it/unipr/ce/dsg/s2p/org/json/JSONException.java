/*
 * Stand-in for sip2peer's JSONException (sip2peer is not served by any registry): a message that
 * could not be read.
 */
package it.unipr.ce.dsg.s2p.org.json;

public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
