/*
 * Keeps a round of four marks, rebuilt in a background task from the first mark on each update.
 * The task lays a start line from the first mark and places a mark ahead of the line's midpoint.
 * It then places one more mark out from that mark, after which the base class notifies observers.
 */
package mathieu.perso.trapauto.model.impl;

import android.os.AsyncTask;

import mathieu.perso.trapauto.model.Mark;

public class TriRound extends RoundAbstract {

	public TriRound() {
		super(4);
		updateAsyncTask = new UpdateAsyncTaskImpl();
	}

	@Override
	public synchronized void update(float lineLength, float firstAngleValue,
			float firstDistValue, float largueAngleValue,
			float largueDistValue) {
		// Execute works only once per AsyncTask, so a running or finished task is cancelled and
		// replaced.
		if (updateAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)
				|| updateAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			updateAsyncTask.cancel(true);
			updateAsyncTask = new UpdateAsyncTaskImpl();
		}
		updateAsyncTask.execute(lineLength, firstAngleValue, firstDistValue,
				largueAngleValue, largueDistValue);
	}

	class UpdateAsyncTaskImpl extends UpdateAsyncTask {

		@Override
		protected String doInBackground(Float... input) {
			float lineLength = input[0].floatValue();
			float firstAngleValue = input[1].floatValue();
			float firstDistValue = input[2].floatValue();
			float largueAngleValue = input[3].floatValue();
			float largueDistValue = input[4].floatValue();
			Mark comityBuoy = getFirstMark(); // Premiere bouee posée

			removeAllMarks();
			addMark(comityBuoy);
			addMark(comityBuoy.nextBuoy(comityBuoy, firstAngleValue - 90,
					lineLength)); // On place d'abord la comity à 90 degre par
									// rapport a l'axe portant
			Mark startBuoy = comityBuoy.nextBuoy(comityBuoy, firstAngleValue - 90,
					lineLength / 2);
			addMark(startBuoy.nextBuoy(startBuoy, firstAngleValue,
					firstDistValue));// Premiere morte eau
			// This mark's position is offset from the previous mark. Its stored bearing and
			// distance are measured from the midpoint startBuoy, which is never added to the list.
			addMark(getLastMark().nextBuoy(startBuoy,
					firstAngleValue + largueAngleValue, largueDistValue));// Largue

			return "return object when task is finished";
		}

	}

}
