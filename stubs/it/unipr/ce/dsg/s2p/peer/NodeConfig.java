/*
 * Stand-in for sip2peer's node configuration (sip2peer is not served by any registry): there is
 * no session border controller here, so sbc stays null.
 */
package it.unipr.ce.dsg.s2p.peer;

public class NodeConfig {
	public String sbc;
}
