/*
 * Dialog that texts the positions of a round's marks to one or more recipients. onCreateView fills
 * the message box from the Round given to setRound, so that must be called first, and restores the
 * last recipient text from the private file smsReceiver.txt. On click the recipient text is parsed
 * into numbers, and each one gets the edited message through sendSMS, which registers receivers
 * that toast the sent and delivered results. Each accepted send saves the recipient text back as
 * one JSON line and closes the dialog.
 */
package mathieu.perso.trapauto.view.fragment.dialogs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import mathieu.perso.trapauto.R;
import mathieu.perso.trapauto.model.DataLocalized;
import mathieu.perso.trapauto.model.Round;
import mathieu.perso.trapauto.view.ContactsAutoComplete;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog to share the round localization by SMS
 *
 */
public class ShareBySmsFragment extends DialogFragment implements View.OnClickListener  {

	private Button btnEnvoie;

	private ContactsAutoComplete numero;

	private EditText message;

	private String msg;

	/**
	 * These hold the receivers of the latest sendSMS call only; earlier receivers stay registered
	 * until they report.
	 */
	private BroadcastReceiver sentReceiver;

	private BroadcastReceiver deliveredReceiver;

	private Round round;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sms_send_layout,
				container, false);
		init(v);
		load();
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private final void init(View view)
	{
		btnEnvoie = (Button) view.findViewById(R.id.envoyer);
		numero = (ContactsAutoComplete) view.findViewById(R.id.numero);
		message = (EditText) view.findViewById(R.id.message);
		msg = createMsg();
		message.setText(msg);
		btnEnvoie.setOnClickListener(this);
	}

	public void setRound(Round round) {
		this.round = round;
	}

	/**
	 * Marks are numbered from 0, and each takes two lines. Two marks at (48.1, -4.5) and (48.2,
	 * -4.6) give "<mark> n°0", "<latitude> 48.1 <longitude> -4.5", "<mark> n°1", "<latitude> 48.2
	 * <longitude> -4.6", each ending in a newline.
	 */
	private String createMsg() {
		String msg = "";
		int i = 0;
		for (DataLocalized buoy : round.getMarks()) {
			msg += getString(R.string.mark)+" n°";
			msg += i;
			msg += "\n";
			msg += getString(R.string.latitude)+" ";
			msg += buoy.getLatitude().toString();
			msg += " "+getString(R.string.longitude)+" ";
			msg += buoy.getLongitude().toString();
			msg += "\n";
			i++;
		}
		return msg;
	}

	/**
	 * Keeps comma-separated entries of two forms. A contact entry ending in "<number>" is reduced
	 * to the text between its first "<" and first ">". A typed number of digits, spaces and an
	 * optional "+" is kept if it is longer than three characters. "Bob <0612>,0698,12" gives
	 * ["0612", "0698"].
	 */
	private LinkedList<String> createPhoneNumberList(String num) {
		LinkedList<String> numbers = new LinkedList<String>();
		String[] tabnum = num.split(",");
		for (int i = 0; i < tabnum.length; i++) {
			if (tabnum[i].matches(".*<\\+?[\\s0-9]*>")) {
				// Cas où le texte entré est celui d'un contact
				int begin = tabnum[i].indexOf("<");
				int end = tabnum[i].indexOf(">");
				String number = tabnum[i].substring(begin + 1, end);
				numbers.add(number);
			} // Cas où le numéro de téléphone entré à été rentré à la main
			else if (tabnum[i].matches("\\+?[\\s0-9]*") && tabnum[i].length() > 3) {
				numbers.add(tabnum[i]);
			}
		}
		return numbers;
	}

	@Override
	public void onClick(View v) {
		String num = numero.getText().toString();
		String msg = message.getText().toString();
		LinkedList<String> numbers = createPhoneNumberList(num);
		for (String number : numbers) {
			// SmsManager throws IllegalArgumentException for an empty destination or message, and
			// that only produces a toast here. The first accepted send saves the recipients and
			// closes the dialog. If no entry parses, nothing is sent and the dialog stays open.
			try {
				sendSMS(number, msg);
				save();
				dismiss();
			} catch (IllegalArgumentException e) {
				Toast.makeText(getActivity(),
						getString(R.string.notsent),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void sendSMS(String phoneNumber, String message) {
		// The number is appended to both actions so that each recipient's broadcasts reach only
		// its own receivers. Two sends to the same number share the same actions.
		String SENT = "SMS_SENT" + phoneNumber;
		String DELIVERED = "SMS_DELIVERED" + phoneNumber;
		ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveredPIs = new ArrayList<PendingIntent>();

		// New receivers are made on each send, listening to this recipient's reports only; each one
		// unregisters itself once it has reported, as the dialog is gone by then.
		sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(context,
							context.getString(R.string.smssent),
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(context,
							context.getString(R.string.genericfailure),
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(context,
							context.getString(R.string.noservice),
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(context,
							context.getString(R.string.nullpdu),
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(context,
							context.getString(R.string.radiooff),
							Toast.LENGTH_SHORT).show();
					break;
				}            
				context.unregisterReceiver(this);
			}
		};

		deliveredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(context,
							context.getString(R.string.smsdelivered),
							Toast.LENGTH_SHORT).show();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(context,
							context.getString(R.string.smsnotdelivered),
							Toast.LENGTH_SHORT).show();
					break;                        
				}
				context.unregisterReceiver(this);
			}
		};

		getActivity().registerReceiver(sentReceiver, new IntentFilter(SENT));
		getActivity().registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED));
		SmsManager sms = SmsManager.getDefault();

		// Both lists are padded with one null per part to match the parts list. Only the last part
		// gets a PendingIntent, so each recipient produces one sent and one delivered report.
		ArrayList<String> parts = sms.divideMessage(message);
		for (@SuppressWarnings("unused") String part : parts) 
		{
			sentPIs.add(null);
			deliveredPIs.add(null);
		}
		sentPIs.set(
				(parts.size()-1), 
				PendingIntent.getBroadcast(getActivity(), 0, new Intent(SENT), 0)
		);
		deliveredPIs.set(
				(parts.size()-1), 
				PendingIntent.getBroadcast(getActivity(), 0, new Intent(DELIVERED), 0)
		);

		sms.sendMultipartTextMessage(
				phoneNumber, 
				null, 
				parts, 
				sentPIs, 
				deliveredPIs
		);
	}
	
	/**
	 * Reads only the first line, as a JSON object whose "numero" string replaces the recipient
	 * field, and returns true. An I/O or JSON error is swallowed: the field is left as it was and
	 * the method returns false.
	 */
	private synchronized boolean readList(InputStream istream) {
		boolean value = false;
		try (BufferedReader buffer = new BufferedReader(
				new InputStreamReader(istream))) {
			JSONObject jsonObj = new JSONObject(buffer.readLine());
			numero.setText(jsonObj.getString("numero"),
					TextView.BufferType.EDITABLE);
			value = true;
		} catch (IOException|JSONException e) {}
		return value;
	}

	/**
	 * Writes the recipient text as the single JSON line {"numero": "..."}, which readList parses
	 * back. Closing the PrintStream also closes the given stream.
	 */
	private synchronized boolean writeList(OutputStream ostream) {
		try {
			// Use the JSONObject to create the JSONString
			Map<String, String> saved = new HashMap<String, String>();
			saved.put("numero", numero.getText().toString());
			JSONObject jsonObj = new JSONObject(saved);
			// Write the JSON string to the file
			PrintStream printList = new PrintStream(ostream);
			printList.println(jsonObj.toString());
			printList.close();
			return true;
		} catch (Exception e) {
			new RuntimeException(e);
		}
		return false;
	}
	
	public void save() {
		String fileName = "smsReceiver.txt";

		try {
			FileOutputStream fOut = getActivity().openFileOutput(fileName,
					Context.MODE_PRIVATE);
			writeList(fOut);
		} catch (java.io.FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void load() {
		try {
			String fileName = "smsReceiver.txt";
			// A missing file, as on first use, raises FileNotFoundException, which is ignored and
			// leaves the recipient field unchanged.
			InputStream istream = getActivity().openFileInput(fileName);
			readList(istream);
		} catch (NullPointerException|NumberFormatException|FileNotFoundException e) {
		}
	}
}
