/*
 * Stand-in for sip2peer's Address (sip2peer is not served by any registry): a peer address of the
 * form key@host:port.
 */
package it.unipr.ce.dsg.s2p.sip;

public class Address {
	private final String url;

	public Address(String url) {
		this.url = url;
	}

	public Address(Address address) {
		this(address.getURL());
	}

	public String getURL() {
		return url;
	}

	public String getHost() {
		return url.substring(url.indexOf('@') + 1, url.lastIndexOf(':'));
	}

	public int getPort() {
		return Integer.parseInt(url.substring(url.lastIndexOf(':') + 1).trim());
	}
}
