package mathieu.perso.trapauto.model.impl;

import android.os.AsyncTask;

import mathieu.perso.trapauto.model.Mark;

public class TrapRound extends RoundAbstract {

	
	public TrapRound() {
		super(5);
		updateAsyncTask=new UpdateAsyncTaskImpl();

	}

	@Override
	public synchronized void update(float lineLength, float firstAngleValue,
			float firstDistValue, float largueAngleValue,
			float largueDistValue) {
		// AsyncTask can be executed only once, so a running or finished task is replaced by a new
		// one.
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
			float largueAngleValue=input[3].floatValue();
			float largueDistValue=input[4].floatValue();
			Mark comityBuoy=getFirstMark(); // Premiere bouee posée 
			
			// The first mark is kept and all the others are rebuilt from it, which makes repeated
			// updates give the same result.
			removeAllMarks();
			addMark(comityBuoy);
			addMark(comityBuoy.nextBuoy(comityBuoy,firstAngleValue-90, lineLength)); // On place d'abord la comity à 90 degre par rapport a l'axe portant
			// This is a reference point halfway along the start line, which the later buoys are
			// measured from; it is not added to the list.
			Mark startBuoy=comityBuoy.nextBuoy(comityBuoy, firstAngleValue-90, lineLength/2);
			addMark(startBuoy.nextBuoy(startBuoy, firstAngleValue, firstDistValue));// Puis on place une morte eau à distDepAuve
			// Each buoy is placed from the one before it, while its bearing and distance are
			// measured from startBuoy.
			addMark(getLastMark().nextBuoy(startBuoy, firstAngleValue+largueAngleValue, largueDistValue));
			// This heading points back along the first leg, toward the start line.
			addMark(getLastMark().nextBuoy(startBuoy, 180+firstAngleValue,firstDistValue)); // On place la derniere bouee

			return "return object when task is finished";
		}
		
	}
}
