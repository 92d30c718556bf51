/*
 * Loads the native game library, then on creation builds the bridge and gives it the billing
 * points for its platform: SMS relay settings on sxzz, and the plain codes otherwise.
 */
package com.zentadex.cppbridge;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity {

	// 计费点
	static final String[] PAY_CODE = {"001", "002", "003"};
	/**
	 * Index i of each table describes billing point i, so the tables must keep the same length.
	 */
	static final String[] PAY_CUSTOM_CODE = {"ZT001", "ZT002", "ZT003"};
	static final boolean[] SAVE = {true, false, false};
	static final boolean[] REPEAT = {false, true, true};
	// 短信中转
	static final String DES_NUMBER = "1065800000";
	static final int SEND_COUNT = 2;

	static {
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cppbridge bridge = new cppbridge(this);
		if (bridge.getPlat() == cppbridge.platForm.sxzz)
			bridge.setAppInfoSXZZ(0, DES_NUMBER, SEND_COUNT, PAY_CODE, PAY_CUSTOM_CODE, SAVE, REPEAT);
		else
			bridge.setAppInfoSXYD(0, PAY_CODE, SAVE, REPEAT);
	}
}
