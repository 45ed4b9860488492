/*
 * Shows the user's own entry, the peer team members, an "add" row and saved position marks in one
 * drag-sortable list, and keeps that list in step with the peer network. Marks are held in
 * mapMarkPosition under their key, and updateView rebuilds the whole adapter from the peer list
 * and that map. Network events arrive through update, which posts the work to the activity's
 * handler so that receiveMsg or updateView does the adapter changes there. Marks are written to
 * settings in onPause and read back in onResume. onActivityCreated must run before any method that
 * uses adapter or context.
 */
package mathieu.perso.trapauto.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import it.unipr.ce.dsg.s2p.peer.PeerDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mathieu.perso.trapauto.R;
import mathieu.perso.trapauto.model.DataType;
import mathieu.perso.trapauto.model.Observer;
import mathieu.perso.trapauto.model.datadescription.KeyDescriptor;
import mathieu.perso.trapauto.model.datadescription.KeyPositionDescriptor;
import mathieu.perso.trapauto.model.datadescription.MyIdDescription;
import mathieu.perso.trapauto.model.impl.LatLonType;
import mathieu.perso.trapauto.model.impl.TeamPosition;
import mathieu.perso.trapauto.util.FileUtil;
import mathieu.perso.trapauto.view.TeamPositionArrayAdapter;
import mathieu.perso.trapauto.view.activity.TrapAutoActivity;
import mathieu.perso.trapauto.view.fragment.dialogs.AddATeamMemberFragment;
import mathieu.perso.trapauto.view.fragment.dialogs.ChangeNameFragment;
import mathieu.perso.trapauto.view.fragment.dialogs.RemoveADisplayFragment;

public class ClientJabberFragment extends ListFragment implements Observer<KeyPositionDescriptor>,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	public TeamPositionArrayAdapter adapter;
	private DragSortController mController;
	private DragSortListView mDslv;
	/**
	 * Marks by key. Putting a key that is already present replaces the old mark. Values come out
	 * in HashMap order, so marks follow the add row in no fixed order.
	 */
	private Map<String, TeamPosition> mapMarkPosition = new HashMap<String, TeamPosition>();
	private TrapAutoActivity context;

	/**
	 * Reorders rows only inside the adapter. The next updateView puts the fixed order back, so a
	 * dragged order lasts only until then.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				TeamPosition item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// A MARK row is dropped from the map and, if a peer exists, from the network. A
			// TEAMMEMBER row is dropped as a neighbor. ME and ADD rows come back because
			// updateView rebuilds them.
			TeamPosition teamPosition = adapter.getItem(which);
			if(teamPosition.getType().equals(DataType.MARK)) {
				String key = teamPosition.getKey();
				mapMarkPosition.remove(key);
				if(context.getPeer() != null) {
					KeyDescriptor keyDesc = new KeyDescriptor(key);
					context.getPeer().peerRemoveMark(keyDesc);
				}
			}
			if(teamPosition.getType().equals(DataType.TEAMMEMBER)) {
				context.getPeer().removeNeighborPeer(teamPosition.getAddress());
			}
			updateView();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The controller is set both as float view manager and as touch listener, so that presses
		// on the drag handle start drags.
		mDslv = (DragSortListView) inflater.inflate(getLayout(), container, false);
		mController = buildController(mDslv);
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(dragEnabled);
		return mDslv;
	}

	protected int getLayout() {
		return R.layout.dslv_fragment_main;
	}

	/**
	 * Reads the public mode fields below, so those fields must be set before onCreateView calls
	 * this.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	/**
	 * These values are read only while the view is created. Changing them afterwards has no effect
	 * on the existing controller.
	 */
	public int dragStartMode = DragSortController.ON_DOWN;
	public boolean removeEnabled = true;
	public int removeMode = DragSortController.FLING_REMOVE;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDslv = (DragSortListView) getListView();
		mDslv.setDropListener(onDrop);
		mDslv.setRemoveListener(onRemove);

		// This first list holds only peer members. The ME row, the add row and the marks appear
		// once onResume's load calls updateView.
		LinkedList<TeamPosition> teamPositions = new LinkedList<TeamPosition>();
		context = (TrapAutoActivity) getActivity();

		if (context.getPeer() != null) {
			for (PeerDescriptor peerDesc : context.getPeer().getListPeer()) {
				teamPositions.add(new TeamPosition(peerDesc.getName(), peerDesc.getKey(), peerDesc.getContactAddress(),
						DataType.TEAMMEMBER));
			}
		}

		adapter = new TeamPositionArrayAdapter(getActivity(), getItemLayout(), R.id.display_value_layout, teamPositions);
		// With notifyOnChange off, updateView's clear and add calls do not redraw item by item.
		// Its single notifyDataSetChanged redraws once at the end.
		adapter.setNotifyOnChange(false);
		setListAdapter(adapter);
		ListView listView = getListView();
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	@SuppressLint("CommitTransaction")
	private final void launchFragmentByKey(String tag, DialogFragment fragmentToDisplay) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		fragmentToDisplay.show(ft, tag);
		fragmentToDisplay.setCancelable(true);
	}

	private final int getItemLayout() {
		return R.layout.teampositiondisplay;
	}

	@Override
	public void onPause() {
		super.onPause();
		save();
	}

	/**
	 * Every row whose key matches gets the new coordinates, plus a distance and bearing measured
	 * from the activity's current position. An unparsable coordinate skips that row silently.
	 */
	public void receiveMsg(KeyPositionDescriptor desc) {
		for (int i = 0; i < adapter.getCount(); i++) {
			TeamPosition teamPosition = adapter.getItem(i);
			if (teamPosition.getKey().equals(desc.getKey())) { // So we receive an update of position.
				try {
					LatLonType latitude = new LatLonType();
					latitude.setValue(Double.parseDouble(desc.getLatitude()));
					latitude.setIsLatitude();
					LatLonType longitude = new LatLonType();
					longitude.setValue(Double.parseDouble(desc.getLongitude()));
					longitude.setIsLongitude();
					teamPosition.setLatitude(latitude);
					teamPosition.setLongitude(longitude);
					adapter.getItem(i).setDistanceTo(context.getMyPosition());
					adapter.getItem(i).setBearingTo(context.getMyPosition());
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * ME is always at index 0, which notifyPositionChanged relies on. Team members come next, then
	 * the add row, then the marks.
	 */
	private final List<TeamPosition> createListeToDisplay(List<TeamPosition> teamMembers,
			Map<String, TeamPosition> mapMarkPosition) {
		List<TeamPosition> listTodisplay = new LinkedList<TeamPosition>();
		MyIdDescription myIdDesc = context.getMyIdDesc();
		listTodisplay.add(new TeamPosition(myIdDesc.getMyName(), myIdDesc.getMyKey(), myIdDesc.getMyAddress(),
				DataType.ME));
		listTodisplay.addAll(teamMembers);
		listTodisplay.add(new TeamPosition("add", DataType.ADD));
		listTodisplay.addAll(mapMarkPosition.values());
		return listTodisplay;
	}

	/**
	 * One record per mark, as name;key;latitude;longitude followed by a colon, for example
	 * "Car;k1;45.5;4.8:". The names must not contain ';' or ':'.
	 */
	private final void save() {
		String data = "";
		Collection<TeamPosition> markPositionRecord = mapMarkPosition.values();
		Iterator<TeamPosition> markIterator = markPositionRecord.iterator();
		while (markIterator.hasNext()) {
			TeamPosition position = markIterator.next();
			data += position.getName() + ";" + position.getKey() + ";" + position.getLatitude().getValue() + ";"
					+ position.getLongitude().getValue() + ":";
		}
		FileUtil.WriteSettings(getActivity(), data, "channelSave");
	}

	/**
	 * String.split drops the trailing empty piece after the final colon. An empty file gives one
	 * empty record, whose missing fields throw an exception that is caught. Any bad record ends
	 * the loop, but the marks already read are kept, and updateView still runs.
	 */
	private final void load() {
		try {
			String[] datasplitted = FileUtil.ReadSettings(getActivity(), "channelSave").split(":");
			for (int i = 0; i < datasplitted.length; i++) {
				String[] markFields = datasplitted[i].split(";");
				String name = markFields[0];
				String key = markFields[1];
				LatLonType latitude = new LatLonType();
				latitude.setIsLatitude();
				latitude.setValue(Double.parseDouble(markFields[2]));
				LatLonType longitude = new LatLonType();
				longitude.setIsLongitude();
				longitude.setValue(Double.parseDouble(markFields[3]));
				mapMarkPosition.put(key, new TeamPosition(name, key, "", latitude, longitude, DataType.MARK));
			}
		} catch (Exception e) {
		}
		updateView();
	}

	/**
	 * Row 0 is the user's own entry. If the adapter is still empty, the exception is swallowed.
	 */
	public void notifyPositionChanged(TeamPosition myInstantPosition) {
		try {
			adapter.getItem(0).setLatitude(myInstantPosition.getLatitude());
			adapter.getItem(0).setLongitude(myInstantPosition.getLongitude());
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * Peers whose name equals the user's own name are skipped, so the user is not listed twice
	 * next to the ME row.
	 */
	public final void updateView() {
		LinkedList<TeamPosition> teamPositions = new LinkedList<TeamPosition>();

		if (context != null && context.getPeer() != null) {
			for (PeerDescriptor peerDesc : context.getPeer().getListPeer()) {
				if(!peerDesc.getName().equals(context.getMyIdDesc().getMyName())) {
					teamPositions.add(new TeamPosition(peerDesc.getName(), peerDesc.getKey(), peerDesc
							.getContactAddress(), DataType.TEAMMEMBER));
				}
			}
		}

		List<TeamPosition> listToDisplay = createListeToDisplay(teamPositions, mapMarkPosition);
		adapter.clear();

		for (TeamPosition teamPosition : listToDisplay) {
			adapter.add(teamPosition);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * A null descriptor is treated as a change in membership: the calling thread waits one second,
	 * then a full rebuild is posted. Otherwise only the matching rows are updated, on the handler.
	 */
	@Override
	public void update(KeyPositionDescriptor desc) {
		if(desc == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			TrapAutoActivity.handler.post(() -> updateView());
		} else {
			TrapAutoActivity.handler.post(() -> receiveMsg(desc));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Long-pressing the ME row opens the rename dialog. A member or mark row opens the remove
		// dialog for that row. The add row does nothing. Returning true consumes the press, so no
		// click follows.
		if (adapter.getItem(position).getType().equals(DataType.ME)) {
			launchFragmentByKey("name", new ChangeNameFragment());
		} else if (adapter.getItem(position).getType().equals(DataType.TEAMMEMBER) || adapter.getItem(position).getType().equals(DataType.MARK)) {
			RemoveADisplayFragment removeFragment = new RemoveADisplayFragment();
			removeFragment.setTeamMember(adapter.getItem(position));
			launchFragmentByKey("remove", removeFragment);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The add row opens the add-member dialog. A member or ME row drops a new mark at that
		// row's current coordinates.
		if (adapter.getItem(position).getType().equals(DataType.ADD)) {
			launchFragmentByKey("addteammember", new AddATeamMemberFragment());
		} else if (adapter.getItem(position).getType().equals(DataType.TEAMMEMBER) || adapter.getItem(position).getType().equals(DataType.ME)) {
			addANewMarkLocale(position);
		}
	}

	/**
	 * Returns the live map, so any change a caller makes to it is what save later writes.
	 */
	public Map<String, TeamPosition> getMapMarkPosition() {
		return mapMarkPosition;
	}

	/**
	 * The coordinates are copied into new LatLonType objects, so later moves of the source row do
	 * not move the mark. The key is a random UUID and the name is empty. The mark is kept locally
	 * even when there is no peer to tell.
	 */
	private final void addANewMarkLocale(int position) {
		LatLonType latitude = new LatLonType();
		latitude.setIsLatitude();
		latitude.setValue(adapter.getItem(position).getLatitude().getValue());
		LatLonType longitude = new LatLonType();
		longitude.setIsLongitude();
		longitude.setValue(adapter.getItem(position).getLongitude().getValue());
		String key = UUID.randomUUID().toString();
		TeamPosition mark = new TeamPosition("", key, "", latitude, longitude, DataType.MARK);
		KeyPositionDescriptor keyPositionDesc = new KeyPositionDescriptor(String.valueOf(latitude.getValue()), String.valueOf(longitude.getValue()), key, "");
		if(context.getPeer() != null) {
			context.getPeer().peerAddNewMark(keyPositionDesc);
		}
		mapMarkPosition.put(key, mark);
		updateView();
	}

	/**
	 * Double.parseDouble throws NumberFormatException on a bad coordinate, and that exception
	 * reaches the caller. A key that is already present is replaced.
	 */
	public void addANewMarkFromRemote(KeyPositionDescriptor keyPosDesc) {
		LatLonType latitude = new LatLonType();
		latitude.setIsLatitude();
		latitude.setValue(Double.parseDouble(keyPosDesc.getLatitude()));
		LatLonType longitude = new LatLonType();
		longitude.setIsLongitude();
		longitude.setValue(Double.parseDouble(keyPosDesc.getLongitude()));
		String key = keyPosDesc.getKey();
		String name = keyPosDesc.getName();
		TeamPosition mark = new TeamPosition(name, key, "", latitude, longitude, DataType.MARK);
		mapMarkPosition.put(key, mark);
		updateView();
	}

	/**
	 * A key that is not present leaves the map unchanged, but the list is rebuilt anyway.
	 */
	public void removeAMark(KeyDescriptor keyDesc) {
		mapMarkPosition.remove(keyDesc.getKey());
		updateView();
	}
}
