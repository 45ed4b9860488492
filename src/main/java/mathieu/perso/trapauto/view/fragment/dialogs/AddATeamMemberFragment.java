/*
 * Offers a dialog that adds a team member from one text field. On click, text that splits into two
 * or more pieces around "@" goes to the activity's peer through pingToPeer. Any other text is
 * parsed into phone numbers, and each number gets an SMS whose body is our own address from the
 * activity's id descriptor. The activity is captured in onCreateView, so onClick relies on the
 * view having been created first.
 */
package mathieu.perso.trapauto.view.fragment.dialogs;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mathieu.perso.trapauto.R;
import mathieu.perso.trapauto.view.ContactsAutoComplete;
import mathieu.perso.trapauto.view.activity.TrapAutoActivity;

/**
 * Dialog to add a team member, by SMS to phone numbers or by pinging an address
 */
public class AddATeamMemberFragment extends DialogFragment implements View.OnClickListener {

	private TrapAutoActivity parent;

	private ContactsAutoComplete phoneNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_add_team_member,
				container, false);
		getDialog().setTitle(getString(R.string.addateammember));
		phoneNumber = (ContactsAutoComplete) v.findViewById(R.id.phoneNumber);
		Button valideBtn = (Button) v.findViewById(R.id.validateemailaddress);
		valideBtn.setOnClickListener(this);
		
		setParent((TrapAutoActivity) getActivity());

		return v;
	}

	@Override
	public void onClick(View v) {
		String sendTo = phoneNumber.getText().toString();
		// A non-empty piece must follow the "@": "bob@host" takes the ping branch, while "bob@"
		// splits into one piece and is treated as phone numbers.
		if (sendTo.split("@").length < 2) {
			List<String> phoneNumbers = createPhoneNumbers(sendTo);
			for (String number : phoneNumbers) {
				try {
					sendSMS(number, getParent().getMyIdDesc().getMyAddress());
					dismiss();
				} catch (IllegalArgumentException e) {
					// A number the SMS manager rejects only shows a toast, and the loop goes on
					// with the next number.
					Toast.makeText(getActivity(),
							getString(R.string.notsent),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			parent.getPeer().pingToPeer(sendTo);
		}
		dismiss();
	}

	/**
	 * Splits on commas and keeps two kinds of piece. A contact entry ending in "<digits>" gives
	 * the text between its first "<" and first ">". A typed number made of digits, spaces and an
	 * optional leading "+" is kept only if it is longer than three characters. For "Ann <+33
	 * 6>,0612,+33,ab" the result is ["+33 6", "0612"]: "+33" is too short and "ab" matches neither
	 * form.
	 */
	private LinkedList<String> createPhoneNumbers(String num) {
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
	
	
	private void sendSMS(String phoneNumber, String message) {
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveredPIs = new ArrayList<PendingIntent>();
		SmsManager sms = SmsManager.getDefault();

		// The lists hold one entry per part, to line up with the parts list. Only the last part
		// carries a broadcast intent, so there is one sent and one delivered report per message
		// rather than per part.
		ArrayList<String> parts = sms.divideMessage(message);
		for (@SuppressWarnings("unused") String part : parts) {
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

	public TrapAutoActivity getParent() {
		return parent;
	}

	public void setParent(TrapAutoActivity parent) {
		this.parent = parent;
	}
}
