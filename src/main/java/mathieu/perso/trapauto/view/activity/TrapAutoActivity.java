/*
 * Builds the screen from a round's entry form, its map and the team list, and runs the local peer
 * under a saved or new identity. onCreate reads the identity for this port, creates the peer,
 * places the fragments and shows a trapezoid round. onResume then starts GPS updates, so the form
 * and the peer that onLocationChanged uses already exist. Each fix goes to the form, to my team
 * row and to the peers. A network change rebuilds the peer, and the menu swaps the round kind or
 * opens the SMS share dialog.
 */
package mathieu.perso.trapauto.view.activity;

import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import mathieu.perso.trapauto.R;
import mathieu.perso.trapauto.model.DataType;
import mathieu.perso.trapauto.model.Observer;
import mathieu.perso.trapauto.model.Round;
import mathieu.perso.trapauto.model.datadescription.MyIdDescription;
import mathieu.perso.trapauto.model.impl.BanaRound;
import mathieu.perso.trapauto.model.impl.LatLonType;
import mathieu.perso.trapauto.model.impl.TeamPosition;
import mathieu.perso.trapauto.model.impl.TrapRound;
import mathieu.perso.trapauto.model.impl.TriRound;
import mathieu.perso.trapauto.model.peer.SimplePeer;
import mathieu.perso.trapauto.util.ConnectionChangeReceiver;
import mathieu.perso.trapauto.util.FileUtil;
import mathieu.perso.trapauto.view.fragment.ClientJabberFragment;
import mathieu.perso.trapauto.view.fragment.dialogs.ShareBySmsFragment;
import mathieu.perso.trapauto.view.fragment.entries.impl.FragmentEntry;
import mathieu.perso.trapauto.view.fragment.entries.impl.banana.BanaRoundFragmentEntries;
import mathieu.perso.trapauto.view.fragment.entries.impl.trapeze.TrapRoundFragmentEntries;
import mathieu.perso.trapauto.view.fragment.entries.impl.triangle.TriRoundFragmentEntries;
import mathieu.perso.trapauto.view.fragment.map.MyMapFragment;

/**
 * Start of the application: the entry form of the current round, its map and the team list.
 */
public class TrapAutoActivity extends FragmentActivity implements LocationListener, Observer<String> {

	/**
	 * Posts on the main thread; the peer's receive thread shows its toasts through it.
	 */
	public static Handler handler;

	/**
	 * Intent extra giving the port of the peer, so that two instances can run side by side.
	 */
	public static final String EXTRA_PORT = "port";
	/**
	 * This port is used when the intent carries none; the port also ends the identity file name,
	 * as in myId5070.
	 */
	private static final int DEFAULT_PORT = 5070;
	/**
	 * Unlike the identity file, this name has no port suffix, so instances side by side read and
	 * write one peer list.
	 */
	private static final String PEER_LIST_FILE = "peerList";
	/**
	 * Where my key and name are kept as "key;name;", per port since instances side by side share
	 * the app's files.
	 */
	private static final String MY_ID_FILE = "myId";

	private Round round;
	private FragmentEntry entries;
	/**
	 * Both fragments live as long as the activity; each new peer takes the team fragment as its
	 * observer again.
	 */
	private MyMapFragment mapFragment = new MyMapFragment();
	private ClientJabberFragment clientJabberFragment = new ClientJabberFragment();
	private ConnectionChangeReceiver connectionChangeReceiver = new ConnectionChangeReceiver();
	private SimplePeer peer;
	private MyIdDescription myIdDesc;
	private TeamPosition myPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(Looper.getMainLooper());
		setContentView(R.layout.main);
		// The result is null when no identity was saved for this port, which gives a new random
		// key and name.
		String myId = FileUtil.ReadSettings(this, MY_ID_FILE + getPort());
		// Reads "key;name;": the key runs to the first ';' and the name lies between the first and
		// the last ';'. For example, "k1;Boat k1;" gives the key "k1" and the name "Boat k1".
		myIdDesc = myId == null ? new MyIdDescription(getString(R.string.myname)) : new MyIdDescription(
				myId.substring(myId.indexOf(';') + 1, myId.lastIndexOf(';')), myId.substring(0, myId.indexOf(';')));
		// This needs myIdDesc, whose key and name it saves and hands to the peer.
		createSimplePeer();
		getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment)
				.replace(R.id.team, clientJabberFragment).commit();
		// Sets round and entries before onResume starts GPS updates, which onLocationChanged
		// relies on.
		showRound(new TrapRound(), new TrapRoundFragmentEntries());
		// Subscribing before registering means any broadcast delivered after registration reaches
		// update.
		connectionChangeReceiver.subscribe(this);
		registerReceiver(connectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 1000, 0, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		// The list is saved on every pause, so a later start can load it.
		peer.savePeerList(this, PEER_LIST_FILE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectionChangeReceiver);
		peer.halt();
	}

	private void showRound(Round round, FragmentEntry entries) {
		this.round = round;
		this.entries = entries;
		entries.setRound(round);
		mapFragment.setRound(round);
		getSupportFragmentManager().beginTransaction().replace(R.id.entries, entries).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each choice builds a new round with its own form and shows them through showRound.
		switch (item.getItemId()) {
		case R.id.trapeze:
			showRound(new TrapRound(), new TrapRoundFragmentEntries());
			return true;
		case R.id.triangle:
			showRound(new TriRound(), new TriRoundFragmentEntries());
			return true;
		case R.id.banana:
			showRound(new BanaRound(), new BanaRoundFragmentEntries());
			return true;
		case R.id.share:
			ShareBySmsFragment shareBySms = new ShareBySmsFragment();
			shareBySms.setRound(round);
			shareBySms.show(getSupportFragmentManager(), "share");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps my key and name, then (re)creates the peer under that name, on the same port, with the
	 * peer list of the previous one or, at start, the saved one.
	 */
	public void createSimplePeer() {
		// The old peer saves its list and halts before the new one loads that same file, so known
		// peers carry over.
		if (peer != null) {
			peer.savePeerList(this, PEER_LIST_FILE);
			peer.halt();
		}
		FileUtil.WriteSettings(this, myIdDesc.getMyKey() + ";" + myIdDesc.getMyName() + ";", MY_ID_FILE + getPort());
		peer = new SimplePeer(null, myIdDesc.getMyKey(), myIdDesc.getMyName(), getPort(), this);
		peer.loadPeerList(this, PEER_LIST_FILE);
		// Each new peer gets the team fragment as its observer.
		peer.subscribe(clientJabberFragment);
		// The address comes from the current peer, so it follows the connection; SMS invitations
		// carry it.
		myIdDesc.setMyAddress(peer.getAddressPeer());
	}

	private int getPort() {
		return getIntent().getIntExtra(EXTRA_PORT, DEFAULT_PORT);
	}

	/**
	 * The network changed: the peer is made again on the new connection.
	 */
	@Override
	public void update(String ip) {
		// Rebuilds the peer on the new connection, then redraws the team list.
		createSimplePeer();
		clientJabberFragment.updateView();
	}

	@Override
	public void onLocationChanged(Location location) {
		// The form gets the raw fix first, and its GPS button fills the start point from it.
		entries.setLocation(location);
		LatLonType latitude = new LatLonType();
		latitude.setIsLatitude();
		latitude.setValue(location.getLatitude());
		LatLonType longitude = new LatLonType();
		longitude.setIsLongitude();
		longitude.setValue(location.getLongitude());
		// My row is rebuilt with kind ME on every fix and kept for getMyPosition.
		myPosition = new TeamPosition(myIdDesc.getMyName(), myIdDesc.getMyKey(), myIdDesc.getMyAddress(),
				latitude, longitude, DataType.ME);
		clientJabberFragment.notifyPositionChanged(myPosition);
		// Peers get decimal degrees as text, such as "43.5".
		peer.peerPositionChanged(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public SimplePeer getPeer() {
		return peer;
	}

	/**
	 * Null until the first GPS fix.
	 */
	public TeamPosition getMyPosition() {
		return myPosition;
	}

	public MyIdDescription getMyIdDesc() {
		return myIdDesc;
	}

	public ClientJabberFragment getClientJabberFragment() {
		return clientJabberFragment;
	}
}
