package com.zentadex.cppbridge;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/** Starts the program as the host does; a test then plays the game's part on the bridge. */
abstract class BridgeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	MainActivity activity;
	cppbridge bridge;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Read after setup, when the static holds the bridge this activity created.
		bridge = cppbridge.bridge;
	}
}
