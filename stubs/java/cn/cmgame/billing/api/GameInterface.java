/* Stand-in for the China Mobile game billing SDK, which no registry serves: only what cppbridge calls.
 * It bills nothing: doBilling answers unpaid (code 2, billing failed) unless a test's own call of
 * setNextResult has set another code for the next billing. Exit confirms; the rest shows nothing. */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

public class GameInterface {
	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();
		void onCancelExit();
	}

	private static int nextResult = 2;

	/** For tests: the result code that the next doBilling answers. */
	public static void setNextResult(int resultCode) {
		nextResult = resultCode;
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static void initializeApp(Activity activity) {
	}

	public static void viewMoreGames(Context context) {
	}

	public static void exit(Context context, GameExitCallback callback) {
		callback.onConfirmExit();
	}

	public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		int resultCode = nextResult;
		nextResult = 2;
		callback.onResult(resultCode, billingIndex, null);
	}
}
