/*
 * Wraps an s2p Peer so the app can exchange pings, peer lists, positions and map marks with
 * neighbour peers, and relays what it receives to the activity and to subscribed observers.
 * Outgoing operations build one message and send it to the contact address of every peer in the
 * inherited peer list. Incoming JSON is dispatched by its type field in onReceivedJSONMsg, which
 * grows the peer list, answers pings with that list, and either posts work to
 * TrapAutoActivity.handler or calls notifyValueChanged. The peer list can be written to and read
 * back from a private app file.
 */
package mathieu.perso.trapauto.model.peer;

import android.content.Context;
import android.widget.Toast;

import it.unipr.ce.dsg.s2p.org.json.JSONException;
import it.unipr.ce.dsg.s2p.org.json.JSONObject;
import it.unipr.ce.dsg.s2p.peer.Peer;
import it.unipr.ce.dsg.s2p.peer.PeerDescriptor;
import it.unipr.ce.dsg.s2p.sip.Address;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import mathieu.perso.trapauto.model.Observable;
import mathieu.perso.trapauto.model.Observer;
import mathieu.perso.trapauto.model.datadescription.KeyDescriptor;
import mathieu.perso.trapauto.model.datadescription.KeyPositionDescriptor;
import mathieu.perso.trapauto.model.datadescription.LocalizedPeerDescriptor;
import mathieu.perso.trapauto.model.peer.msg.AddNewMarkMessage;
import mathieu.perso.trapauto.model.peer.msg.PeerListMessage;
import mathieu.perso.trapauto.model.peer.msg.PingMessage;
import mathieu.perso.trapauto.model.peer.msg.PositionMessage;
import mathieu.perso.trapauto.model.peer.msg.RemoveMarkMessage;
import mathieu.perso.trapauto.view.activity.TrapAutoActivity;

public class SimplePeer extends Peer implements Observable<KeyPositionDescriptor> {
	/**
	 * Activity whose context and client fragment receive toasts and mark changes; it can be
	 * replaced through setPeerActivity, and it is dereferenced only when a posted handler task
	 * runs.
	 */
	private TrapAutoActivity trapAutoActivity = null;

	/**
	 * Listeners fed by notifyValueChanged: a null value means the peer list changed, while a
	 * KeyPositionDescriptor means a neighbour reported a new position.
	 */
	private List<Observer<KeyPositionDescriptor>> observers = new LinkedList<Observer<KeyPositionDescriptor>>();

	public SimplePeer(String pathConfig, String key, String peerName, int peerPort,
			TrapAutoActivity trapAutoActivity) {
		super(pathConfig, key, peerName, peerPort);

		this.trapAutoActivity = trapAutoActivity;
	}

	public String getAddressPeer() {
		return this.getAddress().getURL();
	}

	public String getContactAddressPeer() {
		return this.peerDescriptor.getContactAddress();
	}

	/**
	 * Collects contact addresses, not direct addresses; every broadcast method below sends to
	 * exactly these values.
	 */
	public ArrayList<String> getListAddressPeer() {
		ArrayList<String> addressList = new ArrayList<String>();

		for (PeerDescriptor peerDesc : this.peerList.values()) {
			addressList.add(peerDesc.getContactAddress());
		}

		return addressList;
	}

	public List<String> getListNamePeer() {
		List<String> nameList = new LinkedList<String>();

		for (PeerDescriptor peerDesc : this.peerList.values()) {
			nameList.add(peerDesc.getName());
		}

		return nameList;
	}

	/**
	 * The returned list is new, so callers can change it without touching the peer list, but the
	 * descriptors in it are the same objects the peer list holds.
	 */
	public List<PeerDescriptor> getListPeer() {
		List<PeerDescriptor> peers = new LinkedList<PeerDescriptor>();

		for (PeerDescriptor peerDesc : this.peerList.values()) {
			peers.add(peerDesc);
		}

		return peers;
	}

	public void pingToPeer(String address) {
		PingMessage newPingMsg = new PingMessage(this.peerDescriptor);
		this.send(new Address(address), newPingMsg);
	}

	public void pingToAllPeers() {
		// One message object is built and reused for every send.
		PingMessage newPingMsg = new PingMessage(this.peerDescriptor);

		for (String address : getListAddressPeer()) {
			// Send
			send(new Address(address), newPingMsg);
		}
	}

	/**
	 * Send alert to peers to remove a mark.
	 * 
	 * @param keyDesc
	 */
	public void peerRemoveMark(KeyDescriptor keyDesc) {
		RemoveMarkMessage msg = new RemoveMarkMessage(keyDesc);

		for (String address : getListAddressPeer()) {
			// Send
			send(new Address(address), msg);
		}
	}

	/**
	 * Send alert to peers to add a new mark.
	 * 
	 * @param keyPositionDesc
	 */
	public void peerAddNewMark(KeyPositionDescriptor keyPositionDesc) {
		AddNewMarkMessage msg = new AddNewMarkMessage(keyPositionDesc);

		for (String address : getListAddressPeer()) {
			// Send
			send(new Address(address), msg);
		}
	}

	/**
	 * Send my new position to peers.
	 */
	public void peerPositionChanged(String latitude, String longitude) {
		PositionMessage msg = new PositionMessage(new LocalizedPeerDescriptor(this.peerDescriptor, latitude, longitude));

		for (String address : getListAddressPeer()) {
			// Send
			send(new Address(address), msg);
		}
	}

	/**
	 * Sends the whole peer list as the payload; within this class it is called only as the reply
	 * to an incoming ping.
	 */
	private final void peerListToPeer(Address address) {
		PeerListMessage newPeerListMsg = new PeerListMessage(this.peerList);
		this.send(new Address(address), newPeerListMsg);

	}

	public void contactSBC() {
		this.requestPublicAddress();
	}

	public String getSBCAddress() {
		return nodeConfig.sbc;
	}

	@Override
	protected void onDeliveryMsgFailure(String id, Address address, String data) {
	}

	@Override
	protected void onDeliveryMsgSuccess(String id, Address address, String data) {
	}

	@Override
	protected void onReceivedJSONMsg(JSONObject jsonMsg, Address sender) {
		try {
			// Every message type handled below reads payload.params; if either object is absent, a
			// JSONException skips all handling and only the stack trace is printed.
			JSONObject params = jsonMsg.getJSONObject("payload").getJSONObject("params");

			// The type checks are separate ifs rather than else-ifs, but a message matches at most
			// one of them because the type constants differ.
			if (jsonMsg.get("type").equals(PeerListMessage.MSG_PEER_LIST)) {
				// Toasts and fragment calls are posted to TrapAutoActivity.handler, so they run on
				// that handler's thread instead of the thread delivering the message.
				TrapAutoActivity.handler.post(new Runnable() {
					public void run() {
						Toast toast = Toast
								.makeText(trapAutoActivity.getBaseContext(), "Received: peer_list",
										Toast.LENGTH_LONG);
						toast.show();
					}
				});

				// In a peer_list payload, each key names one peer, and its value holds that peer's
				// name, address, key and contactAddress.
				Iterator<?> iter = params.keys();

				while (iter.hasNext()) {
					String key = (String) iter.next();
					JSONObject keyPeer = params.getJSONObject(key);

					PeerDescriptor neighborPeerDesc = new PeerDescriptor(keyPeer.get("name")
							.toString(), keyPeer.get("address").toString(), keyPeer.get("key")
							.toString());
					// An unset contact address is compared as the string "null", so it is left
					// unset instead of being stored as literal text.
					if (!"null".equals(keyPeer.get("contactAddress").toString())) {
						neighborPeerDesc.setContactAddress(keyPeer.get("contactAddress").toString());
					}

					this.addNeighborPeer(neighborPeerDesc);
				}

				// Passing null tells observers that the peer list changed; it carries no position.
				this.notifyValueChanged(null);
			}

			if (jsonMsg.get("type").equals(PingMessage.MSG_PEER_PING)) {
				TrapAutoActivity.handler.post(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(trapAutoActivity.getBaseContext(),
								"Received: peer_ping", Toast.LENGTH_LONG);
						toast.show();
					}
				});

				// The params object is the pinging peer's own descriptor, as built by PingMessage.
				PeerDescriptor neighborPeerDesc = new PeerDescriptor(params.get("name").toString(),
						params.get("address").toString(), params.get("key").toString(),
						params.get("contactAddress").toString());

				// Add Peer in peerList
				this.addNeighborPeer(neighborPeerDesc);

				// Send peerList
				this.peerListToPeer(new Address(neighborPeerDesc.getAddress()));

				// Notify GUI
				this.notifyValueChanged(null);
			}

			if (jsonMsg.get("type").equals(PositionMessage.POSITION_CHANGED)) {
				// Position params hold the sender's descriptor fields plus its coordinates, so the
				// sender is added as a neighbour before its position is forwarded.
				PeerDescriptor neighborPeerDesc = new PeerDescriptor(params.get("name").toString(),
						params.get("address").toString(), params.get("key").toString(),
						params.get("contactAddress").toString());

				// Add Peer in peerList
				this.addNeighborPeer(neighborPeerDesc);

				String latitude = params.getString("latitude");
				String longitude = params.getString("longitude");
				String key = params.getString("key");
				// The name slot is left empty; the key alone identifies which peer moved.
				this.notifyValueChanged(new KeyPositionDescriptor(latitude, longitude, key, ""));
			}

			if (jsonMsg.get("type").equals(AddNewMarkMessage.ADD_NEW_MARK)) {
				KeyPositionDescriptor keyPosDesc = new KeyPositionDescriptor(params.get("latitude")
						.toString(), params.get("longitude").toString(), params.get("key")
						.toString(), params.get("name").toString());
				// Marks from other peers go straight to the client fragment rather than to the
				// observers.
				TrapAutoActivity.handler.post(() -> trapAutoActivity.getClientJabberFragment().addANewMarkFromRemote(keyPosDesc));
			}

			if (jsonMsg.get("type").equals(RemoveMarkMessage.REMOVE_MARK)) {
				KeyDescriptor keyDesc = new KeyDescriptor(params.get("key").toString());
				TrapAutoActivity.handler.post(() -> trapAutoActivity.getClientJabberFragment().removeAMark(keyDesc));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setPeerActivity(TrapAutoActivity trapAutoActivity) {
		this.trapAutoActivity = trapAutoActivity;
	}

	/* ******* OBSERVER ********* */
	@Override
	public void unSubscribe(Observer<KeyPositionDescriptor> observer) {
		observers.remove(observer);
	}

	@Override
	public void subscribe(Observer<KeyPositionDescriptor> observer) {
		observers.add(observer);
	}

	@Override
	public void notifyValueChanged(KeyPositionDescriptor value) {
		for (Observer<KeyPositionDescriptor> obs : observers) {
			obs.update(value);
		}
	}

	/* ******* Save and load the peer list ********* */
	public void savePeerList(Context context, String fileName) {
		try {
			FileOutputStream ostream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// Open and write failures are swallowed, so callers get no signal that saving failed.
			this.peerList.writeList(ostream);
			ostream.close();
		} catch (FileNotFoundException e) {
			// do nothing
		} catch (IOException e) {
			// do nothing
		}
	}

	public void loadPeerList(Context context, String fileName) {
		// try-with-resources closes the stream; a missing file is ignored, so the peer list stays
		// as it was before the call.
		try (FileInputStream istream = context.openFileInput(fileName)) {
			this.peerList.readList(istream);
		} catch (FileNotFoundException e) {
			// do nothing
		} catch (IOException e) {
			// do nothing
		}
	}
}
