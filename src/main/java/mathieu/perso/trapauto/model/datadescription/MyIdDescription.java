package mathieu.perso.trapauto.model.datadescription;

import java.util.UUID;

/**
 * Who the local user is for the team: a name, a key and the address of the local peer.
 */
public class MyIdDescription {
	private String myName;
	private String myKey;
	/**
	 * Empty until the peer exists and its address has been set.
	 */
	private String myAddress = "";

	public MyIdDescription(String myName, String myKey) {
		this.myName = myName;
		this.myKey = myKey;
	}

	/**
	 * A new user: a random key, and the given name followed by the key's first four characters, so
	 * that two new users are told apart.
	 */
	public MyIdDescription(String name) {
		this(name, UUID.randomUUID().toString());
		// Replaces the name set by this(...). A UUID string is 36 characters, so substring(0, 4)
		// is always in range.
		myName = name + " " + myKey.substring(0, 4);
	}

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}

	public String getMyKey() {
		return myKey;
	}

	public String getMyAddress() {
		return myAddress;
	}

	public void setMyAddress(String myAddress) {
		this.myAddress = myAddress;
	}
}
