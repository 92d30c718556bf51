/*
 * Starts MainActivity under Robolectric and checks what its onCreate left behind: the manifest's
 * application class, and a static bridge bound to the activity on platform sxyd, holding the
 * activity's pay codes and save flags.
 */
package com.zentadex.cppbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host starts the application and the main activity, which creates the bridge. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainActivityCreatesTheBridgeOnThePlatformOfOptionPlist() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof CmgameApplication);
		assertEquals(activity, cppbridge.bridge.context);
		// sxyd means setAppInfoSXYD ran, so payCode and save come from MainActivity's tables.
		assertEquals(cppbridge.platForm.sxyd, cppbridge.bridge.getPlat());
		assertArrayEquals(MainActivity.PAY_CODE, cppbridge.bridge.payCode);
		assertArrayEquals(MainActivity.SAVE, cppbridge.bridge.save);
	}
}
