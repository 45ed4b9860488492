/*
 * Rounds a double to a set number of decimal places and computes the inverse hyperbolic cosine.
 */
package mathieu.perso.trapauto.util;

public class MathUtil {
	public static double round(double what, int howmuch) {
		return (Math.round(what * Math.pow(10,howmuch)) / Math.pow(10,howmuch));
	}
	
	public static double acosh(double z) {
		return Math.log (Math.sqrt( z*z - 1 ) + z);
	}
}
