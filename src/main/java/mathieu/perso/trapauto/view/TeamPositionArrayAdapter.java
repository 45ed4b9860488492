/*
 * Builds the rows of a list of team positions, inflating a different layout for each entry type:
 * team member, mark, the user's own position, and an add row. Each time a row is drawn, getView
 * reads the current position from the owning activity. When that position is present, it stores
 * distance and bearing on team-member and mark entries and copies latitude and longitude into the
 * ME entry, so drawing a row also changes the list. The list given to the constructor is the one
 * the base adapter holds, so getTeamPositions returns the live backing data.
 */
package mathieu.perso.trapauto.view;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import mathieu.perso.trapauto.R;
import mathieu.perso.trapauto.model.impl.TeamPosition;
import mathieu.perso.trapauto.view.activity.TrapAutoActivity;

/***
 * Array adapter that mixes multiple type in the same row (MARK, TEAM_MEMBER, ME, ADD) each type having its own display.
 *
 */
public class TeamPositionArrayAdapter extends ArrayAdapter<TeamPosition> implements Serializable{

	private static final long serialVersionUID = 1719952403252862480L;

	private final TrapAutoActivity context;
	private final List<TeamPosition> teamPositions ;
		
	public List<TeamPosition> getTeamPositions() {
		return this.teamPositions;
	}

	public TeamPositionArrayAdapter(FragmentActivity activity, int layoutId, int adapterValueId, LinkedList<TeamPosition> objects){
		super(activity, layoutId, adapterValueId, objects );
		// The cast throws ClassCastException unless the activity is a TrapAutoActivity, which
		// getView needs for getMyPosition.
		this.context = (TrapAutoActivity) activity;
		// Keeps the same list reference passed to super, so edits through add and remove are
		// visible through getTeamPositions and in getView's lookups.
		this.teamPositions = objects;
	}
			
	@Override
	public View getView(int position,  View convertView, ViewGroup parent){
		ViewHolderMe viewHolderMe;
		ViewHolder viewHolder;
		AddViewHolder addViewHolder;
		
		View rowView = null;			
		LayoutInflater inflator = context.getLayoutInflater();
		

				switch (teamPositions.get(position).getType()) {
					case TEAMMEMBER : 
							viewHolder = new ViewHolder();
							rowView = inflator.inflate(R.layout.teampositiondisplay, null);
							viewHolder.name = (TextView)rowView.findViewById(R.id.team_member_name);
							viewHolder.address = (TextView)rowView.findViewById(R.id.team_member_address);					
							viewHolder.distanceNm = (TextView)rowView.findViewById(R.id.teammemberdistancenm);
							viewHolder.distanceMeter = (TextView)rowView.findViewById(R.id.teammemberdistancemeter);
							viewHolder.bearing = (TextView)rowView.findViewById(R.id.teammemberbearing);
							
							
						
							rowView.setTag(viewHolder);
							
							viewHolder.name.setText(this.teamPositions.get(position).getName());
							viewHolder.address.setText(this.teamPositions.get(position).getAddress());
							// Distance and bearing are computed against the activity's position,
							// stored on the entry, then read back for display, so they follow the
							// latest position each time the row is drawn.
							if (null!= this.context.getMyPosition()) {
								teamPositions.get(position).setDistanceTo(this.context.getMyPosition());						
								teamPositions.get(position).setBearingTo(this.context.getMyPosition());						
								Double distanceMile = teamPositions.get(position).getDistanceTo();									
								// one nautical mile is 1852 meters
								Double distanceMeter = distanceMile * 1852.0;								
								viewHolder.distanceNm.setText(distanceMile.toString());									
								// intValue truncates toward zero, so 0.5 nautical miles gives
								// 926.0 meters and is shown as 926.
								viewHolder.distanceMeter.setText(String.valueOf(distanceMeter.intValue()));								
								viewHolder.bearing.setText(teamPositions.get(position).getBearingTo().toString());
							} else {
								viewHolder.distanceNm.setText("0");
								viewHolder.bearing.setText("0");
							}
							break;
					case MARK:
							viewHolder = new ViewHolder();							
							rowView = inflator.inflate(R.layout.markpositiondisplay, null);
							viewHolder.name = (TextView)rowView.findViewById(R.id.mark_name);
							viewHolder.distanceNm = (TextView)rowView.findViewById(R.id.markdistancemn);
							viewHolder.distanceMeter = (TextView)rowView.findViewById(R.id.markdistancemeter);
							viewHolder.bearing = (TextView)rowView.findViewById(R.id.markbearing);
							rowView.setTag(viewHolder);

							viewHolder.name.setText(this.teamPositions.get(position).getName());	
							
							if (null!= this.context.getMyPosition()) {
								teamPositions.get(position).setDistanceTo(this.context.getMyPosition());						
								teamPositions.get(position).setBearingTo(this.context.getMyPosition());						
								Double distanceMile = teamPositions.get(position).getDistanceTo();								
								// Same conversion as for team members, for example 1.25 nautical
								// miles times 1852 gives 2315 meters.
								Double distanceMeter = distanceMile * 1852.0;								
								viewHolder.distanceNm.setText(distanceMile.toString());									
								viewHolder.distanceMeter.setText(String.valueOf(distanceMeter.intValue()));								
								viewHolder.bearing.setText(teamPositions.get(position).getBearingTo().toString());
							} else {
								viewHolder.distanceNm.setText("0");
								viewHolder.distanceMeter.setText("0");
								viewHolder.bearing.setText("0");
							}
							break;
					case ADD: 
							// The add row shows no entry data, so only the layout is inflated.
							rowView = inflator.inflate(R.layout.teampositionadd, null);
							addViewHolder = new AddViewHolder();
							rowView.setTag(addViewHolder);
							break;
					case ME:
					
							viewHolderMe = new ViewHolderMe();
							
							rowView = inflator.inflate(R.layout.mepositiondisplay, null);
							
							viewHolderMe.name = (TextView)rowView.findViewById(R.id.my_name);
							viewHolderMe.address = (TextView)rowView.findViewById(R.id.my_address);	
							viewHolderMe.latitude = (TextView)rowView.findViewById(R.id.mylatitude);	
							viewHolderMe.longitude = (TextView)rowView.findViewById(R.id.mylongitude);	
							
							rowView.setTag(viewHolderMe);

							viewHolderMe.name.setText(this.teamPositions.get(position).getName());
							viewHolderMe.address.setText(this.teamPositions.get(position).getAddress());
							if (null!= this.context.getMyPosition()) {
								// Writes the activity's coordinate values into the entry's
								// existing latitude and longitude objects instead of replacing
								// those objects.
								teamPositions.get(position).getLatitude().setValue(this.context.getMyPosition().getLatitude().getValue());
								teamPositions.get(position).getLongitude().setValue(this.context.getMyPosition().getLongitude().getValue());
								viewHolderMe.latitude.setText(teamPositions.get(position).getLatitude().toString());
								viewHolderMe.longitude.setText(teamPositions.get(position).getLongitude().toString());
							} else {
								viewHolderMe.latitude.setText("0");
								viewHolderMe.longitude.setText("0");
							}
							break;
			
					// Any type not handled above leaves rowView null, and the background call
					// below then throws NullPointerException, so each new type needs its own case.
					default:
				    	break;
				
				}

			
			    
			  // Every row type gets the same background drawable level of 3000.
			  rowView.getBackground().setLevel(3000);
		 return rowView;

	}

	@Override
	public void add(TeamPosition object) {
		super.add(object);
	}

	@Override
	public void remove(TeamPosition object) {
		super.remove(object);
	}


	/**
	 * Holds the name, address and coordinate views of the ME row.
	 */
	static class ViewHolderMe {
	    protected TextView name;
	    protected TextView address;
	    protected TextView latitude;
	    protected TextView longitude;

	}	
	/**
	 * Shared by team-member and mark rows; the mark layout does not set address, so it stays null
	 * for marks.
	 */
	static class ViewHolder {
	    protected TextView name;
	    protected TextView address;
	    protected TextView distanceMeter;
	    protected TextView distanceNm;
	    protected TextView bearing;
	}
	

	static class AddViewHolder {
		  
	}
		
}
