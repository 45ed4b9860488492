/*
 * Holds one coordinate as a signed decimal degree value, plus a degrees, minutes and N/S/E/W form
 * for display. setValue is the only method that recomputes that form. Because the hemisphere
 * letter depends on the latitude flag, the flag must be set before the value.
 */
package mathieu.perso.trapauto.model.impl;

import mathieu.perso.trapauto.util.MathUtil;

public class LatLonType{
	private boolean isLatitude;
	private boolean isLongitude;
	private int deg;
	private String NSEW;
	private double min;
	
	private double value;
	
	public LatLonType(){
		
	}
	
	public int getDeg() {
		return deg;
	}
	public void setDeg(int deg) {
		this.deg = deg;
	}
	public double getMin() {
		return min;
	}
	public void setMin(double min) {
		this.min = min;
	}
	public String getNSEW() {
		return NSEW;
	}
	public void setNSEW(String nsew) {
		this.NSEW = nsew;
	}
	public double getValue(){
		return this.value;
	}
	
	public void setValue(double value){
		this.value=value;
		deciToSexi(value);
	}
	
	public boolean isLatitude() {
		return isLatitude;
	}

	/**
	 * The two flags are kept opposite here. Until a setter runs, both are false, and setValue then
	 * picks E or W.
	 */
	public void setLatitude(boolean isLatitude) {
		this.isLatitude = isLatitude;
		this.isLongitude=!isLatitude;
	}
	public void setIsLatitude(){
		this.isLongitude=false;
		this.isLatitude=true;
	}

	public boolean isLongitude() {
		return isLongitude;
	}

	public void setLongitude(boolean isLongitude) {
		this.isLongitude = isLongitude;
		this.isLatitude=!isLongitude;

	}
	public void setIsLongitude(){
		this.isLongitude=true;
		this.isLatitude=false;
	}
	public String toString(){
		return deg+"°"+min+" "+NSEW;
	}

	// Converts a decimal degree value into degrees, minutes and hemisphere letter
	private void deciToSexi(double valueInDouble){
		// Example: latitude -48.5 gives deg 48, since the cast truncates toward zero, then minutes
		// |-0.5 × 60| = 30.0 and letter S.
		deg=(int)(Math.abs(valueInDouble));
		min=MathUtil.round(Math.abs((valueInDouble-(int)valueInDouble) * 60),3);
		if(valueInDouble>=0){
			if(isLatitude) NSEW="N";
			else NSEW="E";
		}else{
			if(isLatitude) NSEW="S";
			else NSEW="W";
		}
	}
}
