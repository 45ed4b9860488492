/*
 * Shared base for rounds, owning the ordered mark list, the observers and the current update task.
 * Subclass tasks rebuild the marks through removeAllMarks, addMark, getFirstMark and getLastMark.
 * The inner task notifies observers with null once it completes without being cancelled. A new
 * round holds one mark numbered 0 whose coordinate values are 0.
 */
package mathieu.perso.trapauto.model.impl;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.List;

import mathieu.perso.trapauto.model.Mark;
import mathieu.perso.trapauto.model.Observer;
import mathieu.perso.trapauto.model.Round;

public abstract class RoundAbstract implements Round {
	protected UpdateAsyncTask  updateAsyncTask;
	private List<Observer<Object>> observers = new LinkedList<Observer<Object>>();
	private LinkedList<Mark> marks= new LinkedList<Mark>();
	private int nbOfMark;
	
	public RoundAbstract(int nb){
		MarkImpl startBuoy=new MarkImpl(0);
		marks.add(startBuoy);
		nbOfMark = nb;
	}
	@Override
	public void unSubscribe(Observer<Object> observer) {
		observers.remove(observer);
		
	}

	@Override
	public void subscribe(Observer<Object> observer) {
		observers.add(observer);
	}

	@Override
	public void notifyValueChanged(Object value) {
		for(Observer<Object>observer:observers){
			observer.update(value);	
		}
	}

	@Override
	public List<Mark> getMarks() {
		// Returns the live list that the background task clears and refills, not a copy.
		return marks;
	}
	
	@Override
	public void setMarks(LinkedList<Mark>marks){
		this.marks=marks;
	}
	
	@Override
	public void setNbOfMark(int nb){
		nbOfMark=nb;
	}

	@Override
	public int getNbOfMark(){
		return nbOfMark;
	}

	@Override
	public abstract void update(float lineLength, float firstAngleValue,
			float firstDistValue, float largueAngleValue,
			float largueDistValue) ;
	
	@Override
	public void initStartPoint(long latSpi, long lonSpi, float firstLatDeg, float firstLatMin, float firstLonDeg, float firstLonMin){
		// Replaces every mark with one start mark; a zero latSpi or lonSpi means north or east.
		// For example, 48° 30' south becomes -48.5, and setValue then derives 48°30.0 S from that
		// sign.
		marks.clear();
		MarkImpl startBuoy=new MarkImpl(0);
		int signe;
			if(latSpi==0){
				signe=1;
				startBuoy.getLatitude().setNSEW("N");
			}else{
				signe=-1;
				startBuoy.getLatitude().setNSEW("S");
			}
			startBuoy.getLatitude().setValue(signe*(firstLatMin/60+firstLatDeg));
			if(lonSpi==0){
				signe=1;
				startBuoy.getLongitude().setNSEW("E");
			}else{
				signe=-1;
				startBuoy.getLongitude().setNSEW("W");
			}
			startBuoy.getLongitude().setValue(signe*(firstLonMin/60+firstLonDeg));
			marks.add(startBuoy);
	}
	
	@Override
	public void addMark(Mark mark){
		marks.add(mark);
	}
	@Override
	public void removeMark(Mark mark){
		marks.remove(mark);
	}
	public void removeAllMarks(){
		marks.clear();
	}
	@Override
	public Mark getFirstMark(){
		// Throws NoSuchElementException when the list is empty.
		return marks.getFirst();
	}
	@Override
	public Mark getLastMark(){
		return marks.getLast();
	}
	
	abstract class UpdateAsyncTask extends AsyncTask<Float, Integer, String> {
		private boolean isRunning=true;

		/**
		 * Cleared on cancel so that a task which has been replaced does not notify observers.
		 */
		protected void onCancelled() {
			isRunning=false;
		}
		@Override
		protected void onPostExecute(String result) {
			if(isRunning)notifyValueChanged(null);
		}
	}
}
