/*
 * Keeps a round of three marks, rebuilt in a background task from the first mark each time update
 * is called. Only one task runs at a time. The task clears the shared mark list, puts the first
 * mark back and lays the others out from it, and then the base class notifies observers.
 */
package mathieu.perso.trapauto.model.impl;

import android.os.AsyncTask;

import mathieu.perso.trapauto.model.Mark;

public class BanaRound extends RoundAbstract {

	
	public BanaRound() {
		super(3);
		updateAsyncTask=new UpdateAsyncTaskImpl();

	}
	
	@Override
	public synchronized void update(float lineLength, float firstAngleValue,
			float firstDistValue, float largueAngleValue,
			float largueDistValue) {
		// An AsyncTask can execute only once, so a running or finished task is cancelled with
		// interruption and replaced. A pending one, such as the one made by the constructor, is
		// simply executed.
		if(updateAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING) || updateAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)){
				updateAsyncTask.cancel(true);
				updateAsyncTask=new UpdateAsyncTaskImpl();
		}
		updateAsyncTask.execute(lineLength, firstAngleValue, firstDistValue,largueAngleValue, largueDistValue);
	}
	
	class UpdateAsyncTaskImpl extends  UpdateAsyncTask{

		@Override
		protected String doInBackground(Float... input) {
			float lineLength=input[0].floatValue();
			float firstAngleValue=input[1].floatValue();
			float firstDistValue=input[2].floatValue();
			Mark comityBuoy=getFirstMark(); // Premiere bouee posée 
			
			removeAllMarks();
			addMark(comityBuoy);
			addMark(comityBuoy.nextBuoy(comityBuoy,firstAngleValue-90, lineLength)); // On place d'abord la comity à 90 degre par rapport a l'axe portant
			Mark startBuoy=comityBuoy.nextBuoy(comityBuoy, firstAngleValue-90, lineLength/2);
			addMark(startBuoy.nextBuoy(startBuoy, firstAngleValue, firstDistValue));// Puis on place une morte eau à distDepAuve
			
			return "return object when task is finished";
		}
		
	}
}
