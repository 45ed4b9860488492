/*
 * Stand-in for sip2peer's PeerListManager (sip2peer is not served by any registry): the known
 * peers by key, written and read back as one line of JSON.
 */
package it.unipr.ce.dsg.s2p.peer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import it.unipr.ce.dsg.s2p.message.Payload;

public class PeerListManager extends ConcurrentHashMap<String, PeerDescriptor> {

	private static final long serialVersionUID = 1L;

	public void writeList(OutputStream ostream) throws IOException {
		try {
			PrintStream printList = new PrintStream(ostream);
			printList.println(Payload.toJSON(this).toString());
			printList.flush();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Adds the saved peers that the list does not hold yet, so a live descriptor, such as the
	 * peer's own, is kept as it is.
	 */
	public void readList(InputStream istream) throws IOException {
		try {
			JSONObject saved = new JSONObject(new BufferedReader(new InputStreamReader(istream)).readLine());
			for (Iterator<String> keys = saved.keys(); keys.hasNext();) {
				JSONObject peer = saved.getJSONObject(keys.next());
				putIfAbsent(peer.getString("key"), new PeerDescriptor(peer.getString("name"),
						peer.getString("address"), peer.getString("key"), peer.getString("contactAddress")));
			}
		} catch (JSONException | NullPointerException e) {
			throw new IOException(e);
		}
	}
}
