/*
 * Builds an input form for a trapeze course by stacking the view from FragmentEntry above five
 * numeric text fields, and keeps those fields in step with the shared round and a private save
 * file. onCreateView inflates the form and calls init, which finds the fields and makes this
 * fragment their text watcher. compute parses all five fields and passes them to round.update.
 * save writes the five texts as one JSON line through writeList into trapeze_save_file.txt, and
 * load reads that line back through readList, so load only restores something once save has run.
 */
package mathieu.perso.trapauto.view.fragment.entries.impl.trapeze;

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

public class TrapRoundFragmentEntries extends FragmentEntry {

    private EditText lineLength;
    private EditText firstDist;
    private EditText firstAngle;
    private EditText largueDist;
    private EditText largueAngle;

    /**
     * Places the parent class's view first and the trapeze layout second inside the entriesLayout
     * container of fragment_entries, so both sets of inputs share one column.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_entries, container, false);
        LinearLayout parent = (LinearLayout) view.findViewById(R.id.entriesLayout);

        View child1 = super.onCreateView(inflater, container, savedInstanceState);
        View child2 = inflater.inflate(R.layout.fragment_entries_trapeze, null);
        parent.addView(child1);
        parent.addView(child2);

        // init searches from the root view, so it can only find fields that are already attached
        // to parent; it has to come after both addView calls.
        init(view);

        view.setOnTouchListener(this);

        return view;
    }

    /**
     * Binds each field to its layout id (firstAngle reads windDirET) and registers the fragment as
     * the TextWatcher of all five, so every edit reaches the watcher callbacks this class
     * inherits.
     */
    private final void init(View view) {
        lineLength = (EditText) view.findViewById(R.id.lineLengthET);
        firstDist = (EditText) view.findViewById(R.id.firstBDistET);
        firstAngle = (EditText) view.findViewById(R.id.windDirET);
        largueDist = (EditText) view.findViewById(R.id.largueBDistET);
        largueAngle = (EditText) view.findViewById(R.id.LargueAngleET);

        lineLength.addTextChangedListener(this);
        firstDist.addTextChangedListener(this);
        firstAngle.addTextChangedListener(this);
        largueDist.addTextChangedListener(this);
        largueAngle.addTextChangedListener(this);
    }




    /**
     * Parses the five fields as floats and hands them to round.update, with the line length passed
     * through meterToNM first. If any field is empty or not a number, for example "" or "12,",
     * parseFloat throws and the round keeps its previous values, so a half-typed form never pushes
     * partial input. The null-pointer case covers compute being reached before init has bound the
     * fields.
     */
    public void compute(){
        try {
            float lineL_m = Float.parseFloat(lineLength.getText().toString());
            float firstA = Float.parseFloat(firstAngle.getText().toString());
            float firstD = Float.parseFloat(firstDist.getText().toString());
            float largueA = Float.parseFloat(largueAngle.getText().toString());
            float largueD = Float.parseFloat(largueDist.getText().toString());

            // Argument order is length, angle, distance, then largue angle and largue distance,
            // which differs from the parsing order above; keep it matched to the parameters of
            // round.update.
            round.update(meterToNM(lineL_m), firstA, firstD, largueA, largueD);

        }
        catch(NullPointerException | NumberFormatException e){

        }

    }

    /**
     * Expects the first line of the stream to be a JSON object with the keys length, angle,
     * distance, largangle and larguedistance, and copies each string into its field; it returns
     * true only when all five are found. Fields are set one after another, so a file missing
     * largangle still overwrites length, angle and distance before the JSONException makes it
     * return false. The try-with-resources closes the reader and with it istream.
     */
    private synchronized boolean readList(InputStream istream) {
        boolean res = false;

        try (BufferedReader buffer = new BufferedReader(new InputStreamReader(istream))) {

            JSONObject jsonObj = new JSONObject(buffer.readLine());
            lineLength.setText(jsonObj.getString("length"),TextView.BufferType.EDITABLE);
            firstAngle.setText(jsonObj.getString("angle"),TextView.BufferType.EDITABLE);
            firstDist.setText(jsonObj.getString("distance"),TextView.BufferType.EDITABLE);
            largueAngle.setText(jsonObj.getString("largangle"),TextView.BufferType.EDITABLE);
            largueDist.setText(jsonObj.getString("larguedistance"),TextView.BufferType.EDITABLE);
            res = true;
        } catch (IOException e) {

        } catch (JSONException e) {

        }

        return res;
    }

    /**
     * Writes the five raw field texts as one JSON line under the same keys readList expects; an
     * empty field is stored as an empty string. Closing the PrintStream also closes ostream, so
     * the caller must not use the stream afterwards.
     */
    private synchronized boolean writeList(OutputStream ostream) {
        boolean res = false;

        try {

            Map<String, String> jsonMap = new HashMap<String, String>();

            jsonMap.put("length", lineLength.getText().toString());
            jsonMap.put("angle", firstAngle.getText().toString());
            jsonMap.put("distance", firstDist.getText().toString());
            jsonMap.put("largangle", largueAngle.getText().toString());
            jsonMap.put("larguedistance", largueDist.getText().toString());

            JSONObject jsonObj = new JSONObject(jsonMap);

            PrintStream printList = new PrintStream(ostream);
            printList.println(jsonObj.toString());
            printList.close();
            res = true;
        } catch (Exception e) {
            new RuntimeException(e);

        }

        return res;
    }

    /**
     * Stores the current fields in the activity's private file; MODE_PRIVATE replaces any earlier
     * content instead of appending, so after a successful save the file holds the single latest
     * line.
     */
    public void save(){

        String FILENAME = "trapeze_save_file.txt";

        try {
            FileOutputStream fOut = getActivity().openFileOutput(FILENAME, Context.MODE_PRIVATE);
            writeList(fOut);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Restores the fields from the private save file. A missing file, or a detached fragment whose
     * getActivity returns null, ends quietly with the fields untouched. Each setText in readList
     * fires the text watchers registered in init.
     */
    public void load(){
        try {
            String FILENAME = "trapeze_save_file.txt";


            FileInputStream istream = getActivity().openFileInput(FILENAME);

            readList(istream);

        }
        catch(NullPointerException e){
        } catch (NumberFormatException e){
        }catch (FileNotFoundException e) {
        }


    }
}
