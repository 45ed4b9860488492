/*
 * Confirmation dialog for one TeamPosition, shown without a frame. setTeamMember must be called
 * before the view is created, because init reads the member's name for its label. Confirming
 * removes a TEAMMEMBER from the peer's neighbors by its address, or a MARK from the jabber
 * fragment's mark map by its key. Either button then closes the dialog and refreshes the view.
 */
package mathieu.perso.trapauto.view.fragment.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mathieu.perso.trapauto.R;
import mathieu.perso.trapauto.model.DataType;
import mathieu.perso.trapauto.model.impl.TeamPosition;
import mathieu.perso.trapauto.view.activity.TrapAutoActivity;

/**
 * Dialog to remove a team member or a mark from the display
 */
public class RemoveADisplayFragment extends DialogFragment implements View.OnClickListener {
	
	private Button removeBtn;

	private Button cancelBtn;

	private TrapAutoActivity parent;
	
	private TextView channelName;
	
	private TeamPosition teamMember;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_remove_team_member, container,
				false);
		init(v);
		parent = (TrapAutoActivity) getActivity();
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate because setStyle has no effect once the dialog has been
		// built.
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}
	
	private final void init(View view)
	{
		channelName = (TextView) view.findViewById(R.id.channelname);
		channelName.setText(teamMember.getName());
		removeBtn = (Button) view.findViewById(R.id.acknbutton);
		removeBtn.setOnClickListener(this);
		cancelBtn = (Button) view.findViewById(R.id.cancelbutton);
		cancelBtn.setOnClickListener(this);
	}

	public void setTeamMember(TeamPosition teamMember) {
		this.teamMember = teamMember;
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.acknbutton)
		{
			// The two checks are independent: a type that is neither leaves everything unchanged,
			// but the view is still refreshed below.
			if (teamMember.getType().equals(DataType.TEAMMEMBER))
				parent.getPeer().removeNeighborPeer(teamMember.getAddress());
			if (teamMember.getType().equals(DataType.MARK))
				parent.getClientJabberFragment().getMapMarkPosition().remove(teamMember.getKey());			
		}
		dismiss();
		parent.getClientJabberFragment().updateView();
	}

}
