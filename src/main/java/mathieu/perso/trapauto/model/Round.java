package mathieu.perso.trapauto.model;

import java.util.LinkedList;
import java.util.List;

/**
 * A course laid from its first mark; observers are told when its marks have been computed again.
 */
public interface Round extends Observable<Object> {

	/**
	 * Recomputes every mark after the first; the line length and distances are in nautical
	 * miles, the angles in degrees.
	 */
	public abstract void update(float lineLength, float firstAngleValue, float firstDistValue,
			float largueAngleValue, float largueDistValue);
	public abstract List<Mark> getMarks();
	public abstract void setMarks(LinkedList<Mark> marks);
	public abstract void setNbOfMark(int nb);
	public abstract int getNbOfMark();
	/**
	 * latSpi and lonSpi are the hemisphere spinners' selections, where selection 1 gives south or
	 * west. The degrees and minutes place the first mark.
	 */
	public abstract void initStartPoint(long latSpi, long lonSpi, float firstLatDeg, float firstLatMin,
			float firstLonDeg, float firstLonMin);
	public abstract void addMark(Mark mark);
	public abstract void removeMark(Mark mark);
	public abstract Mark getFirstMark();
	public abstract Mark getLastMark();
}
