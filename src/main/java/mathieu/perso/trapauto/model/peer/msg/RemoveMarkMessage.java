/*
 * The payload is only the mark's key descriptor; receiving SimplePeers read the key from params
 * and pass it to the client fragment.
 */
package mathieu.perso.trapauto.model.peer.msg;

import it.unipr.ce.dsg.s2p.message.BasicMessage;
import it.unipr.ce.dsg.s2p.message.Payload;

import mathieu.perso.trapauto.model.datadescription.KeyDescriptor;

/**
 * Tell peers to remove a mark
 */
public class RemoveMarkMessage  extends BasicMessage {
	public static final String REMOVE_MARK = "remove_mark";

	public RemoveMarkMessage(KeyDescriptor keyDesc) {
		super(REMOVE_MARK, new Payload(keyDesc));
	}
}
