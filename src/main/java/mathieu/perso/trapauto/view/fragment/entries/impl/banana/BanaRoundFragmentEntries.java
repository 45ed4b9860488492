/*
 * Concrete entry fragment that adds line length, first distance and angle fields below the shared
 * start-mark inputs and turns them into a round update. Its view tree nests the base class's view,
 * so edits in either set of fields reach the base update, which calls this compute. Its own fields
 * persist as one JSON line in a separate private file. That file is written by save and read by
 * load during the base class's pause and resume.
 */
package mathieu.perso.trapauto.view.fragment.entries.impl.banana;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import mathieu.perso.trapauto.view.fragment.entries.impl.FragmentEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class BanaRoundFragmentEntries extends FragmentEntry{
	
	private EditText lineLength;
	private EditText firstDist;
	private EditText firstAngle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The outer layout is inflated against container without attaching. The base view and the
		// extra layout are then added to entriesLayout in that order.
		View view = inflater.inflate(R.layout.fragment_entries, container, false);
		LinearLayout parent = (LinearLayout) view.findViewById(R.id.entriesLayout);
		View child1 = super.onCreateView(inflater, container, savedInstanceState);
		View child2 = inflater.inflate(R.layout.fragment_entries_banana, null);
		parent.addView(child1);
		parent.addView(child2);
		// Runs after both children are attached, so findViewById on the root finds the extra
		// fields. The base class's own private init has already run inside super.onCreateView.
		init(view);
		// Touches on the root go to the base onTouch, which hides the soft keyboard.
		view.setOnTouchListener(this);
		return view;
	}
	
	private final void init(View view){
		lineLength = (EditText) view.findViewById(R.id.lineLengthET);
		firstDist = (EditText) view.findViewById(R.id.firstBDistET);
		firstAngle = (EditText) view.findViewById(R.id.windDirET);
		lineLength.addTextChangedListener(this);
		firstDist.addTextChangedListener(this);
		firstAngle.addTextChangedListener(this);
	}
	
	@Override
	public void compute(){
		try {
			float length = Float.parseFloat(lineLength.getText().toString());
			float angle = Float.parseFloat(firstAngle.getText().toString());
			float firstDistance = Float.parseFloat(firstDist.getText().toString());
			// Length is typed in meters and passed in nautical miles, so 926 m becomes 0.5; angle
			// and distance pass unchanged. Any empty field makes parseFloat throw, and the round
			// keeps its previous state.
			round.update(meterToNM(length), angle, firstDistance, 0, 0);
		} catch (NullPointerException | NumberFormatException e) {
		}
	}
	
	/**
	 * Private, so it stands apart from the base class's readList. A missing key throws
	 * JSONException partway, leaving earlier fields set.
	 */
	private synchronized boolean readList(InputStream istream){
		boolean isok = false;
		try (BufferedReader buffer = new BufferedReader(new InputStreamReader(istream))) {
			JSONObject jsonObj = new JSONObject(buffer.readLine());
			lineLength.setText(jsonObj.getString("length"), TextView.BufferType.EDITABLE);
			firstAngle.setText(jsonObj.getString("angle"), TextView.BufferType.EDITABLE);
			firstDist.setText(jsonObj.getString("distance"), TextView.BufferType.EDITABLE);
			isok = true;
		} catch (IOException | JSONException e) {
		}
		return isok;
	}
	
	private synchronized boolean writeList(OutputStream ostream){
		boolean isok = false;
		try {
			Map<String, String> saved = new HashMap<>();
			// Keys must match the ones readList looks up.
			saved.put("length", lineLength.getText().toString());
			saved.put("angle", firstAngle.getText().toString());
			saved.put("distance", firstDist.getText().toString());
			JSONObject jsonObj = new JSONObject(saved);
			PrintStream printList = new PrintStream(ostream);
			printList.println(jsonObj.toString());
			printList.close();
			isok = true;
		} catch (Exception e) {
			new RuntimeException(e);
		} 
		return isok;
	}
	
	@Override
	public void save(){
		// Uses a different file from the start-mark save, so the two sets of fields are stored and
		// restored independently.
		String fileName = "banana_save_file.txt";
		try {
			FileOutputStream fOut = this.getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
			writeList(fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void load(){
		try {
			String fileName = "banana_save_file.txt";
			// A missing file on first run is ignored, and the fields keep their current text.
			FileInputStream istream = this.getActivity().openFileInput(fileName);
			this.readList(istream);
		} catch (NullPointerException | NumberFormatException | FileNotFoundException e) {	
		}
	}
}
