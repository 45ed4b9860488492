package mathieu.perso.trapauto.model;

import mathieu.perso.trapauto.model.impl.LatLonType;

/**
 * Anything shown at a position: a mark of the round or a member of the team.
 */
public interface DataLocalized {

	public abstract String getName();
	public abstract int getNumber();
	/**
	 * Latitude and longitude are held apart, each a LatLonType marked as one or the other.
	 */
	public abstract LatLonType getLatitude();
	public abstract void setLatitude(LatLonType latitude);
	public abstract LatLonType getLongitude();
	public abstract void setLongitude(LatLonType longitude);
}
