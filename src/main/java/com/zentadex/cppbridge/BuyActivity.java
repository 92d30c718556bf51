/*
 * Confirmation screen for the SMS purchase path, opened by cppbridge.dialog when the platform is
 * sxzz. All purchase data comes from the shared cppbridge.bridge instance and is indexed by its
 * curpay_check, which checkPay sets before this activity starts. Confirming starts a background
 * thread that sends the pay code by SMS, encrypts "0" with a DesUtil keyed by the pay's custom
 * code, and appends the result to the bridge's record file. It then opens Buy_succ, which reports
 * the result, and finishes. Cancelling only finishes.
 */
package com.zentadex.cppbridge;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

public class BuyActivity extends Activity{

	SmsManager smsManager;
	PendingIntent paIntent;
	
	/**
	 * Static, so it is replaced on every confirmation and shared by all instances.
	 */
	public static DesUtil ds;//加密

	private Button buy_yes, buy_no; // 短信确认，取消
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);

		init();
		
		/*短信确认*/
		buy_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending and file writing run off the UI thread; the switch to Buy_succ at the
				// end is also started from this thread.
				new Thread(){
					public void run()
					{
						try {
							
							// The same message is sent sendcount times; a count of zero or less
							// sends nothing.
							for(int k = 0; k < cppbridge.bridge.sendcount; k++){
								smsManager.sendTextMessage(cppbridge.bridge.desNumber, null,
										cppbridge.bridge.payCode[cppbridge.bridge.curpay_check], paIntent, null);
							}	
							
							//初始化DesUtil对象
							ds = new DesUtil(cppbridge.bridge.payCustomCode[cppbridge.bridge.curpay_check]);
							// If encryption throws, this plain "0" is what gets written.
							String des_sendContent = "0";
							try {
								des_sendContent = ds.encrypt(des_sendContent);
							} catch (Exception e) {
								System.out.println("e");
							}	
							//在这个位置创建文件   BUY_RECORD_PATH
							BuyActivity.this.createFile(cppbridge.bridge.BUY_RECORD_PATH, des_sendContent);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Runs even when sending or writing threw, because the catch above only
						// logs.
						Intent intent = new Intent(BuyActivity.this, Buy_succ.class);
						BuyActivity.this.startActivity(intent);
						BuyActivity.this.finish();	
					}
				}.start();
			}
		});

		/*短信取消*/
		buy_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BuyActivity.this.finish();			
			}
		});
	}

	/** 初始化 **/
	public void init() {
		// Used as the sent-intent of every message and broadcasts an empty Intent.
		paIntent = PendingIntent.getBroadcast(this, 0, new Intent(), 0);  //以空Intent为参数的PendingIntent
		smsManager = SmsManager.getDefault();

		buy_yes = findViewById(R.id.buy_yes);
		buy_no = findViewById(R.id.buy_no);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return false;
	}
	
	/**
	 * Appends when the file exists; otherwise creates the fixed SAVE directory rather than the
	 * parent of path, then writes a new file.
	 */
	public void createFile(String path , String content){
		
		File file = new File(path);
		if (file.exists())
		{
			create(path, content, true);
		}
		else
		{
			new File("/mnt/sdcard/SAVE/").mkdirs();
			create(path, content, false);
		}
	}
	
	public void create(String path , String content, Boolean append){
		try {
			FileOutputStream outputStream = new FileOutputStream(path, append);
			outputStream.write(content.getBytes());
			outputStream.close();
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}
	
	}
	
	
}
