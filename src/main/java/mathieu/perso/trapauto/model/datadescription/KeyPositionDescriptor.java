package mathieu.perso.trapauto.model.datadescription;

/**
 * A keyed position sent between peers, its decimal degrees kept as text.
 */
public class KeyPositionDescriptor extends KeyDescriptor {
	/**
	 * Kept as text, as they travel between peers; parse them before any computation.
	 */
	private String latitude;
	private String longitude;
	private String name;

	public KeyPositionDescriptor(String latitude, String longitude, String key, String name) {
		super(key);
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}
}
