package mathieu.perso.trapauto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import mathieu.perso.trapauto.view.activity.TrapAutoActivity;

/**
 * Drives the app as a user would: starts it, types, waits for the course and the peers.
 */
public class AppDriver {
	/**
	 * Static, so fix times keep rising across drivers: each fix comes 1000 ms after the one
	 * before.
	 */
	private static long fixTime;
	private final PausedExecutorService background = new PausedExecutorService();
	private final List<ActivityController<TrapAutoActivity>> started = new ArrayList<ActivityController<TrapAutoActivity>>();

	public AppDriver() {
		// AsyncTasks wait here and run only in settle, so a test decides when the course is
		// computed.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	public ActivityController<TrapAutoActivity> start(int port) {
		Intent intent = new Intent().putExtra(TrapAutoActivity.EXTRA_PORT, port);
		ActivityController<TrapAutoActivity> controller = Robolectric.buildActivity(TrapAutoActivity.class, intent).setup();
		started.add(controller);
		settle();
		return controller;
	}

	/** Closes what is still open, so that the next test finds its ports free. */
	public void close() {
		for (ActivityController<TrapAutoActivity> controller : started) {
			if (!controller.get().isDestroyed()) {
				// Destroying the activity halts its peer, which frees the port.
				controller.pause().stop().destroy();
			}
		}
	}

	/** Runs the course computations and what they post to the main thread. */
	public void settle() {
		// Repeats because main-thread work may queue more background tasks.
		do {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.hasQueuedTasks());
	}

	/** Types into a field after a pause, as the form skips changes closer than 100 ms. */
	public void type(Activity activity, int id, String text) {
		try {
			// 110 ms is just past the 100 ms the form ignores.
			Thread.sleep(110);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		((TextView) activity.findViewById(id)).setText(text);
		settle();
	}

	/** Plays an animation to its end: it posts its next frame without delay, so the clock must move. */
	public void animate() {
		// At most 100 frames of 20 ms, two seconds in all, so an endless animation cannot hang the
		// test.
		for (int frame = 0; frame < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		settle();
	}

	/** Waits for what peers send each other, up to ten seconds. */
	public void waitFor(BooleanSupplier condition) {
		// Real time, because peers exchange messages on their own threads.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			settle();
		}
	}

	/** A GPS fix, a second after the last one: the app asks for one a second at most. */
	public static Location location(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(fixTime += 1000);
		// Elapsed time follows the fix time: 2000 ms gives 2,000,000,000 ns.
		location.setElapsedRealtimeNanos(fixTime * 1000000);
		return location;
	}

	/** The fix as the GPS gives it: every running instance of the app gets it. */
	public static void fix(Activity activity, double latitude, double longitude, float accuracy) {
		shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE))
				.simulateLocation(location(latitude, longitude, accuracy));
	}

	/** The view whose text starts so, among a view and its children. */
	public static TextView find(View view, String start) {
		// Depth first, the view itself before its children; the first match wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), start);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text lines of a view and of its children. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
