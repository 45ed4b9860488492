package mathieu.perso.trapauto.model.datadescription;

import it.unipr.ce.dsg.s2p.peer.PeerDescriptor;

/**
 * A peer with its current position in decimal degrees, as sent in a position message.
 */
public class LocalizedPeerDescriptor extends PeerDescriptor {
	private String latitude;
	private String longitude;

	public LocalizedPeerDescriptor(PeerDescriptor peerDesc, String latitude, String longitude) {
		// Copies name, address, key and contact address from the given descriptor, so peerDesc
		// must not be null.
		super(peerDesc.getName(), peerDesc.getAddress(), peerDesc.getKey(), peerDesc.getContactAddress());
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
