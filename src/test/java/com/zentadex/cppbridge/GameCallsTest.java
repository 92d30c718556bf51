/*
 * Drives the bridge's static entry points as the game would and checks their effects through
 * Robolectric: started activities, values the game reads back, dialogs shown and files written.
 * The bridge under test is the one MainActivity built on sxyd, and a test moves it to ps by
 * assigning plat directly. Idling the main looper and short sleeps let posted work and timers
 * finish before the assertions.
 */
package com.zentadex.cppbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The game's other calls on the bridge that MainActivity created. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest extends BridgeTest {

	@Test
	public void moreGameGoesToBillingOnSXYDElseOpensTheUrl() {
		cppbridge.moreGame("http://example.com/more");
		// On sxyd, moreGame goes to GameInterface.viewMoreGames, which starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		bridge.plat = cppbridge.platForm.ps;
		cppbridge.moreGame("http://example.com/more");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://example.com/more"), intent.getData());
	}

	@Test
	public void exitGameTellsTheGameAfterConfirmOrAtOnce() {
		// gameOver is cleared first so the test shows that exitGame itself writes "1". On sxyd the
		// exit callback confirms at once, and on ps the same value arrives without any click.
		bridge.setValue("gameOver", "");
		cppbridge.exitGame();
		assertEquals("1", bridge.getValue("gameOver"));

		bridge.setValue("gameOver", "");
		bridge.plat = cppbridge.platForm.ps;
		cppbridge.exitGame();
		assertEquals("1", bridge.getValue("gameOver"));
	}

	@Test
	public void installApkStartsThePackageInstaller() {
		cppbridge.installApk("/sdcard/update.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/update.apk")), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void setUMCallsWhatTheGameSwitchedOn() {
		List<String> calls = new ArrayList<>();
		// Constructing this subclass makes it the bridge that the static setUM reaches, as
		// MainActivity's construction did, and it records the two calls.
		cppbridge um = new cppbridge(activity) {
			@Override
			public void setUMUpdate(String key) {
				calls.add("update " + key);
			}

			@Override
			public void setUMMessage() {
				calls.add("message");
			}
		};
		um.setValue("ol_checkupdateUM", "true");
		um.setValue("ol_appkeyUM", "");
		um.setValue("ol_messageUM", "1");
		cppbridge.setUM();
		um.setValue("ol_appkeyUM", "KEY");
		um.setValue("ol_messageUM", "false");
		cppbridge.setUM();
		um.setValue("ol_checkupdateUM", "");
		cppbridge.setUM();
		// The first call has the switch "true" and an empty key, which gives "update null", and
		// "1" switches messages on. The second has key KEY, which gives "update KEY", and "false"
		// leaves messages off. In the third, the empty switch skips the update.
		assertEquals(Arrays.asList("update null", "message", "update KEY"), calls);
	}

	@Test
	public void payTimerAsksForPointZeroAndInitPayTellsTheMusic() throws Exception {
		bridge.setValue("doMusic", "");
		bridge.setValue("PayRusult", "");
		// A first argument of 100 starts the pay timer, and doMusic becomes "1" at once, matching
		// GameInterface.isMusicEnabled answering true.
		bridge.setAppInfoSXYD(100, new String[] {"001"}, new boolean[] {false}, new boolean[] {false});
		assertEquals("1", bridge.getValue("doMusic"));
		// Polls up to 100 times, 50 ms apart, idling the main looper, until the timer's request
		// for point 0 lands. The 3 is what the bridge reports for doBilling's default code 2.
		for (int n = 0; n < 100 && bridge.getValue("PayRusult").isEmpty(); n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("0,3", bridge.getValue("PayRusult"));
	}

	@Test
	public void payTimerShowsTheExplanationOnce() throws Exception {
		bridge.setPayInfo(new String[] {"info"});
		bridge.setAppInfoSXYD(100, new String[] {"001"}, new boolean[] {false}, new boolean[] {false});
		// The 2.5 s sleep lets the timer fire, and the dialog count pins the explanation to one
		// showing.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void createFileCreatesThenAppends() throws Exception {
		File file = new File(folder.getRoot(), "file.txt");
		// createFile appends rather than overwrites, so two calls leave "ab".
		bridge.createFile(file.getPath(), "a");
		bridge.createFile(file.getPath(), "b");
		assertEquals("ab", new String(Files.readAllBytes(file.toPath())));
	}
}
