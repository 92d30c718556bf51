/*
 * Success screen whose only button reports the current pay id to the bridge as kPaySus and then
 * closes.
 */
package com.zentadex.cppbridge;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

public class Buy_succ extends Activity{
	
	public static DesUtil ds;
	
	private Button btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_success);
		
		init();
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
	public void init()
	{
		btn = findViewById(R.id.successBtn);
		
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// payOver stores the purchase if that id's save flag is set, then delivers the
				// result to the listener or to native code.
				cppbridge.bridge.payOver(cppbridge.bridge.curpay_check, cppbridge.Result.kPaySus);
				Buy_succ.this.finish();
			}
		});
	}

}
