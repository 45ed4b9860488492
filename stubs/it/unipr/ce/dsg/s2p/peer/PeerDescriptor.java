/*
 * Stand-in for sip2peer's PeerDescriptor (sip2peer is not served by any registry): who a peer is
 * and where it is reached; the contact address is the address until told otherwise.
 */
package it.unipr.ce.dsg.s2p.peer;

public class PeerDescriptor {
	private final String name;
	private final String address;
	private final String key;
	private String contactAddress;

	public PeerDescriptor(String name, String address, String key) {
		this(name, address, key, address);
	}

	public PeerDescriptor(String name, String address, String key, String contactAddress) {
		this.name = name;
		this.address = address;
		this.key = key;
		this.contactAddress = contactAddress;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getKey() {
		return key;
	}

	public String getContactAddress() {
		return contactAddress;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}
}
