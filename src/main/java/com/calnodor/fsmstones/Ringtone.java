package com.calnodor.fsmstones;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Adds a sound file to the media store's audio table as a ringtone, a notification sound or an
 * alarm.
 */
public class Ringtone {

	public static Uri insertRingtone(ContentResolver resolver, String path,
			String title) {
		return insert(resolver, path, title, MediaStore.Audio.Media.IS_RINGTONE);
	}

	public static Uri insertNotification(ContentResolver resolver,
			String path, String title) {
		return insert(resolver, path, title,
				MediaStore.Audio.Media.IS_NOTIFICATION);
	}

	public static Uri insertAlarm(ContentResolver resolver, String path,
			String title) {
		return insert(resolver, path, title, MediaStore.Audio.Media.IS_ALARM);
	}

	/**
	 * Inserts one audio row with the given kind flag set and returns its URI, or null when the
	 * media store gives none.
	 */
	private static Uri insert(ContentResolver resolver, String path,
			String title, String kind) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, title);
		// The MIME type is fixed whatever the file at path holds.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
		// Only the given kind column is set; the other two are left out rather than set to false.
		values.put(kind, true);

		return resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				values);
	}
}
