package mathieu.perso.trapauto.model;

/**
 * A buoy of the round, which knows how to place the next one and where it stands from the first.
 */
public interface Mark extends DataLocalized {

	/**
	 * Returns a new mark at the given heading (degrees) and distance (nautical miles) from this
	 * one, its bearing and distance measured from startBuoy.
	 */
	public abstract Mark nextBuoy(Mark startBuoy, float angle, float dist);
	/**
	 * Bearing in whole degrees and distance from the first mark; each setter works them out from
	 * the mark it is given.
	 */
	public abstract int getBearingToFirst();
	public abstract void setBearingToFirst(Mark firstBuoy);
	public abstract double getDistanceToFirst();
	public abstract void setDistanceToFirst(Mark firstBuoy);
}
