/*
 * Models a numbered buoy with latitude and longitude in decimal degrees, and lays out further
 * buoys by dead reckoning. nextBuoy moves from this mark along a heading and a distance. It
 * computes latitude first and feeds it to the longitude step, then stores on the new mark its
 * rounded bearing and distance from a given reference mark.
 */
package mathieu.perso.trapauto.model.impl;

import mathieu.perso.trapauto.model.DataLocalized;
import mathieu.perso.trapauto.model.Mark;
import mathieu.perso.trapauto.util.MathUtil;

public class MarkImpl implements Mark {
	private String name;
	private LatLonType latitude;
	private LatLonType longitude;
	private int markNumber;
	private int bearingToFirst;
	private double distanceToFirst;

	public MarkImpl(int markNumber){
		latitude=new LatLonType();
		latitude.setIsLatitude();
		longitude=new LatLonType();
		longitude.setIsLongitude();
		this.markNumber=markNumber;
	}

	
	@Override
	public LatLonType getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(LatLonType latitude) {
		this.latitude.setIsLatitude();
		this.latitude = latitude;
	}

	@Override
	public LatLonType getLongitude() {
		return longitude;
	}

	@Override
	public void setLongitude(LatLonType longitude) {
		this.longitude.setIsLongitude();
		this.longitude = longitude;
	}

	private LatLonType nextLat(float angle, float dist){
		LatLonType arriveLatitude=new LatLonType();

		arriveLatitude.setIsLatitude();
		// Distance over 100 times 10/6 is distance over 60, read as nautical miles turned into
		// degrees. Heading 0 and distance 60 add exactly one degree of latitude.
		arriveLatitude.setValue((latitude.getValue()+(dist/100)*Math.cos(Math.toRadians(angle))*10/6));

		return arriveLatitude;
	}
	
	/**
	 * Along a rhumb line the change in longitude is tan(heading) times the change in acosh(1/cos
	 * lat). That acosh term is never negative, so when the start is south of the equator the two
	 * terms are swapped to keep the sign right.
	 */
	private LatLonType nextLon(float angle, float dist, LatLonType arriveLatitude){
		LatLonType arriveLongitude=new LatLonType();
		arriveLongitude.setIsLongitude();
		// North by the value, zero included, as a mark whose value was never set has no letter.
		if(this.latitude.getValue()>=0){
			// With no change in latitude this formula would multiply tan(90) by zero, so the else
			// branch divides the east-west run by cos(lat). Heading 90 and dist 60 at the equator
			// add exactly one degree.
			if(latitude.getValue()!=arriveLatitude.getValue()) arriveLongitude.setValue(this.longitude.getValue()+(Math.toDegrees(Math.tan(Math.toRadians(angle)))*(MathUtil.acosh(1/Math.cos(Math.toRadians(arriveLatitude.getValue())))-MathUtil.acosh(1/Math.cos(Math.toRadians(latitude.getValue()))))));
			else arriveLongitude.setValue(this.longitude.getValue()+((dist/100)*Math.sin(Math.toRadians(angle))/Math.cos(Math.toRadians(latitude.getValue()))*10/6));
		}else{
			if(latitude.getValue()!=arriveLatitude.getValue()) arriveLongitude.setValue(this.longitude.getValue()+(Math.toDegrees(Math.tan(Math.toRadians(angle)))*(MathUtil.acosh(1/Math.cos(Math.toRadians(latitude.getValue())))-MathUtil.acosh(1/Math.cos(Math.toRadians(arriveLatitude.getValue()))))));
			else arriveLongitude.setValue(this.longitude.getValue()+((dist/100)*Math.sin(Math.toRadians(angle))/Math.cos(Math.toRadians(latitude.getValue()))*10/6));
		}
		return arriveLongitude;
	}
	
	public Mark nextBuoy(Mark startBuoy, float angle, float dist){
		// The new mark is numbered one past this mark, not past startBuoy. Longitude must be
		// computed after latitude because it needs the arrival latitude.
		MarkImpl nextBuoyPosition=new MarkImpl(markNumber+1);

		nextBuoyPosition.setLatitude(nextLat(angle, dist));
		nextBuoyPosition.setLongitude(nextLon(angle, dist, nextBuoyPosition.getLatitude()));
		nextBuoyPosition.setBearingToFirst(startBuoy);
		nextBuoyPosition.setDistanceToFirst(startBuoy);
		return nextBuoyPosition;
	}

	@Override
	public int getBearingToFirst() {
		return bearingToFirst;
	}

	@Override
	public void setBearingToFirst(Mark firstBuoy) {
		this.bearingToFirst = route(firstBuoy, this);
	}

	@Override
	public double getDistanceToFirst() {
		return distanceToFirst;
	}

	@Override
	public void setDistanceToFirst(Mark firstBuoy) {
		double Ln1=firstBuoy.getLongitude().getValue();
		double Ln2=longitude.getValue();
		
		double Lt1=firstBuoy.getLatitude().getValue();
		double Lt2=latitude.getValue();
		
		// The central angle from the spherical law of cosines, times the constant. Two equator
		// points one degree apart give acos(cos 1°) ≈ 0.017453, which becomes about 59.99.
		this.distanceToFirst = MathUtil.round(3437.3650107991357*Math.acos(Math.cos(Math.toRadians(Lt1))*Math.cos(Math.toRadians(Lt2))*Math.cos(Math.toRadians(Ln2-Ln1))+Math.sin(Math.toRadians(Lt1))*Math.sin(Math.toRadians(Lt2))),2);
	}
	
	private int route(DataLocalized firstBuoy, MarkImpl secondBuoy){
		double Rv=0;
		double Ln1=firstBuoy.getLongitude().getValue();
		double Ln2=secondBuoy.getLongitude().getValue();

		double Lt1=firstBuoy.getLatitude().getValue();
		double Lt2=secondBuoy.getLatitude().getValue();

		double g=Math.abs(Ln2-Ln1);
		double Lm=(Lt2+Lt1)/2;
		double l =Math.abs(Lt2-Lt1);

		// Rv is the acute angle off the meridian, and the checks below turn it into a 0-360
		// heading from firstBuoy to secondBuoy. From (0,0) to (1,1), atan(cos 0.5°) ≈ 45.0 gives
		// 45, and to (-1,1) it gives 135. Equal latitudes become 90 or 270, and identical points
		// give 90.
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
		return (int)Math.round(Rv);
	}

	@Override
	public int getNumber() {
		return markNumber;
	}
	public String getName(){
		return this.name;
	}
}
