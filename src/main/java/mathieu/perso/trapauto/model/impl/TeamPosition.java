/*
 * Represents a named position with a key, an address and a data type, and computes the distance
 * and heading to another position from their decimal degree values. The computed distance and
 * bearing are cached in nullable fields that stay null until a setter runs. toString and
 * allToString output semicolon-separated decimal coordinates, and allToString puts the name first.
 */
package mathieu.perso.trapauto.model.impl;

import mathieu.perso.trapauto.model.DataLocalized;
import mathieu.perso.trapauto.model.DataType;
import mathieu.perso.trapauto.util.MathUtil;

public class TeamPosition implements DataLocalized {
	private String name;
	private String key;
	private String address="";
	private LatLonType latitude;
	private LatLonType longitude;
	private DataType type;
	private Double distanceTo;
	private Integer bearingTo;
	
	/**
	 * Both coordinates start at value 2.0, so their derived forms read 2°0.0 N and 2°0.0 E.
	 */
	public TeamPosition(String name, String key, String address, DataType type){
		LatLonType latitude=new LatLonType();
		latitude.setIsLatitude();
		latitude.setValue(2d);
		LatLonType longitude=new LatLonType();
		longitude.setIsLongitude();
		longitude.setValue(2d);
		this.name=name;
		this.key=key;
		this.address=address;
		this.latitude=latitude;
		this.longitude=longitude;
		this.type=type;
	}
	
	public TeamPosition(String name, String key, String address, LatLonType latitude, LatLonType longitude, DataType type){
		this.name=name;
		this.key=key;
		this.address=address;
		this.latitude=latitude;
		this.longitude=longitude;
		this.type=type;
	}
	
	public TeamPosition(String name, String address, LatLonType latitude, LatLonType longitude, DataType type){
		this.name=name;
		this.key="";
		this.address=address;
		this.latitude=latitude;
		this.longitude=longitude;
		this.type=type;
	}
	
	/**
	 * Leaves both coordinates null. Until setLatitude and setLongitude are called, distanceTo,
	 * setBearingTo, toString and allToString throw NullPointerException.
	 */
	public TeamPosition(String name,  DataType type){
		this.name=name;
		this.key="";
		this.address="";
		this.latitude=null;
		this.longitude=null;
		this.type=type;
	}

	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getAddress(){
		return address;
	}
	
	public void setAddress(String address){
		this.address=address;
	}

	@Override
	public int getNumber() {
		// Always 0 here, unlike the numbered marks.
		return 0;
	}

	@Override
	public LatLonType getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(LatLonType latitude) {
		this.latitude = latitude;
	}

	@Override
	public LatLonType getLongitude() {
		return longitude;
	}

	@Override
	public void setLongitude(LatLonType longitude) {
		this.longitude = longitude;
	}

	public DataType getType(){
		return this.type;
	}
	
	public void setType(DataType type){
		this.type=type;
	}
	
	public void setDistanceTo(TeamPosition otherTeamMemberPosition){
		this.distanceTo = distanceTo(otherTeamMemberPosition);

	}
	/**
	 * Uses the same spherical cosine formula as the marks, passed through MathUtil.round with 2.
	 * Swapping the two positions gives the same result.
	 */
	public double distanceTo(TeamPosition otherTeamMemberPosition){
		double Ln1=otherTeamMemberPosition.getLongitude().getValue();
		double Ln2=this.longitude.getValue();
		
		double Lt1=otherTeamMemberPosition.getLatitude().getValue();
		double Lt2=this.latitude.getValue();
		
		return MathUtil.round(3437.3650107991357*Math.acos(Math.cos(Math.toRadians(Lt1))*Math.cos(Math.toRadians(Lt2))*Math.cos(Math.toRadians(Ln2-Ln1))+Math.sin(Math.toRadians(Lt1))*Math.sin(Math.toRadians(Lt2))),2);

	}
	
	/**
	 * Heading from the other position to this one, by the same quadrant rules as the marks. With
	 * the other at (0,0) and this one at (1,-1), Rv is 45 and the result is 315.
	 */
	public void setBearingTo(TeamPosition otherTeamMemberPosition){
		double Rv=0;
		double Ln1=otherTeamMemberPosition.getLongitude().getValue();
		double Ln2=this.longitude.getValue();

		double Lt1=otherTeamMemberPosition.getLatitude().getValue();
		double Lt2=this.latitude.getValue();

		double g=Math.abs(Ln2-Ln1);
		double Lm=(Lt2+Lt1)/2;
		double l =Math.abs(Lt2-Lt1);

		if(l!=0)Rv=MathUtil.round(Math.toDegrees(Math.atan(g/l*Math.cos(Math.toRadians(Lm)))),1);

		if(Ln1<=Ln2){
			if(Lt1==Lt2)Rv=90;
			if(Lt1>Lt2)Rv=180-Rv;
		}
		if(Ln1>Ln2){
			if(Lt1>Lt2)Rv+=180;
			if(Lt1==Lt2)Rv=270;
			if(Lt1<Lt2)Rv=360-Rv;
		}
		this.bearingTo = (int)Math.round(Rv);
	}
	
	/**
	 * These overloads store a given value without computing anything; null clears it.
	 */
	public void setDistanceTo(Double distance){
		distanceTo=distance;
	}
	public void setBearingTo(Integer bearing){
		bearingTo=bearing;
	}
	public Double getDistanceTo(){
		return distanceTo;
	}
	public Integer getBearingTo(){
		return bearingTo;
	}

	public String toString(){
		// Prints the raw decimal values, not the degrees-and-minutes form.
		return "Position;"+this.latitude.getValue()+";"+this.longitude.getValue();
	}
	
	public String allToString(){
		return "Named;"+this.name+";"+this.latitude.getValue()+";"+this.longitude.getValue();
	}
}
