/*
 * Callback for a single pay result: the pay id and a cppbridge.Result code.
 */
package com.zentadex.cppbridge;

public interface SMSListener
{
	public void smsResult(int payId, int result);
}
