package mathieu.perso.trapauto.view;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Recipient field that suggests the phone's contacts as "Name <number>", comma separated, the form
 * the SMS dialogs parse; the number keeps only "+", digits and spaces.
 */
public class ContactsAutoComplete extends MultiAutoCompleteTextView {

	public ContactsAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
		List<String> contacts = new LinkedList<String>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		// query returns null when there is no contacts provider; the list of suggestions then
		// stays empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Dashes, dots and brackets are dropped: "+33 6-12-34-56-78" becomes "+33
				// 612345678".
				contacts.add(cursor.getString(0) + " <" + cursor.getString(1).replaceAll("[^+0-9 ]", "") + ">");
			}
			cursor.close();
		}
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, contacts));
		setTokenizer(new CommaTokenizer());
		// Suggestions appear from the first typed character.
		setThreshold(1);
	}
}
