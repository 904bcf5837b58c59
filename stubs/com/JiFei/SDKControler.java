// Plain stand-in for the SMS billing SDK: no SMS is sent and every payment answers unpaid.
package com.JiFei;

import android.app.Activity;
import android.util.Log;

import com.dordaro.PotatoCavalier.UnityPlayerActivity;

public class SDKControler {
	private static final String TAG = "SDKControler";
	/** Set by test code alone; nothing in the game or the stand-ins sets it. */
	public static boolean paid = false;

	public static void onCreate(Activity activity) {
		Log.i(TAG, "billing set up");
	}

	public static void pay_LC(Activity activity, String payCode) {
		String name = UnityPlayerActivity.goodNames.get(payCode);
		Log.i(TAG, "pay_LC " + payCode + " " + name);
		if (name != null) {
			UnityPlayerActivity.prelongTim = System.currentTimeMillis();
		}
		if (paid && name != null) {
			UnityPlayerActivity.PaySuccess();
		} else {
			UnityPlayerActivity.PayFailure();
		}
	}
}
