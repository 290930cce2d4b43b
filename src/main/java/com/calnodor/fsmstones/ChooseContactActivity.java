package com.calnodor.fsmstones;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

/**
 * Lets the user pick one contact in the system's contact picker and sets the ringtone URI that
 * started this activity as that contact's ringtone.
 */
public class ChooseContactActivity extends Activity {

	/**
	 * The request code tells the picker's answer apart in onActivityResult.
	 */
	private static final int PICK_CONTACT = 1;

	/** Starts the chooser for the given ringtone URI. */
	public static void startActivity(Activity activity, Uri ringUri) {
		Intent intent = new Intent(activity, ChooseContactActivity.class);
		// The ringtone URI travels as the intent data and is read back with getIntent() after the
		// pick.
		intent.setData(ringUri);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The picker opens at once; this activity sets no layout of its own.
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Backing out of the picker changes nothing.
		if (requestCode == PICK_CONTACT && resultCode == RESULT_OK
				&& data != null) {
			Uri contactUri = data.getData();
			ContentValues values = new ContentValues();
			// Stored as a string; a null intent data here would throw on toString.
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, getIntent()
					.getData().toString());
			getContentResolver().update(contactUri, values, null, null);
		}

		// Finishes in every case, so a cancelled pick also closes the chooser.
		finish();
	}
}
