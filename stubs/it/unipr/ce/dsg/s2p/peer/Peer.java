/*
 * Stand-in for sip2peer's Peer (sip2peer is not served by any registry): a working peer that sends
 * each message as one JSON datagram over UDP on this machine's loopback address, at the port it is
 * given, and hands each one it receives to onReceivedJSONMsg on its own receive thread. Its list
 * starts with its own descriptor. The configuration file of the real library is not read.
 */
package it.unipr.ce.dsg.s2p.peer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import it.unipr.ce.dsg.s2p.message.BasicMessage;
import it.unipr.ce.dsg.s2p.org.json.JSONException;
import it.unipr.ce.dsg.s2p.org.json.JSONObject;
import it.unipr.ce.dsg.s2p.sip.Address;

public abstract class Peer {
	protected PeerDescriptor peerDescriptor;
	protected PeerListManager peerList = new PeerListManager();
	protected NodeConfig nodeConfig = new NodeConfig();
	private final DatagramSocket socket;
	private final Address address;
	private final Thread receiver;
	// Sending happens off the caller's thread, as Android forbids the network on the main thread.
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	public Peer(String pathConfig, String key, String peerName, int peerPort) {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try {
			socket = new DatagramSocket(peerPort, loopback);
		} catch (SocketException e) {
			throw new IllegalStateException("port " + peerPort, e);
		}
		address = new Address(key + "@" + loopback.getHostAddress() + ":" + socket.getLocalPort());
		peerDescriptor = new PeerDescriptor(peerName, address.getURL(), key);
		peerList.put(key, peerDescriptor);
		receiver = new Thread(new Runnable() {
			public void run() {
				receive();
			}
		}, "peer " + peerName);
		receiver.setDaemon(true);
		receiver.start();
	}

	private void receive() {
		byte[] buffer = new byte[65535];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				JSONObject msg = new JSONObject(new String(packet.getData(), 0, packet.getLength(),
						StandardCharsets.UTF_8));
				onReceivedJSONMsg(msg, new Address(packet.getAddress().getHostAddress() + ":" + packet.getPort()));
			} catch (IOException | JSONException e) {
				// closed by halt, or a datagram that is no message
			}
		}
	}

	public Address getAddress() {
		return address;
	}

	public void send(final Address to, final BasicMessage msg) {
		sender.execute(new Runnable() {
			public void run() {
				String data = "";
				try {
					data = msg.toJSON();
					byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(to.getHost()), to.getPort()));
					onDeliveryMsgSuccess(msg.getType(), to, data);
				} catch (IOException | org.json.JSONException | RuntimeException e) {
					onDeliveryMsgFailure(msg.getType(), to, data);
				}
			}
		});
	}

	/**
	 * There is no session border controller here: the peer is reached at its own address.
	 */
	protected void requestPublicAddress() {
		peerDescriptor.setContactAddress(address.getURL());
	}

	protected void addNeighborPeer(PeerDescriptor peerDesc) {
		peerList.put(peerDesc.getKey(), peerDesc);
	}

	public void removeNeighborPeer(String contactAddress) {
		for (PeerDescriptor peerDesc : peerList.values()) {
			if (peerDesc.getContactAddress().equals(contactAddress)) {
				peerList.remove(peerDesc.getKey());
			}
		}
	}

	/**
	 * Closes the socket, which ends the receive thread, and stops sending. The port is free again
	 * once the receive thread has left it.
	 */
	public void halt() {
		socket.close();
		sender.shutdown();
		try {
			receiver.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected abstract void onReceivedJSONMsg(JSONObject jsonMsg, Address sender);

	protected abstract void onDeliveryMsgSuccess(String id, Address address, String data);

	protected abstract void onDeliveryMsgFailure(String id, Address address, String data);
}
