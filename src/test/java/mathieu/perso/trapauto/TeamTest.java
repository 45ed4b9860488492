/*
 * Starts two instances of the app under Robolectric and pairs them before each test, then checks
 * each one's team list and what crosses to the other. The helpers find a row by its DataType,
 * click or long-click it, fill a dialog found by its fragment tag, and read rows back as the texts
 * of views built by the adapter. Each local action ends in driver.settle(). Anything that must
 * reach the other instance is awaited with driver.waitFor, since it arrives asynchronously.
 */
package mathieu.perso.trapauto;

import static mathieu.perso.trapauto.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.mobeta.android.dslv.DragSortListView;

import mathieu.perso.trapauto.model.DataType;
import mathieu.perso.trapauto.model.peer.SimplePeer;
import mathieu.perso.trapauto.view.TeamPositionArrayAdapter;
import mathieu.perso.trapauto.view.activity.TrapAutoActivity;

/**
 * Two instances of the app, each with its peer on its own loopback port and its default name: "me"
 * adds "bob" by his address. In one process both would get every simulated GPS fix, so each gets its own directly.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
	private final AppDriver driver = new AppDriver();
	/**
	 * Kept so that a test can pause, stop and destroy "me" and then start it again on the same
	 * port.
	 */
	private ActivityController<TrapAutoActivity> meStarted;
	private TrapAutoActivity me;
	private TrapAutoActivity bob;

	@Before
	public void pair() {
		// Each instance needs a port of its own. The restart test reuses 47201 for "me".
		meStarted = driver.start(47201);
		me = meStarted.get();
		bob = driver.start(47202).get();
		click(me, DataType.ADD);
		dialog(me, "addteammember", R.id.phoneNumber, bob.getMyIdDesc().getMyAddress());
		// Pairing goes both ways: adding bob on "me" makes bob list "me" too. Each list shows its
		// own row first, then the other member, then the add row.
		driver.waitFor(() -> names(me).equals(Arrays.asList(name(me), name(bob), "+ Add a team member"))
				&& names(bob).equals(Arrays.asList(name(bob), name(me), "+ Add a team member")));
	}

	@After
	public void close() {
		driver.close();
	}

	@Test
	public void theListShowsMeMyTeamWithDistanceAndBearingTheAddRowAndTheMarks() {
		me.onLocationChanged(AppDriver.location(43, 5, 5));
		bob.onLocationChanged(AppDriver.location(43.1, 5, 5));
		// Bob's fix reaches "me" over the network, so the test waits for it. 0.1° of latitude is 6
		// minutes of arc, and 6 × 1852 m gives the 6.0 and 11112 shown. Bearing 0 is due north.
		driver.waitFor(() -> row(me, 1).contains("11112"));

		// The default name is "Boat " followed by the first four characters of the key.
		assertEquals("Boat " + me.getMyIdDesc().getMyKey().substring(0, 4), name(me));
		// The own row gives the position in degrees and decimal minutes.
		assertEquals(Arrays.asList(name(me), me.getMyIdDesc().getMyAddress(), "43°0.0 N", "5°0.0 E"), row(me, 0));
		assertEquals(Arrays.asList("≡", name(bob), bob.getMyIdDesc().getMyAddress(), "6.0", "11112", "0"), row(me, 1));
		assertEquals(Arrays.asList("+ Add a team member"), row(me, 2));
		// Clicking the own row drops a mark. It is listed as row 3, under the add row.
		click(me, DataType.ME);
		assertEquals(Arrays.asList("≡", "", "0.0", "0", "90"), row(me, 3));
	}

	@Test
	public void aNewNameReachesTheTeam() {
		rename(bob, "Carl");

		// Wait for the name to cross, then check that each list still puts its own row first.
		driver.waitFor(() -> names(me).contains("Carl"));
		assertEquals(Arrays.asList(name(me), "Carl", "+ Add a team member"), names(me));
		assertEquals(Arrays.asList("Carl", name(me), "+ Add a team member"), names(bob));
	}

	@Test
	public void aMarkDroppedOnOneIsListedOnTheOther() {
		me.onLocationChanged(AppDriver.location(43, 5, 5));
		click(me, DataType.ME);

		driver.waitFor(() -> marks(bob).size() == 1);
		// Both instances hold the mark under the same key.
		assertEquals(me.getClientJabberFragment().getMapMarkPosition().keySet(), bob.getClientJabberFragment().getMapMarkPosition().keySet());
		assertEquals(43.0, marks(bob).get(0), 1e-9);
	}

	@Test
	public void aMarkFlungAwayGoesOnBothAndTheDialogRemovesAMemberAndAMark() {
		click(me, DataType.ME);
		driver.waitFor(() -> marks(bob).size() == 1);
		DragSortListView list = (DragSortListView) me.findViewById(android.R.id.list);
		// Rows are me, bob, add row, mark, so index 3 flings the mark away.
		list.removeItem(3);
		driver.animate();
		assertEquals(0, marks(me).size());
		driver.waitFor(() -> marks(bob).isEmpty());

		click(bob, DataType.TEAMMEMBER);
		longClick(bob, DataType.TEAMMEMBER);
		TextView shown = (TextView) dialog(bob, "remove").getView().findViewById(R.id.channelname);
		assertEquals(name(me), shown.getText().toString());
		dialog(bob, "remove").getView().findViewById(R.id.acknbutton).performClick();
		driver.settle();
		// The unnamed third row is a mark. The long-click on MARK below removes it.
		assertEquals(Arrays.asList(name(bob), "+ Add a team member", ""), names(bob));
		longClick(bob, DataType.MARK);
		dialog(bob, "remove").getView().findViewById(R.id.acknbutton).performClick();
		driver.settle();
		assertEquals(Arrays.asList(name(bob), "+ Add a team member"), names(bob));
	}

	@Test
	public void draggingARowMovesIt() {
		DragSortListView list = (DragSortListView) me.findViewById(android.R.id.list);
		// Moving index 2 to index 0 puts the add row at the top.
		list.moveItem(2, 0);

		assertEquals(Arrays.asList("+ Add a team member", name(me), name(bob)), names(me));
	}

	@Test
	public void aFixMovesMyRowAndMyDistanceAndBearingOnTheOther() {
		bob.onLocationChanged(AppDriver.location(43, 5, 5));
		me.onLocationChanged(AppDriver.location(43, 5.1, 5));
		// My own fix is handled locally, so settling is enough here. Bob's list needs the wait
		// below.
		driver.settle();
		assertEquals(Arrays.asList(name(me), me.getMyIdDesc().getMyAddress(), "43°0.0 N", "5°6.0 E"), row(me, 0));

		driver.waitFor(() -> row(bob, 1).contains("90"));
		// 0.1° of longitude at 43° N is 6 × cos 43° ≈ 4.39 minutes, and 4.39 × 1852 gives about
		// 8130 m. Bearing 90 is due east.
		assertEquals(Arrays.asList("≡", name(me), me.getMyIdDesc().getMyAddress(), "4.39", "8130", "90"), row(bob, 1));
	}

	@Test
	public void myNameKeyMarksAndTeamComeBackAfterARestart() {
		rename(me, "Ann");
		String key = me.getMyIdDesc().getMyKey();
		me.onLocationChanged(AppDriver.location(43.1234567, 5.1234567, 5));
		for (int i = 0; i < 5; i++) { // over 255 characters saved
			click(me, DataType.ME);
		}
		// The activity is destroyed and restarted on the same port. The key, name, team and marks
		// must all come back from what was saved.
		meStarted.pause().stop().destroy();

		me = driver.start(47201).get();

		assertEquals(key, me.getMyIdDesc().getMyKey());
		assertEquals(Arrays.asList("Ann", name(bob), "+ Add a team member", "", "", "", "", ""), names(me));
		// All seven decimals of the latitude survive saving.
		assertEquals(Arrays.asList(43.1234567, 43.1234567, 43.1234567, 43.1234567, 43.1234567), marks(me));
	}

	@Test
	public void aNetworkChangeGivesAWorkingNewPeer() {
		SimplePeer before = me.getPeer();
		// A connectivity broadcast must make the activity build a new peer.
		me.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		driver.settle();
		assertNotSame(before, me.getPeer());

		click(bob, DataType.ME);
		// A mark sent from bob still arrives after the swap, which shows the new peer receives.
		driver.waitFor(() -> marks(me).size() == 1);
	}

	private void rename(TrapAutoActivity activity, String name) {
		longClick(activity, DataType.ME);
		dialog(activity, "name", R.id.name, name);
	}

	/** Types into the dialog shown under that tag, then validates it. */
	private void dialog(TrapAutoActivity activity, String tag, int field, String text) {
		((TextView) dialog(activity, tag).getView().findViewById(field)).setText(text);
		// The add-member and name dialogs share this validate button.
		dialog(activity, tag).getView().findViewById(R.id.validateemailaddress).performClick();
		driver.settle();
	}

	/**
	 * Null when no fragment carries that tag.
	 */
	private static DialogFragment dialog(TrapAutoActivity activity, String tag) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private void click(TrapAutoActivity activity, DataType type) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The row is located by type, so these helpers keep working as rows move.
		list.performItemClick(null, position(activity, type), 0);
		driver.settle();
	}

	private void longClick(TrapAutoActivity activity, DataType type) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The list's long-click listener is called directly with the row position, with no view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(activity, type), 0);
		driver.settle();
	}

	/**
	 * Returns the first row of that type, and fails the test when no row has it.
	 */
	private static int position(TrapAutoActivity activity, DataType type) {
		TeamPositionArrayAdapter adapter = activity.getClientJabberFragment().adapter;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getType() == type) {
				return i;
			}
		}
		throw new AssertionError("no " + type);
	}

	/** What the list shows on the row at that position. */
	private static List<String> row(TrapAutoActivity activity, int position) {
		// A fresh view is built for the row, with no recycled view and no parent, and its texts
		// are collected.
		return texts(activity.getClientJabberFragment().adapter.getView(position, null, null));
	}

	private static String name(TrapAutoActivity activity) {
		return activity.getMyIdDesc().getMyName();
	}

	/** The first name each row shows. */
	private static List<String> names(TrapAutoActivity activity) {
		List<String> names = new ArrayList<String>();
		TeamPositionArrayAdapter adapter = activity.getClientJabberFragment().adapter;
		for (int i = 0; i < adapter.getCount(); i++) {
			List<String> row = row(activity, i);
			// Draggable rows start with the "≡" handle, so their name sits at index 1. For
			// example, bob's row gives name(bob), while the own row and the add row give their
			// first text.
			names.add(row.get(row.get(0).equals("≡") ? 1 : 0));
		}
		return names;
	}

	/** The latitudes of the marks listed. */
	private static List<Double> marks(TrapAutoActivity activity) {
		List<Double> marks = new ArrayList<Double>();
		TeamPositionArrayAdapter adapter = activity.getClientJabberFragment().adapter;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getType() == DataType.MARK) {
				marks.add(adapter.getItem(i).getLatitude().getValue());
			}
		}
		return marks;
	}
}
