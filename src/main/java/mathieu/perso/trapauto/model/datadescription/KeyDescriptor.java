package mathieu.perso.trapauto.model.datadescription;

/**
 * Names a mark by its key in a message to the peers.
 */
public class KeyDescriptor {
	/**
	 * Set once at construction; there is no setter.
	 */
	private String key;

	public KeyDescriptor(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
