/*
 * Shows a grid of sound buttons, each bound in initialize to a raw audio resource through a Sample
 * stored as the button's tag. A tap plays that sample through the single shared player field,
 * which play replaces and which the completion listener, stop and onDestroy release and clear. A
 * long press stores the sample in mSample and opens a dialog, and the chosen item copies the
 * resource to a file on external storage and registers it as the default ringtone, a contact
 * ringtone, the notification sound or the alarm. The options menu reads the player field to show
 * or hide its stop item, and also offers rating, a store search, an about screen and quit.
 */
package com.calnodor.fsmstones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageSoundboard extends Activity {

	/**
	 * The only playback instance, null when nothing is loaded; play replaces it, and the
	 * completion listener, stop and onDestroy release it and set it back to null.
	 */
	private MediaPlayer player;

	/**
	 * Sample from the last long press, read by the set-as dialog's item listener; showDialog
	 * builds that dialog once and reuses it, so the listener cannot capture a per-call sample.
	 */
	private Sample mSample;

	MediaPlayer.OnCompletionListener listener;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; they must stay distinct.
	 */
	private static final int POPUP_MENU = 1;
	private static final int DLG_RATEME = 2;

	/**
	 * Shared by every sample button; it relies on addSample having set the button's tag to a
	 * Sample, otherwise the cast fails.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Sample sample = (Sample) v.getTag();

			play(sample);
		}
	};

	public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			Sample sample = (Sample) v.getTag();

			setAsRingtone(sample);
			// Returning true consumes the long press, so the tap does not also play the sample.
			return true;
		}
	};

	/**
	 * Frees the finished player and clears the field, so the menu hides stop and the next play
	 * does not stop or release an already released player.
	 */
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
			player = null;
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		AdsView1.createAdWhirl(this);
		AdsView2.createAdWhirl(this);
		AdsView3.createAdWhirl(this);
		AdsView4.createAdWhirl(this);

		// Must run after setContentView, because addSample looks up views in the inflated layout.
		initialize();
	}

	public void prepare(Sample s) {

	}

	public void play(Sample s) {
		Log.v(getClass().getName(), "Playing: " + s.getName() + " ("
				+ s.getResId() + ")");

		// Stops and releases the previous player before the field is overwritten, so only one
		// sample sounds at a time and no native player is left unreleased.
		if (player != null) {
			player.stop();
			player.release();
		}

		// MediaPlayer.create returns null if the resource cannot be prepared; the field then stays
		// null and nothing plays.
		player = MediaPlayer.create(this, s.getResId());

		if (player != null) {
			player.setVolume(1, 1);
			player.setOnCompletionListener(completionListener);
			player.start();
		}
	}

	public void stop() {
		if (player != null) {
			// If stop throws IllegalStateException, the exception is caught and ignored, release
			// and the null assignment are skipped, and the field keeps its reference.
			try {
				player.stop();
				player.release();
				player = null;
			} catch (IllegalStateException ex) {

			}
		}
	}

	/**
	 * Assigns nothing itself; it only records the sample and opens the set-as dialog, whose item
	 * listener calls one of the four set methods below.
	 */
	public void setAsRingtone(Sample sample) {
		mSample = sample;

		showDialog(POPUP_MENU);
	}

	/**
	 * Exports the sample, registers the file as a ringtone and hands the resulting URI to
	 * ChooseContactActivity; returns false only when the export fails, and true even if the insert
	 * returned null.
	 */
	public boolean assignRingtone(final Sample sample) {
		File dest = insertMedia(sample);
		if (dest == null) {
			return false;
		}
		Uri ringUri = Ringtone.insertRingtone(getContentResolver(), dest
				.getAbsolutePath(), sample.getName());

		ChooseContactActivity.startActivity(this, ringUri);

		return true;
	}

	/**
	 * Same export and registration as assignRingtone, but makes the URI the system default
	 * ringtone and shows a toast; for sample "Ringtone 5" the text is "Ringtone 5 " followed by
	 * the string resource. A null URI skips both and still returns true.
	 */
	public boolean setAsDefaultRingtone(final Sample sample) {
		File dest = insertMedia(sample);
		if (dest == null) {
			return false;
		}
		Uri ringUri = Ringtone.insertRingtone(getContentResolver(), dest
				.getAbsolutePath(), sample.getName());

		if (ringUri != null) {
			Log.i(getClass().getCanonicalName(), "Set " + ringUri
					+ " as default ringtone");
			RingtoneManager.setActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_RINGTONE, ringUri);
			String template = getString(R.string.success_default_ringtone);
			String text = sample.getName() + " " + template;
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			// Reads the default ringtone URI back after setting it and logs it for comparison with
			// the one just set.
			Log.i(getClass().getCanonicalName(), RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
		}

		return true;
	}

	/**
	 * Like setAsDefaultRingtone but for the notification sound, and without a toast.
	 */
	public boolean setAsNotification(final Sample sample) {
		File dest = insertMedia(sample);
		if (dest == null) {
			return false;
		}
		Uri notificationUri = Ringtone.insertNotification(getContentResolver(),
				dest.getAbsolutePath(), sample.getName());

		if (notificationUri != null) {
			RingtoneManager.setActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_NOTIFICATION, notificationUri);
		}

		return true;
	}

	/**
	 * Like setAsNotification but for the alarm sound.
	 */
	public boolean setAsAlarm(final Sample sample) {
		File dest = insertMedia(sample);
		if (dest == null) {
			return false;
		}
		Uri alarmUri = Ringtone.insertAlarm(getContentResolver(), dest
				.getAbsolutePath(), sample.getName());

		if (alarmUri != null) {
			RingtoneManager.setActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_ALARM, alarmUri);
		}

		return true;
	}

	/**
	 * Copies the raw resource to the ringtone directory on external storage as the sample name
	 * plus ".ogg"; for "Ringtone 3" that is /sdcard/media/audio/ringtones/Ringtone 3.ogg. Returns
	 * the file, or null if reading or writing fails.
	 */
	private File insertMedia(final Sample sample) {
		File dest = null;
		int resourceId = sample.getResId();

		// Read bytes
		InputStream stream = getBaseContext().getResources()
				.openRawResource(resourceId);

		byte[] buffer = null;
		try {
			// The buffer is sized from available() and filled with a single read call, so the
			// whole resource is held in memory at once.
			buffer = new byte[stream.available()];
			stream.read(buffer);
			stream.close();
		} catch (IOException ex) {
			Log.e(getClass().getCanonicalName(), "Could not read resource", ex);
			// dest is still null here, so callers see the failure.
			return dest;
		}

		String ringtoneDir = "/sdcard/media/audio/ringtones/";
		String ext = ".ogg";
		String ringtonePath = sample.getName() + ext;
		dest = new File(ringtoneDir, ringtonePath);

		File dir = dest.getParentFile();
		// The mkdirs result is not checked; if the directory cannot be made, the FileOutputStream
		// below throws FileNotFoundException, which is handled.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// An existing file is kept as it is, so each later export of the same name skips the write
		// and returns the same path.
		if (!dest.exists()) {
			OutputStream output = null;
			try {
					output = new BufferedOutputStream(new FileOutputStream(dest));
					output.write(buffer);
					output.close();			

			} catch (FileNotFoundException ex) {
				Log.e(getClass().getCanonicalName(), "File " + dest
						+ " does not exist", ex);
				// Null tells the set methods to return false.
				return null;
			} catch (IOException ex) {
				Log.e(getClass().getCanonicalName(),
						"Could not save resource on SD card", ex);
				// The partial file is closed and removed, so a later call does not reuse it.
				try {
					output.close();
				} catch (IOException closeEx) {

				}
				dest.delete();
				return null;
			}

		}

		return dest;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases a player that is still loaded when the activity is destroyed, since the
		// completion listener only runs when playback ends.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.layout.menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Assumes the stop entry is the second item of the inflated menu.
		MenuItem stopItem = menu.getItem(1);

		// The stop item is visible only when a player exists and is playing; after completion or
		// stop the field is null and the item is hidden.
		if (player == null) {
			stopItem.setVisible(false);
			Log.e("create menu", "player is null");

		}
		if (player != null) {
			if (!player.isPlaying()) {
				stopItem.setVisible(false);
				Log.e("create menu", "player is not playing");

			} else {
				stopItem.setVisible(true);

			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled ids return true; any other id falls through and returns false without calling
		// super.
		boolean itemSelected = false;

		switch (item.getItemId()) {

		case R.id.stop:
			stop();
			itemSelected = true;
			break;

		case R.id.rating:

			showDialog(DLG_RATEME);
			itemSelected = true;
			break;

		case R.id.quit:
			finish();
			itemSelected = true;
			break;

		case R.id.apps:
			// If no app handles the market: URI, startActivity throws and the error is only
			// printed.
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://search?q=pub:\"Example Sound Studio\""));
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			itemSelected = true;
			break;

		case R.id.about:

			startActivity(new Intent(this, About.class));
			itemSelected = true;
			break;

		}

		return itemSelected;
	}

	/**
	 * Called by showDialog once per id; an id not matched below yields a null dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case POPUP_MENU:

			dialog = new AlertDialog.Builder(this).setTitle(R.string.set_as)
					.setItems(R.array.SETRINGTONE_POPMENU_LIST,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// which is the index into R.array.SETRINGTONE_POPMENU_LIST, so
									// the order of that array's entries must match cases 0 to 3.
									switch (which) {
									case 0:
										setAsDefaultRingtone(mSample);
										break;

									case 1:
										assignRingtone(mSample);
										break;
									case 2:
										setAsNotification(mSample);
										break;
									case 3:
									    setAsAlarm(mSample);
										break;

									default:
										break;
									}
								}

							}).create();
			break;

		case DLG_RATEME:

			dialog = new AlertDialog.Builder(this)

			.setTitle("If you like me, please rate me five star.")

			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					try {
						// Searches the store for this activity's own package name.
						Uri uri = Uri.parse("market://search?q=pname:"
								+ ImageSoundboard.class.getPackage().getName());
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (Exception e) {

					}
				}
			})

			.setNegativeButton("Later",
					new DialogInterface.OnClickListener() {
						// Later does nothing beyond the dialog closing itself.
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setCancelable(true).create();

			break;
		}

		return dialog;
	}

	/**
	 * viewId must name a FrameLayout holding a sound_button and a buttonTitle child; the Sample
	 * tag carries the title and sound resource to both click listeners.
	 */
	protected void addSample(int viewId, String title, int soundId) {
		FrameLayout layout = findViewById(viewId);

		// set default image
		ImageButton button = layout.findViewById(R.id.sound_button);
		button.setImageResource(R.drawable.button_default);

		// store sound id for easy retrieval in click callback
		Sample sample = new Sample(title, soundId);
		button.setTag(sample);

		// handler for button play sound
		button.setOnClickListener(clickListener);
		// handler for set as ringtone, alamn, notification
		button.setOnLongClickListener(longClickListener);

		// set title
		TextView titleView = layout.findViewById(R.id.buttonTitle);
		titleView.setText(title);
	}

	/**
	 * Same as the other addSample except the button shows imageOnId instead of the default image.
	 */
	protected void addSample(int viewId, String title, int soundId,
			int imageOnId) {
		FrameLayout layout = findViewById(viewId);

		// set default image
		ImageButton button = layout.findViewById(R.id.sound_button);
		button.setImageResource(imageOnId);

		// store sound id for easy retrieval in click callback
		Sample sample = new Sample(title, soundId);
		button.setTag(sample);

		// handler for button play sound
		button.setOnClickListener(clickListener);
		// handler for set as ringtone, alamn, notification
		button.setOnLongClickListener(longClickListener);

		// set title
		TextView titleView = layout.findViewById(R.id.buttonTitle);
		titleView.setText(title);
	}

	/**
	 * Binds 66 buttons, each to its own raw resource. Titles double as export file names in
	 * insertMedia, so two samples with one title would share one file, and the first one written
	 * stays.
	 */
	private void initialize() {
		/*
		 * Add each mediaplayer(sound) into the layout. Prototype:
		 * addSample(int viewId, String title, int soundUrl,[int imageId]) If
		 * there is no imageId, use a default button image.
		 */

		addSample(R.id.sb1_button, "Ringtone 1",
				R.raw.sb1);
		addSample(R.id.sb2_button, "Ringtone 2",
				R.raw.sb2);
		addSample(R.id.sb3_button, "Ringtone 3",
				R.raw.sb3);
		addSample(R.id.sb4_button, "Ringtone 4",
				R.raw.sb4);
		addSample(R.id.sb5_button, "Ringtone 5",
				R.raw.sb5);
		addSample(R.id.sb6_button, "Ringtone 6",
				R.raw.sb6);
		addSample(R.id.sb7_button, "Ringtone 7",
				R.raw.sb7);
		addSample(R.id.sb8_button, "Ringtone 8",
				R.raw.sb8);
		addSample(R.id.sb9_button, "Ringtone 9",
				R.raw.sb9);
		addSample(R.id.sb10_button, "Ringtone 10",
				R.raw.sb10);
		addSample(R.id.sb11_button, "Ringtone 11",
				R.raw.sb11);
		addSample(R.id.sb12_button, "Ringtone 12",
				R.raw.sb12);
		addSample(R.id.sb13_button, "Ringtone 13",
				R.raw.sb13);
		addSample(R.id.sb14_button, "Ringtone 14",
				R.raw.sb14);
		addSample(R.id.sb15_button, "Ringtone 15",
				R.raw.sb15);
		addSample(R.id.sb16_button, "Ringtone 16",
				R.raw.sb16);
		addSample(R.id.sb17_button, "Ringtone 17",
				R.raw.sb17);
		addSample(R.id.sb18_button, "Ringtone 18",
				R.raw.sb18);
		addSample(R.id.sb19_button, "Ringtone 19",
				R.raw.sb19);
		addSample(R.id.sb20_button, "Ringtone 20",
				R.raw.sb20);
		addSample(R.id.sb21_button, "Ringtone 21",
				R.raw.sb21);
		addSample(R.id.sb22_button, "Ringtone 22",
				R.raw.sb22);
		addSample(R.id.sb23_button, "Ringtone 23",
				R.raw.sb23);
		addSample(R.id.sb24_button, "Ringtone 24",
				R.raw.sb24);
		addSample(R.id.sb25_button, "Ringtone 25",
				R.raw.sb25);
		addSample(R.id.sb26_button, "Ringtone 26",
				R.raw.sb26);
		addSample(R.id.sb27_button, "Ringtone 27",
				R.raw.sb27);
		addSample(R.id.sb28_button, "Ringtone 28",
				R.raw.sb28);
		addSample(R.id.sb29_button, "Ringtone 29",
				R.raw.sb29);
		addSample(R.id.sb30_button, "Ringtone 30",
				R.raw.sb30);
		addSample(R.id.sb31_button, "Ringtone 31",
				R.raw.sb31);
		addSample(R.id.sb32_button, "Ringtone 32",
				R.raw.sb32);
		addSample(R.id.sb33_button, "Ringtone 33",
				R.raw.sb33);
		addSample(R.id.sb34_button, "Ringtone 34",
				R.raw.sb34);
		addSample(R.id.sb35_button, "Ringtone 35",
				R.raw.sb35);
		addSample(R.id.sb36_button, "Ringtone 36",
				R.raw.sb36);
		addSample(R.id.sb37_button, "Ringtone 37",
				R.raw.sb37);
		addSample(R.id.sb38_button, "Ringtone 38",
				R.raw.sb38);
		addSample(R.id.sb39_button, "Ringtone 39",
				R.raw.sb39);
		addSample(R.id.sb40_button, "Ringtone 40",
				R.raw.sb40);
		addSample(R.id.sb41_button, "Ringtone 41",
				R.raw.sb41);
		addSample(R.id.sb42_button, "Ringtone 42",
				R.raw.sb42);
		addSample(R.id.sb43_button, "Ringtone 43",
				R.raw.sb43);
		addSample(R.id.sb44_button, "Ringtone 44",
				R.raw.sb44);
		addSample(R.id.sb45_button, "Ringtone 45",
				R.raw.sb45);
		addSample(R.id.sb46_button, "Ringtone 46",
				R.raw.sb46);
		addSample(R.id.sb47_button, "Ringtone 47",
				R.raw.sb47);
		addSample(R.id.sb48_button, "Ringtone 48",
				R.raw.sb48);
		addSample(R.id.sb49_button, "Ringtone 49",
				R.raw.sb49);
		addSample(R.id.sb50_button, "Ringtone 50",
				R.raw.sb50);
		addSample(R.id.sb51_button, "Ringtone 51",
				R.raw.sb51);
		addSample(R.id.sb52_button, "Ringtone 52",
				R.raw.sb52);
		addSample(R.id.sb53_button, "Ringtone 53",
				R.raw.sb53);
		addSample(R.id.sb54_button, "Ringtone 54",
				R.raw.sb54);
		addSample(R.id.sb55_button, "Ringtone 55",
				R.raw.sb55);
		addSample(R.id.sb56_button, "Ringtone 56",
				R.raw.sb56);
		addSample(R.id.sb57_button, "Ringtone 57",
				R.raw.sb57);
		addSample(R.id.sb58_button, "Ringtone 58",
				R.raw.sb58);
		addSample(R.id.sb59_button, "Ringtone 59",
				R.raw.sb59);
		addSample(R.id.sb60_button, "Ringtone 60",
				R.raw.sb60);
		addSample(R.id.sb61_button, "Ringtone 61",
				R.raw.sb61);
		addSample(R.id.sb62_button, "Ringtone 62",
				R.raw.sb62);
		addSample(R.id.sb63_button, "Ringtone 63",
				R.raw.sb63);
		addSample(R.id.sb64_button, "Ringtone 64",
				R.raw.sb64);
		addSample(R.id.sb65_button, "Ringtone 65",
				R.raw.sb65);
		addSample(R.id.sb66_button, "Ringtone 66",
				R.raw.sb66);

	}
}
