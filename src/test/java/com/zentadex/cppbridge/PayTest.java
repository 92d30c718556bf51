/*
 * Covers each path of checkPay: billing through GameInterface on sxyd, a saved point answered from
 * SharedPreferences, an explanation dialog shown first, the SMS relay buy screen on sxzz, and a
 * listener that takes a result in place of the game. PayRusult holds "pointIndex,resultCode", or
 * stays empty while a dialog or screen waits for the player.
 */
package com.zentadex.cppbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import cn.cmgame.billing.api.GameInterface;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** The game's checkPay on the bridge that MainActivity created, and where its result goes. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends BridgeTest {

	/** The game's call; answers what reached the game. */
	private String checkPay(int i) {
		// Clearing first makes an empty answer mean that no result has reached the game yet.
		bridge.setValue("PayRusult", "");
		cppbridge.checkPay(i);
		idle();
		return bridge.getValue("PayRusult");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void billingOnSXYDAnswersByResultCodeAndStoresSavedPoints() {
		SharedPreferences sp = activity.getSharedPreferences("SP", Context.MODE_PRIVATE);
		// doBilling codes map to game codes: the default 2 gives 3, 3 gives 4, and 1 gives 1.
		assertEquals("1,3", checkPay(1)); // unpaid
		GameInterface.setNextResult(3);
		assertEquals("1,4", checkPay(1));
		GameInterface.setNextResult(1);
		assertEquals("1,1", checkPay(1));
		assertFalse(sp.contains("PayInfo1")); // save[1] is false
		GameInterface.setNextResult(1);
		// Point 0 has SAVE set, so a paid result stores PayInfo0 as true in the "SP" preferences.
		assertEquals("0,1", checkPay(0));
		assertTrue(sp.getBoolean("PayInfo0", false));
	}

	@Test
	public void savedPointAnswersHasWithoutBillingKeyedByStage() {
		// Once point 0 is paid and saved, a later check skips billing and answers with the stage
		// set just before: stage 2 gives "0,2" and stage 3 gives "0,3".
		cppbridge.setPayStage(2);
		GameInterface.setNextResult(1);
		assertEquals("0,1", checkPay(0));
		cppbridge.setPayStage(2);
		assertEquals("0,2", checkPay(0)); // billing would have answered unpaid
		cppbridge.setPayStage(3);
		assertEquals("0,3", checkPay(0));
	}

	@Test
	public void explanationDialogComesFirst() {
		// Explanations are indexed by point, and an empty string means none, so only point 1 opens
		// a dialog.
		bridge.setPayInfo(new String[] {"", "一元购买", ""});
		assertEquals("", checkPay(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("一元购买", shadowOf(dialog).getMessage());
		// The negative button reports 4 for point 1, while the positive one bills and gets the
		// default unpaid 3.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("1,4", bridge.getValue("PayRusult"));

		assertEquals("", checkPay(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1,3", bridge.getValue("PayRusult"));

		assertEquals("2,3", checkPay(2)); // no explanation: billed at once
	}

	@Test
	public void smsRelayBuyScreenSendsRecordsAndReportsSuccess() throws Exception {
		File record = new File(folder.getRoot(), "demo.txt");
		// On sxzz, checkPay opens the buy screen, and the record path is moved into the temporary
		// folder.
		bridge.plat = cppbridge.platForm.sxzz;
		bridge.setAppInfoSXZZ(0, "10658", 2, new String[] {"001", "002"}, new String[] {"CODE1", "CODE2"},
				new boolean[] {false, false}, new boolean[] {true, true});
		bridge.BUY_RECORD_PATH = record.getPath();

		assertEquals("", checkPay(1));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), intent.getComponent().getClassName());
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
		// After the confirm click, the loop waits up to 100 × 50 ms for the screen to finish.
		buy.findViewById(R.id.buy_yes).performClick();
		for (int n = 0; n < 100 && !buy.isFinishing(); n++)
			Thread.sleep(50);

		ShadowSmsManager.TextSmsParams sms = shadowOf(buy.smsManager).getLastSentTextMessageParams();
		assertEquals("10658", sms.getDestinationAddress());
		// Point 1's pay code "002" is the SMS text, sent to the number given to setAppInfoSXZZ.
		assertEquals("002", sms.getText());
		// Sixteen hex digits are one DES block, which is what DesUtil gives for a plaintext under
		// 8 bytes.
		assertTrue(new String(Files.readAllBytes(record.toPath())).matches("[0-9a-f]{16}"));

		intent = shadowOf(buy).getNextStartedActivity();
		assertEquals(Buy_succ.class.getName(), intent.getComponent().getClassName());
		Buy_succ success = Robolectric.buildActivity(Buy_succ.class, intent).setup().get();
		success.findViewById(R.id.successBtn).performClick();
		// Only the success screen's button delivers "1,1" to the game, and it also closes that
		// screen.
		assertEquals("1,1", bridge.getValue("PayRusult"));
		assertTrue(success.isFinishing());
	}

	@Test
	public void buyScreenCancelOrBackClosesWithNoSms() {
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
		// Clearing the last sent message lets the final assertNull show that neither cancel nor
		// back sent one.
		shadowOf(buy.smsManager).clearLastSentTextMessageParams();
		buy.findViewById(R.id.buy_no).performClick();
		assertTrue(buy.isFinishing());

		BuyActivity back = Robolectric.buildActivity(BuyActivity.class).setup().get();
		// Back goes straight to onKeyDown, and the screen answers it by finishing.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		assertNull(shadowOf(buy.smsManager).getLastSentTextMessageParams());
	}

	@Test
	public void aListenerTakesOneResultThenTheGameAgain() {
		int[] got = new int[2];
		// The listener takes the next result in place of the game, so PayRusult stays empty while
		// got holds point 1 and kPayFaild. After that, point 2 answers the game again.
		cppbridge.setListener((payId, result) -> {
			got[0] = payId;
			got[1] = result;
		});
		assertEquals("", checkPay(1));
		assertArrayEquals(new int[] {1, cppbridge.Result.kPayFaild}, got);
		assertEquals("2,3", checkPay(2));
	}
}
