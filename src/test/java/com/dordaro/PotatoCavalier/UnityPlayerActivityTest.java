package com.dordaro.PotatoCavalier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.JiFei.SDKControler;
import com.JiFei.ServiceControler;

import java.security.Permission;
import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
	@Before
	public void reset() {
		// These statics outlive a test, so each test starts with all switches at 0, no last
		// purchase and unpaid billing.
		ServiceControler.g1 = ServiceControler.d1 = ServiceControler.d2 = ServiceControler.h1 = ServiceControler.c1 = 0;
		UnityPlayerActivity.prelongTim = 0;
		SDKControler.paid = false;
	}

	/** What the engine has been told, a line each, from the UnityPlayer stand-in's log. */
	private static String engine() {
		return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
	}

	/**
	 * The switches go in before launch and the log is cleared after it, so only setParam's
	 * messages are returned.
	 */
	private static String settings(String sim, int g1, int d1, int d2) throws Exception {
		ServiceControler.g1 = g1;
		ServiceControler.d1 = d1;
		ServiceControler.d2 = d2;
		Play.launch(sim);
		ShadowLog.clear();
		UnityPlayerActivity.setParam();
		return engine();
	}

	/** Buys item 3 the given milliseconds after the last purchase; true when it is paid at once. */
	private static boolean paysAtOnce(String sim, int g1, int h1, int c1, long sinceLast) throws Exception {
		// Launched with no operator and given the SIM only afterwards, so only Pay sees the
		// provider under test.
		UnityPlayerActivity game = Play.launch("");
		ShadowLog.clear();
		shadowOf(game.getSystemService(TelephonyManager.class)).setSimOperator(sim);
		ServiceControler.g1 = g1;
		ServiceControler.h1 = h1;
		ServiceControler.c1 = c1;
		// Stands for a purchase made sinceLast ms ago; 5000 means the last one was 5 s back.
		UnityPlayerActivity.prelongTim = System.currentTimeMillis() - sinceLast;
		game.Pay(3);
		return engine().contains("OnPayFinish(0)");
	}

	@Test
	public void launchShowsTheEngineWithFocusAndSetsUpBilling() throws Exception {
		UnityPlayerActivity game = Play.launch("46000");
		assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertSame(game.mUnityPlayer, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(game.mUnityPlayer.isFocused());
		// Billing setup has already run by the end of launch, as the first billing log line.
		assertEquals("billing set up", ShadowLog.getLogsForTag("SDKControler").get(0).msg);
	}

	@Test
	public void setParamSendsTheShopSettings() throws Exception {
		String sent = settings("46000", 0, 0, 0);
		assertTrue(sent.startsWith("UnitySendMessage GameSystem.setShowPrice(true)\nUnitySendMessage GameSystem.setOperators(1)"));
		assertTrue(sent.contains("GameSystem.setShowMoreGames(false)\nUnitySendMessage GameSystem.setPriceOpacity(100)"));
		assertTrue(sent.endsWith("GameSystem.SetFirstTimePackage(false)"));
	}

	@Test
	public void operatorFollowsTheSimProvider() throws Exception {
		// An empty operator gives provider 0 and 46000 gives 1, both sent as 1; 46001 gives 2 and
		// 46003 gives 3, both sent as 2.
		assertTrue(settings("", 0, 0, 0).contains("setOperators(1)"));
		assertTrue(settings("46001", 0, 0, 0).contains("setOperators(2)"));
		assertTrue(settings("46003", 0, 0, 0).contains("setOperators(2)"));
	}

	@Test
	public void priceStyleFollowsG1() throws Exception {
		// A g1 of 2 sends the same as 0, so only 1 changes the price style.
		assertEquals(settings("46000", 0, 0, 0), settings("46000", 2, 0, 0));
		assertTrue(settings("46000", 1, 0, 0).contains("setPriceOpacity(255)\nUnitySendMessage GameSystem.SetGiftBtnBig(false)\n"
				+ "UnitySendMessage GameSystem.setPriceTextType(1)\nUnitySendMessage GameSystem.SetButtonType(1)"));
	}

	@Test
	public void packageFollowsD1AndD2() throws Exception {
		// Neither switch gives package 3; d2 alone gives 2 and d1 alone gives 1, and each also
		// turns on the quit and first-time packages.
		assertTrue(settings("46000", 0, 0, 0).contains("SetPackage(3)"));
		String quitAndFirstTime = "setQuitPackage(true)\nUnitySendMessage GameSystem.SetFirstTimePackage(true)";
		String twoPackage = settings("46000", 0, 0, 1);
		assertTrue(twoPackage.contains("SetPackage(2)") && twoPackage.contains(quitAndFirstTime));
		String onePackage = settings("46000", 0, 1, 0);
		assertTrue(onePackage.contains("SetPackage(1)") && onePackage.contains(quitAndFirstTime));
	}

	@Test
	public void payPadsTheCodeForBillingAndItsAnswerReachesTheEngine() throws Exception {
		UnityPlayerActivity game = Play.launch("46003");
		game.Pay(12);
		// Entry 1, because entry 0 is the setup line; item 12 arrives as the three-digit code 012
		// with its name.
		assertEquals("pay_LC 012 麒麟筷", ShadowLog.getLogsForTag("SDKControler").get(1).msg);
		assertTrue(engine().endsWith("GameSystem.OnPayFinish(0)"));
		SDKControler.paid = true;
		game.Pay(7); // billing pays only a named code, 007
		assertTrue(engine().endsWith("GameSystem.OnPayFinish(1)"));
	}

	@Test
	public void chinaMobilePaysAtOnceOnlyForG1WithH1AndNotC1ElseWaits20Seconds() throws Exception {
		// Only g1=1, h1=1, c1=0 answers at once; setting c1 or clearing h1 puts the answer off
		// even 19 s after the last purchase.
		assertTrue(paysAtOnce("46000", 1, 1, 0, 5000));
		assertFalse(paysAtOnce("46000", 1, 1, 1, 19000));
		assertFalse(paysAtOnce("46000", 1, 0, 0, 19000));
	}

	@Test
	public void chinaUnicomWaitsForG1OrH1OrNoC1ElsePaysAtOnce() throws Exception {
		// Either g1 or h1 puts the answer off; with both at 0 and c1 set, it answers at once.
		assertFalse(paysAtOnce("46001", 1, 0, 1, 5000));
		assertFalse(paysAtOnce("46001", 0, 1, 1, 5000));
		assertTrue(paysAtOnce("46001", 0, 0, 1, 5000));
		// A c1 of 0 puts the answer off at 5 s but not at 18.5 s since the last purchase.
		assertTrue(paysAtOnce("46001", 0, 0, 0, 18500));
	}

	@Test
	public void otherProvidersPayAtOnce() throws Exception {
		assertTrue(paysAtOnce("46003", 0, 0, 0, 5000));
	}

	@Test
	public void secondPurchaseWaitsOutTheWindowBehindASpinner() throws Exception {
		// With the last purchase 5 s back, the answer comes between 12.8 and 13.1 s of looper time
		// later, and not before.
		assertFalse(paysAtOnce("46001", 0, 0, 0, 5000));
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// Not cancelable, so back cannot dismiss it while the answer is pending.
		assertFalse(shadowOf(spinner).isCancelable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12800));
		assertFalse(engine().contains("OnPayFinish"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(engine().contains("OnPayFinish(0)"));
		assertFalse(spinner.isShowing());
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		UnityPlayerActivity game = Play.launch("46000");
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button must leave the game running; the second round checks that the
		// positive one finishes it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing() || game.isFinishing());
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void inputFocusAndConfigurationReachTheEngine() throws Exception {
		UnityPlayerActivity game = Play.launch("46000");
		ShadowLog.clear();
		long now = SystemClock.uptimeMillis();
		// Key up, multiple, touch and hover events are all handed on and reported as handled.
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertTrue(game.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
		assertTrue(game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		assertTrue(game.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0)));
		game.onWindowFocusChanged(false);
		game.onConfigurationChanged(new Configuration());
		String sent = engine();
		assertTrue(sent.contains("ACTION_UP") && sent.contains("ACTION_MULTIPLE") && sent.contains("ACTION_DOWN")
				&& sent.contains("ACTION_HOVER_MOVE") && sent.contains("windowFocusChanged false") && sent.contains("configurationChanged"));
		ShadowLog.clear();
		// A key down is not passed to the engine at all.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals("", engine());
	}

	@Test
	public void lifecycleReachesTheEngineAndDestroyExits() throws Exception {
		UnityPlayerActivity game = Play.launch("46000");
		ShadowLog.clear();
		Instrumentation android = new Instrumentation();
		android.callActivityOnPause(game);
		android.callActivityOnResume(game);
		// Turns System.exit into an exception so the test JVM survives; checkPermission is emptied
		// so the manager can be removed again in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission permission) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			android.callActivityOnDestroy(game);
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Quit is logged before the exit call throws, so it ends the list.
		assertEquals("pause\nresume\nquit", engine());
	}
}
