/*
 * Abstract fragment holding the start-mark inputs: degree and minute text fields for latitude and
 * longitude, one hemisphere spinner each, and an acquire button that reflects the fix given to
 * setLocation. Any field edit or spinner change goes through update, which parses the fields into
 * round via initStartPoint and then runs the subclass's compute. onResume restores the subclass's
 * fields (load), then these fields (loadFirstM), then forces one update; onPause saves both. The
 * start-mark fields persist as one JSON line in a private app file, separate from what the
 * subclass saves.
 */
package mathieu.perso.trapauto.view.fragment.entries.impl;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import mathieu.perso.trapauto.R;
import mathieu.perso.trapauto.model.Round;
import mathieu.perso.trapauto.view.fragment.entries.RoundEntries;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FragmentEntry extends Fragment implements RoundEntries{

	private EditText firstLatDeg;
	private EditText firstLatMin;
	private EditText firstLonDeg;
	private EditText firstLonMin;
	private Spinner latSpi;
	private Spinner lonSpi;
	private Button ackBtn;
	protected Round round;
	/**
	 * Last spinner positions seen, so a selection callback triggers update only when the position
	 * really changes.
	 */
	protected int latSpiCurrentSelection;
	private int lonSpiCurrentSelection;
	private Location location;
	private boolean autoRestore;
	private boolean autoSave;
	/**
	 * Time in ms of the last update call, whether or not it recomputed; it is the reference for
	 * the 100 ms debounce.
	 */
	private long lastUpdate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting both flags true enables the restore in onResume and the save in onPause.
		autoRestore = true;
		autoSave = true;
		lastUpdate = System.currentTimeMillis();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, because the subclass attaches this view inside its own
		// layout.
		View view = inflater.inflate(R.layout.fragment_entries_common, null);
		init(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restoring sets text, and those changes may be dropped by the debounce, so update(false)
		// afterwards forces one recompute from the restored values.
		if(autoRestore){
			this.load();
			this.loadFirstM();
			this.update(false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(autoSave){
			this.save();
			this.saveFirstM();
		}
	}
	
	@Override
	public void setRound(Round round){
		this.round = round;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Fires on every keystroke in any of the four registered fields; update(true) drops
		// changes that follow the previous call by 100 ms or less.
		update(true);	
	}

	@Override
	public void onClick(View v) {
		// With no fix yet this only shows a message; with a fix it shows the accuracy truncated to
		// whole meters and fills the start mark.
		if(location != null){
			Toast.makeText(this.getActivity(), getString(R.string.positionaccuracy, (int)location.getAccuracy()), Toast.LENGTH_LONG).show();
			this.autoFillStartPos();
		}else{
			Toast.makeText(this.getActivity(), getString(R.string.searchSatelite), Toast.LENGTH_LONG).show();
		}	
	}
	
	@Override
	public void setLocation(Location location){
		this.location = location;
		// A null location, or a button not yet created by onCreateView, raises a
		// NullPointerException that is caught, leaving the background as it was. Accuracy below 20
		// gives the enabled background: 12.5 is enabled, 20 is not. The button stays clickable
		// either way.
		try {
			if(this.location.getAccuracy() < 20){
				ackBtn.setBackgroundResource(R.drawable.custom_button_enabled);
			}else{
				ackBtn.setBackgroundResource(R.drawable.custom_button_desabled);
			}
		} catch (NullPointerException e) {
		}
	}
	
	private final void init(View view){
		firstLatDeg = (EditText) view.findViewById(R.id.startLatDegreeET);
		firstLatMin = (EditText) view.findViewById(R.id.startLatMinET);
		firstLonDeg = (EditText) view.findViewById(R.id.startLonDegreeET);
		firstLonMin = (EditText) view.findViewById(R.id.startLonMinET);
		latSpi = (Spinner) view.findViewById(R.id.latSpi);
		lonSpi = (Spinner) view.findViewById(R.id.lonSpi);
		ackBtn = (Button) view.findViewById(R.id.acqBtn);
		// Starting positions are recorded so the listeners below can tell a real change from a
		// callback that repeats the current position.
		latSpiCurrentSelection = latSpi.getSelectedItemPosition();
		latSpi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				if(latSpiCurrentSelection != position){
					update(true);
				}
				latSpiCurrentSelection = position;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		lonSpiCurrentSelection = lonSpi.getSelectedItemPosition();
		lonSpi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				if(lonSpiCurrentSelection != position){
					update(true);
				}
				lonSpiCurrentSelection = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		firstLatDeg.addTextChangedListener(this);
		firstLatMin.addTextChangedListener(this);
		firstLonDeg.addTextChangedListener(this);
		firstLonMin.addTextChangedListener(this);
		ackBtn.setOnClickListener(this);
	}
	
	private final void hideSoftKeyboard(Activity activity) { 
		try {
			InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(
					Activity.INPUT_METHOD_SERVICE); 
			// getCurrentFocus returns null when no view holds focus; that NullPointerException,
			// like one from a null activity, is swallowed and nothing is hidden.
			inputMethodManager.hideSoftInputFromWindow(
					activity.getCurrentFocus().getWindowToken(), 0);
		} catch (NullPointerException e) {
		}
	}
	
	@Override
	public void initStartPoint(){
		try {
			// Spinner item IDs, not positions, are passed to round.
			long latSpiValue = latSpi.getSelectedItemId();
			long lonSpiValue = lonSpi.getSelectedItemId();
			// An empty or non-numeric field makes parseFloat throw, and the catch leaves round
			// untouched until all four fields parse.
			float firstLatDegValue = Float.parseFloat(firstLatDeg.getText().toString());
			float firstLatMinValue = Float.parseFloat(firstLatMin.getText().toString());
			float firstLonDegValue = Float.parseFloat(firstLonDeg.getText().toString());
			float firstLonMinValue = Float.parseFloat(firstLonMin.getText().toString());
			round.initStartPoint(latSpiValue, lonSpiValue, firstLatDegValue, firstLatMinValue, firstLonDegValue, firstLonMinValue);
		} catch (NumberFormatException e) {
		}
	}

	@Override
	public void autoFillStartPos(){
		if(location != null){
			// The fix is written into the first mark, then that mark's degree, minute and
			// hemisphere values are read back into the fields.
			round.getMarks().get(0).getLatitude().setValue(location.getLatitude());
			round.getMarks().get(0).getLongitude().setValue(location.getLongitude());
			firstLonMin.setText(null);
			// Spinner index 0 is chosen for "N" (latitude) or "E" (longitude), and 1 otherwise.
			if(round.getMarks().get(0).getLatitude().getNSEW() == "N"){
				latSpi.setSelection(0);
			}else{
				latSpi.setSelection(1);
			}
			// Each setText fires onTextChanged, so these fills also pass through the debounced
			// update.
			firstLatDeg.setText(String.valueOf(round.getMarks().get(0).getLatitude().getDeg()));
			firstLatMin.setText(String.valueOf(round.getMarks().get(0).getLatitude().getMin()));
			if(round.getMarks().get(0).getLongitude().getNSEW() == "E"){
				lonSpi.setSelection(0);
			}else{
				lonSpi.setSelection(1);
			}
			firstLonDeg.setText(String.valueOf(round.getMarks().get(0).getLongitude().getDeg()));
			firstLonMin.setText(String.valueOf(round.getMarks().get(0).getLongitude().getMin()));
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideSoftKeyboard(this.getActivity());
		// Returning false leaves the touch unconsumed, so other handlers still receive it.
		return false;
	}
	
	private final void update(boolean antiRebond){
		// Take lastUpdate at 0 ms. Calls at 50 and 120 ms both skip, because each call resets
		// lastUpdate and 120 - 50 = 70 is not over 100. A gap of exactly 100 ms also skips.
		if(antiRebond){
			if(System.currentTimeMillis() - lastUpdate > 100){
				initStartPoint();
				compute();
			}
		}else{
			initStartPoint();
			compute();
		}
		lastUpdate = System.currentTimeMillis();
	}
	
	@Override
	public float meterToNM(float meter){
		// Divides by 1852 meters per nautical mile, so 3704 m gives 2.0.
		return meter / 1852;
	}
	
	private synchronized boolean readList(InputStream istream){
		boolean isok = false;
		// Only the first line is read, matching writeList's single println, and try-with-resources
		// closes the stream.
		try (BufferedReader buffer = new BufferedReader(new InputStreamReader(istream))) {
			JSONObject jsonObj = new JSONObject(buffer.readLine());
			// A missing key throws JSONException partway, keeping fields already set and returning
			// false. A non-integer position throws NumberFormatException, which reaches
			// loadFirstM's catch.
			latSpi.setSelection(Integer.parseInt(jsonObj.getString("latspiselection")));
			lonSpi.setSelection(Integer.parseInt(jsonObj.getString("lonspiselection")));
			firstLatDeg.setText(jsonObj.getString("firstLatDeg"), TextView.BufferType.EDITABLE);
			firstLatMin.setText(jsonObj.getString("firstLatMin"), TextView.BufferType.EDITABLE);
			firstLonDeg.setText(jsonObj.getString("firstLonDeg"), TextView.BufferType.EDITABLE);
			firstLonMin.setText(jsonObj.getString("firstLonMin"), TextView.BufferType.EDITABLE);
			isok = true;
		} catch (IOException | JSONException e) {
		}
		return isok;
	}
	
	private synchronized boolean writeList(OutputStream ostream){
		boolean isok = false;
		try {
			// Keys must match those readList looks up, and every value, spinner positions
			// included, is stored as a string.
			Map<String, String> saved = new HashMap<>();
			saved.put("firstLatDeg", firstLatDeg.getText().toString());
			saved.put("firstLatMin", firstLatMin.getText().toString());
			saved.put("firstLonDeg", firstLonDeg.getText().toString());
			saved.put("firstLonMin", firstLonMin.getText().toString());
			saved.put("latspiselection", String.valueOf(latSpi.getSelectedItemPosition()));
			saved.put("lonspiselection", String.valueOf(lonSpi.getSelectedItemPosition()));
			JSONObject jsonObj = new JSONObject(saved);
			PrintStream printList = new PrintStream(ostream);
			printList.println(jsonObj.toString());
			// Closing the PrintStream also closes the file stream passed in.
			printList.close();
			isok = true;
		} catch (Exception e) {
			new RuntimeException(e);
		} 
		return isok;
	}
	
	@Override
	public void saveFirstM() {
		String fileName = "save_first_mark.txt";
		try {
			// MODE_PRIVATE creates the file or replaces its contents, so only the latest values
			// are kept. writeList's result is ignored here.
			FileOutputStream fOut = this.getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
			this.writeList(fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void loadFirstM() {
		try {
			String fileName = "save_first_mark.txt";
			// On first run the file is absent, and the swallowed FileNotFoundException leaves the
			// fields as they were. A NullPointerException with no attached activity is swallowed
			// too.
			FileInputStream istream = this.getActivity().openFileInput(fileName);
			this.readList(istream);
		} catch (NullPointerException | NumberFormatException | FileNotFoundException e) {	
		}
	}
}
