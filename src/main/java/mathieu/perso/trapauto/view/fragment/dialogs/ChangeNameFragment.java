/*
 * Dialog that replaces our own name. On click it stores the typed text in the activity's id
 * descriptor, calls createSimplePeer, pings every peer, then refreshes the jabber fragment's view
 * and closes. The ping comes after createSimplePeer, so it goes through whichever peer getPeer
 * returns after that call.
 */
package mathieu.perso.trapauto.view.fragment.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import mathieu.perso.trapauto.R;
import mathieu.perso.trapauto.view.activity.TrapAutoActivity;

/**
 * Dialog to change our own name in the application
 */
public class ChangeNameFragment extends DialogFragment implements View.OnClickListener {

	private EditText name;
	
	private TrapAutoActivity parent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_change_name,
				container, false);
		getDialog().setTitle(getString(R.string.changename));
		name = (EditText) v.findViewById(R.id.name);
		Button valideBtn = (Button) v.findViewById(R.id.validateemailaddress);
		valideBtn.setOnClickListener(this);
		
		parent = (TrapAutoActivity) getActivity();

		return v;
	}

	@Override
	public void onClick(View v) {
		// Any text is accepted, including an empty string.
		parent.getMyIdDesc().setMyName(name.getText().toString());
		parent.createSimplePeer();
		// Notifie mon partenaire du changement de nom
		parent.getPeer().pingToAllPeers();
		parent.getClientJabberFragment().updateView();
		dismiss();
	}

}
