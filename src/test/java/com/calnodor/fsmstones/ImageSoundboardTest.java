/*
 * Drives the soundboard activity under Robolectric through its buttons, its long-press dialog and
 * its options menu. Results are checked through Robolectric's shadows: the media player kept in
 * the activity's private player field, started intents, toasts, and the insert and update
 * statements recorded by the content resolver. setUp builds a fresh activity from the package's
 * launcher intent before each test. Tests that copy ringtone files to the card delete them in
 * finally blocks, so each later test starts from an empty folder.
 */
package com.calnodor.fsmstones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageSoundboardTest {

	private Intent launch;

	private ImageSoundboard activity;

	@Before
	public void setUp() {
		// Every sound lasts 500 ms for the player stand-in.
		ShadowMediaPlayer.setMediaInfoProvider(
				ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.calnodor.fsmstones");
		// setup() runs the create, start and resume steps, so the board's views exist before any
		// test looks them up.
		activity = Robolectric.buildActivity(ImageSoundboard.class, launch)
				.setup().get();
	}

	@Test
	public void launcherOpensTheBoardWithSixtySixSamples() {
		assertEquals(ImageSoundboard.class.getName(), launch.getComponent()
				.getClassName());
		// Slots are numbered 1 to 66 and found by resource name. For example, i = 3 gives the view
		// id sb3_button and the raw resource sb3, and the sample must be titled "Ringtone 3".
		for (int i = 1; i <= 66; i++) {
			View slot = activity.findViewById(resource("sb" + i + "_button", "id"));
			TextView title = slot.findViewById(R.id.buttonTitle);
			// The sample is read from the tag of the inner sound_button, the same view that the
			// click helpers below press.
			Sample sample = (Sample) slot.findViewById(R.id.sound_button).getTag();
			assertEquals("Ringtone " + i, title.getText().toString());
			assertEquals("Ringtone " + i, sample.getName());
			assertEquals(resource("sb" + i, "raw"), sample.getResId());
		}
	}

	@Test
	public void tapPlaysOneSampleAtATimeAndFreesItWhenItEnds() {
		button(1).performClick();
		MediaPlayer first = player();
		assertEquals(R.raw.sb1, shadowOf(first).getSourceResId());
		assertTrue(first.isPlaying());

		// A second tap must move the first player to END, meaning it was released, before the
		// second one plays.
		button(2).performClick();
		MediaPlayer second = player();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(R.raw.sb2, shadowOf(second).getSourceResId());
		assertTrue(second.isPlaying());

		// playToTheEnd advances the main looper by 600 ms, past the 500 ms length set in setUp, so
		// the completion callback runs and clears the player field.
		playToTheEnd();
		assertNull(player());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());

		// A sound that the player can't open gives no player and no crash.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> null);
		button(1).performClick();
		assertNull(player());
	}

	@Test
	public void stopShowsOnlyWhileASoundPlaysAndStopsIt() {
		// RoboMenu lets the real options menu be created and prepared without a window.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// onPrepareOptionsMenu is called again after each change, so the stop item's visibility is
		// checked against the current playing state.
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.stop).isVisible());

		button(1).performClick();
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.stop).isVisible());
		MediaPlayer playing = player();
		// Returning true means the activity handled the stop item itself.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.stop)));
		assertNull(player());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());

		// A sound that plays out on its own must also hide stop again.
		button(1).performClick();
		playToTheEnd();
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.stop).isVisible());
	}

	@Test
	public void rateOpensTheMarketForThisAppAndLaterOnlyCloses() {
		select(R.id.rating);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle() runs the callbacks that the dialog click posted before the test checks isShowing
		// and started activities.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		select(R.id.rating);
		// The positive click goes to the dialog reference kept from the first selection and must
		// open a market search for this package.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertMarketOpened("market://search?q=pname:com.calnodor.fsmstones");
	}

	@Test
	public void moreAppsOpensTheMarketForThePublisher() {
		select(R.id.apps);
		// The expected search uses the publisher form of the query, not the package form that the
		// rating test uses.
		assertMarketOpened("market://search?q=pub:\"Example Sound Studio\"");
	}

	@Test
	public void aboutOpensTheAboutScreen() {
		select(R.id.about);
		// Building About from the intent that was actually started shows that the intent targets
		// About. Exactly one view may show about_text.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity about = Robolectric.buildActivity(About.class, intent).setup()
				.get();
		ArrayList<View> found = new ArrayList<>();
		about.getWindow().getDecorView().findViewsWithText(found,
				about.getString(R.string.about_text), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}

	@Test
	public void quitClosesTheBoard() {
		select(R.id.quit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setAsCopiesTheSampleAndMakesItTheDefaultSound() throws Exception {
		// The expected copy for sample 3 is the card's ringtones folder plus the title and ".ogg".
		File file = new File("/sdcard/media/audio/ringtones/Ringtone 3.ogg");
		String[] kinds = { MediaStore.Audio.Media.IS_RINGTONE,
				MediaStore.Audio.Media.IS_NOTIFICATION,
				MediaStore.Audio.Media.IS_ALARM };
		// Dialog rows 0, 2 and 3 are ringtone, notification and alarm. Row 1, the contact
		// ringtone, has its own test below.
		int[] rows = { 0, 2, 3 };
		int[] types = { RingtoneManager.TYPE_RINGTONE,
				RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		try {
			for (int i = 0; i < kinds.length; i++) {
				longPressAndChoose(3, rows[i]);
				ShadowContentResolver.InsertStatement insert = lastInsert();
				ContentValues values = insert.getContentValues();
				assertEquals(file.getPath(), values.getAsString(MediaStore.MediaColumns.DATA));
				assertEquals("Ringtone 3", values.getAsString(MediaStore.MediaColumns.TITLE));
				assertTrue(values.getAsBoolean(kinds[i]));
				Uri set = RingtoneManager.getActualDefaultRingtoneUri(activity,
						types[i]);
				// The default sound must be a row under the inserted URI, so a check like "<insert
				// uri>/12" passes for any appended row id.
				assertTrue(set.toString().startsWith(insert.getUri() + "/"));
				// Only the first choice checks the toast, which is the title, a space, then
				// success_default_ringtone.
				if (i == 0) {
					assertEquals("Ringtone 3 "
							+ activity.getString(R.string.success_default_ringtone),
							ShadowToast.getTextOfLatestToast());
				}
			}
			// The copy must match the raw resource byte for byte. It is checked once after the
			// loop because all three choices use the same path.
			assertArrayEquals(activity.getResources().openRawResource(R.raw.sb3)
					.readAllBytes(), Files.readAllBytes(file.toPath()));
		} finally {
			file.delete();
		}
	}

	@Test
	public void setAsChangesNothingWhenTheCopyFails() throws Exception {
		// A file where the ringtones folder belongs makes the copy to the card fail.
		File dir = new File("/sdcard/media/audio/ringtones");
		// Any earlier empty folder is removed first so createNewFile can put a plain file at that
		// path. The assert fails if the path is still taken.
		dir.delete();
		dir.getParentFile().mkdirs();
		assertTrue(dir.createNewFile());
		try {
			// All four rows, including the contact row, must then insert nothing into the media
			// store and start no chooser.
			for (int row = 0; row < 4; row++) {
				longPressAndChoose(5, row);
			}
			assertTrue(shadowOf(activity.getContentResolver())
					.getInsertStatements().isEmpty());
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			dir.delete();
		}
	}

	@Test
	public void contactRingtoneGoesToThePickedContactOnly() {
		File file = new File("/sdcard/media/audio/ringtones/Ringtone 4.ogg");
		try {
			// Row 1 inserts a ringtone row and starts the chooser with that row's URI as its data.
			longPressAndChoose(4, 1);
			assertTrue(lastInsert().getContentValues().getAsBoolean(
					MediaStore.Audio.Media.IS_RINGTONE));
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			Uri ringUri = chooser.getData();
			assertTrue(ringUri.toString().startsWith(lastInsert().getUri() + "/"));

			// Cancelling the picker must still finish the chooser but send no contact update.
			ChooseContactActivity backedOut = pickContact(chooser,
					Activity.RESULT_CANCELED, null);
			assertTrue(backedOut.isFinishing());
			assertTrue(shadowOf(backedOut.getContentResolver())
					.getUpdateStatements().isEmpty());

			// Contact id 7 only gives the update a known target. The single update must hit
			// exactly that URI and store the ringtone URI as text.
			Uri contact = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, 7);
			ChooseContactActivity picked = pickContact(chooser,
					Activity.RESULT_OK, new Intent().setData(contact));
			assertTrue(picked.isFinishing());
			List<ShadowContentResolver.UpdateStatement> updates = shadowOf(
					picked.getContentResolver()).getUpdateStatements();
			assertEquals(1, updates.size());
			assertEquals(contact, updates.get(0).getUri());
			assertEquals(ringUri.toString(), updates.get(0).getContentValues()
					.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
		} finally {
			file.delete();
		}
	}

	/** Starts the chooser, checks that it opens the contact picker and answers the picker. */
	private ChooseContactActivity pickContact(Intent chooser, int result,
			Intent data) {
		// setup() runs onCreate, which starts the picker. receiveResult then passes the answer to
		// onActivityResult as the system would. A new chooser is built on each call.
		ChooseContactActivity choose = Robolectric.buildActivity(
				ChooseContactActivity.class, chooser).setup().get();
		Intent pick = shadowOf(choose).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		shadowOf(choose).receiveResult(pick, result, data);
		return choose;
	}

	private void longPressAndChoose(int sample, int row) {
		// The long press must report that it was handled. The row index chooses an item in the
		// list dialog that it opens.
		assertTrue(button(sample).performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowContentResolver.InsertStatement lastInsert() {
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(
				activity.getContentResolver()).getInsertStatements();
		// The newest insert is the last one. This fails with an index error if nothing was
		// inserted.
		return inserts.get(inserts.size() - 1);
	}

	private void assertMarketOpened(String uri) {
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(uri, market.getDataString());
	}

	private void select(int itemId) {
		// A RoboMenuItem carries only the id, so this tests the activity's dispatch on the id
		// without a real menu.
		activity.onOptionsItemSelected(new RoboMenuItem(itemId));
		// idle() lets dialogs and activity starts that were posted to the main looper take effect
		// before the test checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void playToTheEnd() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private View button(int sample) {
		return activity.findViewById(resource("sb" + sample + "_button", "id"))
				.findViewById(R.id.sound_button);
	}

	private MediaPlayer player() {
		// The private player field is read by reflection. Null means nothing is playing.
		return ReflectionHelpers.getField(activity, "player");
	}

	private int resource(String name, String type) {
		// getIdentifier returns 0 for an unknown name, so a wrong slot number fails at the lookup
		// or the assert.
		return activity.getResources().getIdentifier(name, type,
				activity.getPackageName());
	}
}
