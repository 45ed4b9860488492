package mathieu.perso.trapauto.model.peer.msg;

import it.unipr.ce.dsg.s2p.message.BasicMessage;
import it.unipr.ce.dsg.s2p.message.Payload;

import mathieu.perso.trapauto.model.datadescription.KeyPositionDescriptor;

/**
 * Tell peers to add a new mark from this device.
 */
public class AddNewMarkMessage extends BasicMessage {
	/**
	 * The receiver in SimplePeer matches on this type string, so sender and receiver must use the
	 * same value.
	 */
	public static final String ADD_NEW_MARK = "add_new_mark";

	public AddNewMarkMessage(KeyPositionDescriptor keyPositionDesc) {
		super(ADD_NEW_MARK, new Payload(
				keyPositionDesc));
	}
}
