/*
 * Drives the app on port 47100 through AppDriver and types a start point and course values with
 * lay. It then reads the map's text lines: one per mark, then the track, then the camera. Expected
 * coordinates follow the hand computation above. Other tests cover each course shape, southern and
 * western starts, the GPS button, a restart and a tapped marker. Each test closes its activities
 * so the next one can take the same port.
 */
package mathieu.perso.trapauto;

import static mathieu.perso.trapauto.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import mathieu.perso.trapauto.view.activity.TrapAutoActivity;

/**
 * Laying a course: start 43°00' N 005°00' E, a line of 370.4 m (0.2 NM), wind from 0°, the first
 * mark 1 NM upwind, a reach of 0.5 NM at 90°. By hand: the pin end is 0.2/60/cos(43°) = 0.00456°
 * west of the start; the start line's middle is half that, at 4.99772 E, and the first mark 1/60°
 * north of it, at 43.01667 N; the reach ends 0.5/60/cos(43.01667°) = 0.01140° east of it; the
 * trapezoid's last mark is 1/60° south of that, at 43.00000 N 5.00912 E.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
	/**
	 * A new driver serves each test, since JUnit makes a new instance for every test.
	 */
	private final AppDriver driver = new AppDriver();

	@After
	public void close() {
		// Frees port 47100 for the next test's peer.
		driver.close();
	}

	/**
	 * Native graphics draw real pixels, which are saved as target/trapauto.png.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startShowsTheEntryFormTheMapAndTheTeamList() throws IOException {
		TrapAutoActivity activity = driver.start(47100).get();

		assertTrue(activity.findViewById(R.id.startLatDegreeET).isShown());
		assertTrue(activity.findViewById(R.id.LargueAngleET).isShown());
		List<String> map = texts(activity.findViewById(R.id.map));
		// The camera line ends the map's lines.
		assertTrue(map.get(map.size() - 1).startsWith("camera"));
		ListView team = (ListView) activity.findViewById(android.R.id.list);
		// With no peers there are two rows: mine first, then the add row. Mine is named "Boat "
		// plus the first four characters of my key, as a new identity gets.
		assertEquals(2, team.getAdapter().getCount());
		assertEquals("Boat " + activity.getMyIdDesc().getMyKey().substring(0, 4), texts(team.getAdapter().getView(0, null, team)).get(0));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/trapauto.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	@Test
	public void aTrapezoidGivesFiveMarksOnTheMap() {
		TrapAutoActivity activity = driver.start(47100).get();
		lay(activity, "370.4", "0", "1", "90", "0.5");

		List<String> map = texts(activity.findViewById(R.id.map));
		assertEquals("mark 0  43.00000, 5.00000", map.get(0));
		// Pin end: 5 − 0.00456 = 4.99544 E.
		assertEquals("mark 1  43.00000, 4.99544", map.get(1));
		// The line middle, 4.99772 E, moved 1/60° north to 43.01667 N.
		assertEquals("mark 2  43.01667, 4.99772", map.get(2));
		// After the reach, 4.99772 + 0.01140 = 5.00912 E.
		assertEquals("mark 3  43.01667, 5.00912", map.get(3));
		assertEquals("mark 4  43.00000, 5.00912", map.get(4));
		assertEquals("track > 43.00000, 5.00000 > 43.00000, 4.99544 > 43.01667, 4.99772 > 43.01667, 5.00912 > 43.00000, 5.00912",
				map.get(5));
		// The camera sits on the last mark.
		assertEquals("camera 43.00000, 5.00912 zoom 12.0", map.get(6));
	}

	@Test
	public void aTriangleGivesFourMarks() {
		TrapAutoActivity activity = driver.start(47100).get();
		shadowOf(activity).clickMenuItem(R.id.triangle);
		driver.settle();
		lay(activity, "370.4", "0", "1", "90", "0.5");

		List<String> map = texts(activity.findViewById(R.id.map));
		// Four marks plus the track and camera lines.
		assertEquals(6, map.size());
		// The triangle's third mark is the trapezoid's reach end.
		assertEquals("mark 3  43.01667, 5.00912", map.get(3));
	}

	@Test
	public void aBananaGivesThreeMarks() {
		TrapAutoActivity activity = driver.start(47100).get();
		shadowOf(activity).clickMenuItem(R.id.banana);
		driver.settle();
		// The banana form has no reach fields, so lay gets only three values.
		assertEquals(null, activity.findViewById(R.id.LargueAngleET));
		lay(activity, "370.4", "0", "1");

		List<String> map = texts(activity.findViewById(R.id.map));
		// Three marks, then the track and camera lines.
		assertEquals(5, map.size());
		assertEquals("mark 2  43.01667, 4.99772", map.get(2));
	}

	@Test
	public void southAndWestPutTheStartBelowTheEquatorAndWestOfGreenwich() {
		TrapAutoActivity activity = driver.start(47100).get();
		((Spinner) activity.findViewById(R.id.latSpi)).setSelection(1);
		((Spinner) activity.findViewById(R.id.lonSpi)).setSelection(1);
		// With item 1, S and W, chosen on both spinners, the typed degrees stay positive and the
		// signs come from the spinners.
		lay(activity, "370.4", "0", "1", "90", "0.5");

		assertEquals("mark 0  -43.00000, -5.00000", texts(activity.findViewById(R.id.map)).get(0));
	}

	@Test
	public void theGpsButtonFillsTheStartOnceThereIsAFix() {
		TrapAutoActivity activity = driver.start(47100).get();
		lay(activity, "370.4", "0", "1", "90", "0.5");
		View gps = activity.findViewById(R.id.acqBtn);

		gps.performClick();
		// With no fix yet the button shows a toast, and the start keeps the typed 43.
		assertEquals("Searching satellites…", ShadowToast.getTextOfLatestToast());
		assertEquals("43", text(activity, R.id.startLatDegreeET));

		// 33.5° S 70.25° W should fill in 33° 30.0' S and 70° 15.0' W.
		AppDriver.fix(activity, -33.5, -70.25, 5);
		driver.settle();
		gps.performClick();
		driver.settle();
		assertEquals("Position accuracy: 5 m", ShadowToast.getTextOfLatestToast());
		assertEquals("33", text(activity, R.id.startLatDegreeET));
		assertEquals("30.0", text(activity, R.id.startLatMinET));
		assertEquals("S", ((Spinner) activity.findViewById(R.id.latSpi)).getSelectedItem());
		assertEquals("70", text(activity, R.id.startLonDegreeET));
		assertEquals("15.0", text(activity, R.id.startLonMinET));
		assertEquals("W", ((Spinner) activity.findViewById(R.id.lonSpi)).getSelectedItem());
		List<String> map = texts(activity.findViewById(R.id.map));
		assertEquals("mark 0  -33.50000, -70.25000", map.get(0));
		// 1/60° north gives -33.48333; the line middle is 0.2/60/cos(33.5°)/2 = 0.00200° west, so
		// -70.25200.
		assertEquals("mark 2  -33.48333, -70.25200", map.get(2));
	}

	@Test
	public void theGpsButtonLooksEnabledOnlyWithAnAccurateFix() {
		TrapAutoActivity activity = driver.start(47100).get();
		View gps = activity.findViewById(R.id.acqBtn);

		// An accuracy of 50 m gives the disabled look, and 5 m the enabled one.
		AppDriver.fix(activity, 43, 5, 50);
		driver.settle();
		int inaccurate = shadowOf(gps.getBackground()).getCreatedFromResId();
		AppDriver.fix(activity, 43, 5, 5);
		driver.settle();

		assertEquals(R.drawable.custom_button_desabled, inaccurate);
		assertEquals(R.drawable.custom_button_enabled, shadowOf(gps.getBackground()).getCreatedFromResId());
	}

	@Test
	public void theFormAndTheCourseComeBackAfterARestart() {
		ActivityController<TrapAutoActivity> first = driver.start(47100);
		lay(first.get(), "370.4", "0", "1", "90", "0.5");
		first.pause().stop().destroy();

		// A new start on the same port must restore the form and recompute the course.
		TrapAutoActivity activity = driver.start(47100).get();

		assertEquals("43", text(activity, R.id.startLatDegreeET));
		assertEquals("0.5", text(activity, R.id.largueBDistET));
		assertEquals("mark 4  43.00000, 5.00912", texts(activity.findViewById(R.id.map)).get(4));
	}

	@Test
	public void theMapFollowsChangesAndATappedMarkerBounces() {
		TrapAutoActivity activity = driver.start(47100).get();
		lay(activity, "370.4", "0", "1", "90", "0.5");
		// With wind at 90° the pin end lies north. The middle is 0.2/60/2 = 0.00167° north, and
		// the first mark 1/60/cos(43.00167°) = 0.02279° east.
		driver.type(activity, R.id.windDirET, "90");
		ViewGroup map = (ViewGroup) activity.findViewById(R.id.map);
		assertEquals("mark 2  43.00167, 5.02279", texts(map).get(2));

		AppDriver.find(map, "mark 2").performClick();
		// Mid-bounce, the marker has left its place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNotEquals("mark 2  43.00167, 5.02279", texts(map).get(2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// back within a few pixels: the last frame's bounce overshoots a little
		String[] position = texts(map).get(2).substring("mark 2  ".length()).split(", ");
		// Only latitude gets a wide tolerance, so only it may be off after the bounce.
		assertEquals(43.00167, Double.parseDouble(position[0]), 0.001);
		assertEquals(5.02279, Double.parseDouble(position[1]), 0.00001);
	}

	/** Types the start point, then the course's values from the line length on. */
	private void lay(TrapAutoActivity activity, String... values) {
		// The order of the values after the start point; fewer values fill only the first fields.
		int[] fields = { R.id.lineLengthET, R.id.windDirET, R.id.firstBDistET, R.id.LargueAngleET, R.id.largueBDistET };
		// Start at 43°00' N 5°00' E; each type call waits 110 ms so the form takes the change.
		driver.type(activity, R.id.startLatDegreeET, "43");
		driver.type(activity, R.id.startLatMinET, "0");
		driver.type(activity, R.id.startLonDegreeET, "5");
		driver.type(activity, R.id.startLonMinET, "0");
		for (int i = 0; i < values.length; i++) {
			driver.type(activity, fields[i], values[i]);
		}
	}

	private static String text(TrapAutoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
