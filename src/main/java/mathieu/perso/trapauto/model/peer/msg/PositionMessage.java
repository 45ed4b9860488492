/*
 * Builds a "position_changed" message carrying a peer descriptor plus coordinates; receivers add
 * the sender as a neighbour and notify their observers.
 */
package mathieu.perso.trapauto.model.peer.msg;

import it.unipr.ce.dsg.s2p.message.BasicMessage;
import it.unipr.ce.dsg.s2p.message.Payload;

import mathieu.perso.trapauto.model.datadescription.LocalizedPeerDescriptor;

public class PositionMessage extends BasicMessage {
	public static final String POSITION_CHANGED = "position_changed";

	public PositionMessage(LocalizedPeerDescriptor locPeerDesc) {
		super(POSITION_CHANGED, new Payload(locPeerDesc));
	}
}
