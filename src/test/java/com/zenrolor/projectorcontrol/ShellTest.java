/*
 * Drives the start screen as a user would. It checks the four content entries and the screens they
 * start. It then uses the projector dialog to type an address, pick the found projector by its
 * listed name, answer password prompts and disconnect, reading the result from the action bar
 * subtitle and from toasts. Dialogs are reached through Robolectric's latest-dialog record, and
 * their buttons are pressed with the main looper idled afterwards, so listeners have run before
 * the next check. Each test builds its own activity into the shared field that status and
 * openProjectors read.
 */
package com.zenrolor.projectorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	private ContentsSelectActivity activity;

	@After
	public void tearDown() {
		ProjectorHost.disconnect();
	}

	// dialog buttons run their listeners through the main looper
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String status() {
		return activity.getActionBar().getSubtitle().toString();
	}

	private AlertDialog openProjectors() {
		shadowOf(activity).clickMenuItem(R.id.menu_projector);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// waits for a new password prompt after the given dialog
	private void awaitPasswordPrompt(AlertDialog before) {
		// Passing null accepts any password prompt; passing the previous prompt demands a newer
		// dialog, so a re-asked password is not mistaken for the one already answered.
		assertTrue(ProjectorHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& "Projector password".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000));
	}

	// types into the latest dialog's text field and presses one of its buttons
	private void answer(String text, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		editText(dialog.getWindow().getDecorView()).setText(text);
		press(dialog, button);
	}

	/**
	 * Depth-first search of the view tree for the first EditText, or null if there is none.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void searchAddress(String ip) {
		// The neutral button of the projector list opens the address prompt, whose positive button
		// then starts the search.
		press(openProjectors(), DialogInterface.BUTTON_NEUTRAL);
		answer(ip, DialogInterface.BUTTON_POSITIVE);
	}

	// waits until the projector list shows the name, then picks it
	private void pick(String name) {
		AlertDialog dialog = openProjectors();
		ListAdapter list = dialog.getListView().getAdapter();
		assertTrue(ProjectorHost.idleUntil(() -> indexOf(list, name) >= 0, 10000));
		shadowOf(dialog).clickOnItem(indexOf(list, name));
	}

	private static int indexOf(ListAdapter list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			// Entries read as the name plus the search state, for example "Hall (Available)".
			if (list.getItem(i).equals(name + " (Available)")) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void startListsContentsAndOpensTheirScreens() {
		activity = Robolectric.buildActivity(ContentsSelectActivity.class).setup().get();
		assertEquals("Not connected", status());
		ListView list = (ListView) activity.findViewById(R.id.listViewContentsList);
		String[] names = { "Local file", "Album", "Camera", "Internet" };
		Class<?>[] screens = { Files2Activity.class, AlbumSelectActivity.class, CameraActivity.class, WeblistActivity.class };
		int[] icons = { R.drawable.contentsfileicon, R.drawable.contentsimageicon, R.drawable.contentscameraicon, R.drawable.contentswebicon };
		// -1 marks the screens expected to start without a request code, that is by plain
		// startActivity, as Robolectric records them.
		int[] requestCodes = { 10, -1, -1, 11 };
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View item = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) item.findViewById(R.id.textViewContentsName)).getText().toString());
			ImageView icon = (ImageView) item.findViewById(R.id.imageViewContentsIcon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			// Each click's started intent is taken off the queue at once, so the next iteration
			// sees only its own.
			list.performItemClick(item, i, i);
			IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			assertEquals(requestCodes[i], started.requestCode);
		}
	}

	@Test
	public void typedAddressFindsProjectorPickConnectsLossIsShown() throws Exception {
		activity = Robolectric.buildActivity(ContentsSelectActivity.class).setup().get();
		try (StandInProjector projector = StandInProjector.start("127.0.0.5", "Hall", null)) {
			// malformed and own addresses are refused
			for (String wrong : new String[] { "127.0.0.300", "127.0.0", "127.0.0.1" }) {
				// Reset so that the toast checked comes from this attempt alone.
				ShadowToast.reset();
				searchAddress(wrong);
				assertEquals("Invalid IP address", ShadowToast.getTextOfLatestToast());
			}
			searchAddress("127.0.0.5");
			pick("Hall");
			// Once connected, the subtitle names the projector.
			assertTrue(ProjectorHost.idleUntil(() -> status().equals("Connected: Hall"), 10000));

			projector.raise("lost");
			assertTrue(ProjectorHost.idleUntil(() -> status().equals("Not connected"), 10000));
			assertTrue(ShadowToast.showedToast("The projector was lost"));
		}
	}

	@Test
	public void passwordPromptConnectsCancelIsToldDisconnect() throws Exception {
		activity = Robolectric.buildActivity(ContentsSelectActivity.class).setup().get();
		try (StandInProjector projector = StandInProjector.start("127.0.0.6", "Secret", "1234")) {
			searchAddress("127.0.0.6");
			pick("Secret");
			awaitPasswordPrompt(null);
			answer("", DialogInterface.BUTTON_NEGATIVE);
			assertEquals("Connection cancelled", ShadowToast.getTextOfLatestToast());
			assertFalse(ProjectorController.getInstance().isConnected());

			// a wrong password is asked again
			pick("Secret");
			awaitPasswordPrompt(null);
			// Kept so that the next wait can tell the re-asked prompt from this one.
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			answer("0000", DialogInterface.BUTTON_POSITIVE);
			awaitPasswordPrompt(prompt);
			assertFalse(ProjectorController.getInstance().isConnected());
			answer("1234", DialogInterface.BUTTON_POSITIVE);
			assertTrue(ProjectorHost.idleUntil(() -> status().equals("Connected: Secret"), 10000));

			// The negative button of the projector list disconnects at once; the subtitle is
			// checked without waiting.
			press(openProjectors(), DialogInterface.BUTTON_NEGATIVE);
			assertEquals("Not connected", status());
			assertFalse(ProjectorController.getInstance().isConnected());
		}
	}
}
