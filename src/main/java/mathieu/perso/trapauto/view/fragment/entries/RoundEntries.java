/*
 * Contract for a round-entry screen. It listens to clicks, text edits and touches, fills a Round's
 * start point from typed or GPS values, computes from its inputs, and saves and loads its fields.
 */
package mathieu.perso.trapauto.view.fragment.entries;

import android.location.Location;
import android.text.TextWatcher;
import android.view.View;

import mathieu.perso.trapauto.model.Round;

public interface RoundEntries extends View.OnClickListener, TextWatcher, View.OnTouchListener{

	public abstract void initStartPoint();
	public abstract void autoFillStartPos();
	public abstract void saveFirstM();
	public abstract void loadFirstM();
	public abstract void save();
	public abstract void load();
	public abstract void compute();
	public abstract void setRound(Round round);
	public abstract void setLocation(Location location);
	public abstract float meterToNM(float f);
}
