/*
 * Runs the game once as its host would, and supplies launch(), which the unit tests reuse to start
 * the activity. The calls must follow launch: setParam and Pay need a live activity, and the quit
 * dialog exists only after the back key.
 */
package com.dordaro.PotatoCavalier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: does the host's part. Sets the SIM operator, opens the game from the
 * launcher intent, sends setParam() and Pay(id) as the game's scripts do, then quits on the back key.
 * mvn -q test -Dtest=Play -Dsim=46001 -Dids=3,12
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class Play {
	static UnityPlayerActivity launch(String simOperator) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The operator is set before the activity is built, so anything that reads it during setup
		// sees it.
		shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher entry decides which class is built, and the cast on the next line throws
		// unless it is UnityPlayerActivity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (UnityPlayerActivity) Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		UnityPlayerActivity game = launch(System.getProperty("sim", "46001"));
		UnityPlayerActivity.setParam();
		// The default "3,12" gives Pay(3) then Pay(12); spaces around the ids are trimmed.
		for (String id : System.getProperty("ids", "3,12").split(",")) {
			game.Pay(Integer.parseInt(id.trim()));
		}
		// Twenty seconds of looper time let purchases that were put off answer before quitting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("finishing: " + game.isFinishing());
	}
}
