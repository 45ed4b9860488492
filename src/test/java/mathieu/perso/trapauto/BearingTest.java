package mathieu.perso.trapauto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import mathieu.perso.trapauto.model.DataType;
import mathieu.perso.trapauto.model.impl.LatLonType;
import mathieu.perso.trapauto.model.impl.TeamPosition;

/**
 * The bearing shown for a team member, from me at 43° N 5° E: atan(0.1/0.1 * cos(mean latitude))
 * is 36° in the first quadrant, folded into the others.
 */
public class BearingTest {

	@Test
	public void bearingsFoldIntoTheFourQuadrants() {
		// atan(cos 43.05°) ≈ 36.2°, shown as 36.
		assertEquals(36, bearingTo(43.1, 5.1));
		// The other quadrants mirror it: 180 − 36, 180 + 36, 360 − 36.
		assertEquals(144, bearingTo(42.9, 5.1));
		assertEquals(216, bearingTo(42.9, 4.9));
		assertEquals(324, bearingTo(43.1, 4.9));
		// Same latitude and due west gives exactly 270.
		assertEquals(270, bearingTo(43, 4.9));
	}

	private static int bearingTo(double latitude, double longitude) {
		TeamPosition member = position(latitude, longitude);
		// The bearing is measured from the position passed in, here me at 43° N 5° E.
		member.setBearingTo(position(43, 5));
		return member.getBearingTo();
	}

	private static TeamPosition position(double latitude, double longitude) {
		LatLonType lat = new LatLonType();
		lat.setIsLatitude();
		lat.setValue(latitude);
		LatLonType lon = new LatLonType();
		lon.setIsLongitude();
		lon.setValue(longitude);
		return new TeamPosition("", "", "", lat, lon, DataType.TEAMMEMBER);
	}
}
