/*
 * Wraps the whole peer list manager as the payload of a "peer_list" message, which SimplePeer
 * sends as its reply to a ping.
 */
package mathieu.perso.trapauto.model.peer.msg;

import it.unipr.ce.dsg.s2p.message.BasicMessage;
import it.unipr.ce.dsg.s2p.message.Payload;
import it.unipr.ce.dsg.s2p.peer.PeerListManager;

public class PeerListMessage extends BasicMessage {
	public static final String MSG_PEER_LIST = "peer_list";

	public PeerListMessage(PeerListManager peerList) {
		super(MSG_PEER_LIST, new Payload(peerList));
	}
}
