// Plain stand-in for the billing SDK's exit: it closes the game's activity.
package com.JiFei;

import android.app.Activity;

public class SDK_Jd {
	public static void jd_exitGame(Activity activity) {
		activity.finish();
	}
}
