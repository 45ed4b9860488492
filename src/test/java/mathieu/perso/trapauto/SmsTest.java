/*
 * Registers SmsService as the phone's isms binder, a Contacts provider with one contact, and a
 * RecordingSmsManager shadow. It then starts the app on port 47300 before each test. The tests
 * share the course through the menu's share dialog and fire the sent and delivery intents as the
 * radio would, reading the toasts. They also send an invitation from the team list's add row and
 * read the recipient field's suggestions. The recorded lists are static, so start clears them for
 * every test.
 */
package mathieu.perso.trapauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mathieu.perso.trapauto.model.DataType;
import mathieu.perso.trapauto.view.ContactsAutoComplete;
import mathieu.perso.trapauto.view.activity.TrapAutoActivity;

/**
 * The test plays the phone's SMS service (absent on SDK 35 here) and its radio, which reports
 * through the sent intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	private final AppDriver driver = new AppDriver();
	private TrapAutoActivity activity;

	/** Keeps every recipient and sent intent, where Robolectric keeps only the last message (set in robolectric.properties). */
	@Implements(SmsManager.class)
	public static class RecordingSmsManager extends ShadowSmsManager {
		/**
		 * Static so tests read them without the shadow instance; start clears them.
		 */
		static final List<String> recipients = new ArrayList<String>();
		static final List<PendingIntent> sentIntents = new ArrayList<PendingIntent>();

		@Implementation
		@Override
		protected void sendMultipartTextMessage(String destination, String sc, ArrayList<String> parts,
				ArrayList<PendingIntent> sent, ArrayList<PendingIntent> delivered) {
			recipients.add(destination);
			// Only the last part's sent intent is kept, one per recipient, so index i belongs to
			// the i-th recipient.
			sentIntents.add(sent.get(sent.size() - 1));
			// Keeps Robolectric's own record, which sms() reads.
			super.sendMultipartTextMessage(destination, sc, parts, sent, delivered);
		}
	}

	/** The parts of the SMS service that the app reaches. */
	public static class SmsService {
		/**
		 * The delegating proxy calls these by method name.
		 */
		public IBinder asBinder() {
			return new Binder();
		}

		public int getPreferredSmsSubscription() {
			return 1;
		}
	}

	/** The phone's contacts: one, Alice. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the query and returns Alice, whose dashed number the field reduces to "+33
			// 612345678".
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			cursor.addRow(new Object[] { "Alice", "+33 6-12-34-56-78" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void start() {
		RecordingSmsManager.recipients.clear();
		RecordingSmsManager.sentIntents.clear();
		// Registered before the app starts, so its SMS calls find the service.
		ShadowServiceManager.addBinderService("isms", ISms.class,
				ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
		// The contacts must exist before the recipient field queries them.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// A different port from CourseTest's 47100.
		activity = driver.start(47300).get();
	}

	@After
	public void close() {
		driver.close();
	}

	@Test
	public void theCourseGoesToEachRecipientWhoAreShownAgainNextTime() {
		// A banana course gives three marks to send.
		shadowOf(activity).clickMenuItem(R.id.banana);
		driver.settle();
		// Each field is typed 110 ms after the last one, as the form needs.
		driver.type(activity, R.id.startLatDegreeET, "43");
		driver.type(activity, R.id.startLatMinET, "30");
		driver.type(activity, R.id.startLonDegreeET, "5");
		driver.type(activity, R.id.startLonMinET, "0");
		driver.type(activity, R.id.lineLengthET, "370.4");
		driver.type(activity, R.id.windDirET, "0");
		driver.type(activity, R.id.firstBDistET, "1");

		share("Alice <+33 6 12 34 56 78>, 0612345678");

		// Start at 43°30' N 5°0' E. The pin end is 0.2/cos(43.5°) = 0.2757' west, giving 59.724'.
		// The line middle is half that, 59.862', and the first mark is 1' north, at 31.0'.
		String course = "mark n°0\nlatitude 43°30.0 N longitude 5°0.0 E\n"
				+ "mark n°1\nlatitude 43°30.0 N longitude 4°59.724 E\n"
				+ "mark n°2\nlatitude 43°31.0 N longitude 4°59.862 E\n";
		// The name is dropped and the number kept from inside the angle brackets; the second
		// recipient keeps the space after the comma.
		assertEquals(List.of("+33 6 12 34 56 78", " 0612345678"), RecordingSmsManager.recipients);
		// sms() holds only the last recipient's message.
		assertEquals(course, String.join("", sms().getParts()));
		shadowOf(activity).clickMenuItem(R.id.share);
		driver.settle();
		// The reopened dialog shows the last recipients typed.
		assertEquals("Alice <+33 6 12 34 56 78>, 0612345678", text(dialog("share"), R.id.numero));
	}

	@Test
	public void theRadioReportIsShownForEachRecipient() throws PendingIntent.CanceledException {
		share("0612345678, 0698765432");

		// The first recipient's sent intent reports success: one toast so far.
		RecordingSmsManager.sentIntents.get(0).send(activity, Activity.RESULT_OK, null);
		driver.settle();
		assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		// The second recipient's intent reports no service.
		RecordingSmsManager.sentIntents.get(1).send(activity, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		driver.settle();
		assertEquals("No service", ShadowToast.getTextOfLatestToast());
		// The delivery report of the last message.
		sms().getDeliveryIntents().get(0).send(activity, Activity.RESULT_OK, null);
		driver.settle();
		assertEquals("SMS delivered", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anInvitationBySmsCarriesMyAddress() {
		ListView team = (ListView) activity.findViewById(android.R.id.list);
		// Row 1 is the add row; tapping it opens the addteammember dialog.
		team.performItemClick(null, 1, 0);
		driver.settle();
		assertEquals(DataType.ADD, activity.getClientJabberFragment().adapter.getItem(1).getType());
		((TextView) dialog("addteammember").getView().findViewById(R.id.phoneNumber)).setText("0612345678");
		// Validating the dialog sends the invitation SMS.
		dialog("addteammember").getView().findViewById(R.id.validateemailaddress).performClick();
		driver.settle();

		assertEquals("0612345678", sms().getDestinationAddress());
		// The whole text is my peer address.
		assertEquals(activity.getMyIdDesc().getMyAddress(), String.join("", sms().getParts()));
	}

	@Test
	public void aNumberTooShortSendsNothing() {
		// Three digits are refused: no message is sent and the dialog stays open.
		share("123");

		assertNull(sms());
		assertTrue(dialog("share").isVisible());
	}

	@Test
	public void theRecipientFieldOffersContactsAsNameAndNumber() {
		shadowOf(activity).clickMenuItem(R.id.share);
		driver.settle();
		ContactsAutoComplete field = (ContactsAutoComplete) dialog("share").getView().findViewById(R.id.numero);

		// Dashes are removed and spaces kept.
		assertEquals("Alice <+33 612345678>", field.getAdapter().getItem(0));
	}

	/** Opens the share dialog from the menu, types the recipients and sends. */
	private void share(String recipients) {
		// Each step settles, so the dialog exists before its views are read.
		shadowOf(activity).clickMenuItem(R.id.share);
		driver.settle();
		((TextView) dialog("share").getView().findViewById(R.id.numero)).setText(recipients);
		dialog("share").getView().findViewById(R.id.envoyer).performClick();
		driver.settle();
	}

	private DialogFragment dialog(String tag) {
		// Dialogs are found by their tags, "share" and "addteammember".
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static String text(DialogFragment dialog, int id) {
		return ((TextView) dialog.getView().findViewById(id)).getText().toString();
	}

	private static ShadowSmsManager.TextMultipartParams sms() {
		// Robolectric's last multipart message, or null when none was sent.
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}
}
