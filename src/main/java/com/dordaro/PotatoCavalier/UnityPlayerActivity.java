/*
 * Hosts a Unity player as the activity's only view and forwards lifecycle, focus, configuration
 * and input events to it. It also bridges the game and the payment SDK. setParam pushes a fixed
 * set of display and package settings to the Unity object "GameSystem". It picks them from
 * simType, which onCreate caches, and from ServiceControler flags. Pay turns an item id into a
 * three-digit code and, on the UI thread, either calls SDKControler.pay_LC directly or goes
 * through toPay, which may delay it. PaySuccess and PayFailure return the result to Unity as
 * OnPayFinish 1 or 0.
 */
package com.dordaro.PotatoCavalier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.JiFei.SDKControler;
import com.JiFei.SDK_Jd;
import com.JiFei.ServiceControler;
import com.LCSDK.TelephoneUtils;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UnityPlayerActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;
	/**
	 * Set in onCreate and used by Pay, toPay and exitGame; null until onCreate runs.
	 */
	private Activity mActivity = null;
	/**
	 * Read by toPay as the last purchase time in epoch milliseconds; public and static, and not
	 * written anywhere in this class.
	 */
	public static long prelongTim = 0;
	/**
	 * Static so the static setParam can read it; stays 0 until onCreate stores the provider type.
	 */
	private static int simType = 0;
	/**
	 * When true, Pay reports success to Unity at once and no SDK call is made.
	 */
	private static boolean debug = false;
	public static boolean setlib = true;
	/**
	 * Written by Pay before it posts its UI runnable and read later by that runnable and by
	 * toPay's delayed runnable, so a second Pay call in between replaces the code that gets paid.
	 */
	private String mPayCode ="";
	private boolean longWait = false;
	/**
	 * Keys match getBillingIndex output for ids 1 to 15, e.g. id 4 gives "004"; double-brace
	 * initialisation makes this an anonymous HashMap subclass.
	 */
	public static Map<String, String> goodNames = new HashMap<String, String>(){
		{
			put("001", "60元宝");
			put("002", "320元宝");
			put("003", "550元宝");
			put("004", "复活");
			put("005", "土豆侠的惠赠");
			put("006", "阿逗见面礼");
			put("007", "顺利通关");
			put("008", "豪华通关");
			put("009", "武林宝箱");
			put("010", "武林至尊");
			put("011", "土豆侠");
			put("012", "麒麟筷");
			put("013", "兰花扇");
			put("014", "神器满级");
			put("015", "一键满级");
		}
	};
	
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBX_8888);

		// The Unity player becomes the whole content view and takes focus so key events reach it.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		this.mActivity = this;
		// Read once here, while Pay queries the provider type again on every call.
		simType = TelephoneUtils.getProvidersType(this);
		SDKControler.onCreate(this);
	}

	
	
	public static void setParam(){
		setlib = false;
		SendUnityMsg("setShowPrice", String.valueOf(true));

		Log.e("", "app-simType = " + simType);
		// Provider types 0 and 1 map to operator 1; any other value maps to 2.
		if (simType == 1 || simType == 0) {
			SendUnityMsg("setOperators", String.valueOf(1));
		} else {
			SendUnityMsg("setOperators", String.valueOf(2));
		}

		String about = "游戏名称:土豆侠功夫乐跑\r\n\r\n客服电话:4001234567";
		SendUnityMsg("setAboutString", about);
		SendUnityMsg("setShowMoreGames", String.valueOf(false));
		Log.e("", "app-isGouMai = " + ServiceControler.g1);
		// g1 values 0 and 2 send identical settings; any other value gets full opacity 255, a
		// small gift button and button type 1.
		if (ServiceControler.g1 == 0) {
			// 不购买游戏
			SendUnityMsg("setPriceOpacity", String.valueOf(100));
			SendUnityMsg("SetGiftBtnBig", String.valueOf(true));
			SendUnityMsg("setPriceTextType", String.valueOf(1));
			SendUnityMsg("SetButtonType", String.valueOf(3));
		} else if(ServiceControler.g1 == 2){
			SendUnityMsg("setPriceOpacity", String.valueOf(100));
			SendUnityMsg("SetGiftBtnBig", String.valueOf(true));
			SendUnityMsg("setPriceTextType", String.valueOf(1));
			SendUnityMsg("SetButtonType", String.valueOf(3));
		}else {
			// 购买游戏
			SendUnityMsg("setPriceOpacity", String.valueOf(255));
			SendUnityMsg("SetGiftBtnBig", String.valueOf(false));
			SendUnityMsg("setPriceTextType", String.valueOf(1));

			SendUnityMsg("SetButtonType", String.valueOf(1));
		}
		Log.e("", "apple-isDrop = " + ServiceControler.d1);
		Log.e("", "apple-isDropB = " + ServiceControler.d2);
		// Only SetPackage (3, 2 or 1), setQuitPackage and SetFirstTimePackage differ between
		// branches; the last branch covers d1 != 0 and also d1 == 0 with d2 other than 0 or 1.
		if (ServiceControler.d1 == 0 && ServiceControler.d2 == 0) {
			SendUnityMsg("SetPackage", String.valueOf(3));
			SendUnityMsg("setReward", String.valueOf(false));
			SendUnityMsg("setKey", String.valueOf(false));
			SendUnityMsg("setOpenTwiceLibao", String.valueOf(false));
			SendUnityMsg("setWinGift", "1/2");
			SendUnityMsg("setFailGift", "10006/10004");
			SendUnityMsg("setQuitPackage", String.valueOf(false));
			SendUnityMsg("SetFirstTimePackage", String.valueOf(false));
		} else if (ServiceControler.d1 == 0 && ServiceControler.d2 == 1) {
			SendUnityMsg("SetPackage", String.valueOf(2));
			SendUnityMsg("setReward", String.valueOf(false));
			SendUnityMsg("setKey", String.valueOf(false));
			SendUnityMsg("setOpenTwiceLibao", String.valueOf(false));
			SendUnityMsg("setWinGift", "1/2");
			SendUnityMsg("setFailGift", "10006/10004");
			SendUnityMsg("setQuitPackage", String.valueOf(true));
			SendUnityMsg("SetFirstTimePackage", String.valueOf(true));
		}  else {
			SendUnityMsg("SetPackage", String.valueOf(1));
			SendUnityMsg("setReward", String.valueOf(false));
			SendUnityMsg("setKey", String.valueOf(false));
			SendUnityMsg("setOpenTwiceLibao", String.valueOf(false));
			SendUnityMsg("setWinGift", "1/2");
			SendUnityMsg("setFailGift", "10006/10004");
			SendUnityMsg("setQuitPackage", String.valueOf(true));
			SendUnityMsg("SetFirstTimePackage", String.valueOf(true));
		}
	}
	
	/**
	 * Example: id 7 becomes "007", and the runnable then chooses the payment path by the live
	 * provider type.
	 */
	void Pay(int id) {
		if (debug) {
			SendUnityMsg("OnPayFinish", String.valueOf(1));
		}else{
			mPayCode = getBillingIndex(id);
			Log.e("", "app-paycode="+mPayCode);
			// The work is posted to the UI thread because toPay builds a ProgressDialog and a
			// Handler, which need that thread's looper.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					switch (TelephoneUtils.getProvidersType(mActivity)) {
					case 1: {
						// The longWait flag picks the 20 s window for provider type 1 and 18 s for
						// type 2, and it must be set before toPay reads it.
						longWait = true;
						//特殊情况
						if (ServiceControler.g1 == 1
								&& ServiceControler.h1 != 0
								&& ServiceControler.c1 != 1) {
							SDKControler.pay_LC(mActivity, mPayCode);
						} else {
							Log.e("", "app-移动黑包");
							toPay();
						}
						
						break;
					}
					// Here toPay is used when any one of g1 == 1, h1 == 1 or c1 == 0 holds;
					// otherwise payment starts directly with no wait.
					case 2: {
						longWait = false;
						if (ServiceControler.g1 == 1|| ServiceControler.h1 == 1
								|| ServiceControler.c1 == 0) {
							Log.e("", "app-联通白包");
							toPay();
						} else {
							Log.e("", "app-联通黑包");
							SDKControler.pay_LC(mActivity, mPayCode);
						}
						break;
					}
					// Other provider types pay directly and leave longWait at its previous value.
					default: {
						Log.e("", "app-其它");
						SDKControler.pay_LC(mActivity, mPayCode);
						break;
					}
					}
				}
			});
		}
	}
	
	// 距上次购买不足18s或20s时，先等待再支付
	private void toPay(){
		// Pays at once only when more than the wait window has passed since prelongTim; otherwise
		// a spinner blocks input for the rest of the window. Example: with longWait false and the last
		// purchase 5000 ms ago, payment starts after 13000 ms. This method never updates
		// prelongTim, and while it is 0 the elapsed time is the full epoch value, so payment is
		// immediate.
		long curTime = new Date().getTime();
		long elapsed = curTime - prelongTim;
		// The dialog is built on every call but shown only in the delayed branch.
		final ProgressDialog dialog = new ProgressDialog(mActivity);  
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        dialog.setMessage("请稍后...");  
        dialog.setCanceledOnTouchOutside(false);  
        dialog.setCancelable(false);
        Log.e("", "app-time="+(longWait?20000:18000));
		// The test is strictly greater than, so exactly 18000 ms elapsed takes the delayed path
		// with a delay of 0.
		if (elapsed > (!longWait?18000:20000)) {//时间差大于18s或20s
			Log.e("", "app-大于时间正常购买");
			SDKControler.pay_LC(mActivity, mPayCode);
		} else{
			Log.e("", "app-小于时间");
			mActivity.runOnUiThread(new Runnable() {
					public void run() {
						dialog.show();
						// This Handler binds to the UI looper because it is created inside the
						// runOnUiThread runnable.
						new Handler().postDelayed(new Runnable(){
							public void run() {
								if (dialog !=null||dialog.isShowing()) {
									dialog.dismiss();
								}
								SDKControler.pay_LC(mActivity, mPayCode);
							}}, (longWait?20000:18000) - elapsed);
					}
			});
		}
	}
	
	
	String getBillingIndex(int id) {
		// Ids 10 to 99 get one zero (12 gives "012") and 0 to 9 get two (5 gives "005"); 100 gives
		// "0100".
		return id > 9 ? "0" + id : "00" + id;
	}
	
	// the back key asks whether to quit the game
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean res = false;
		// Back is consumed (returns true), so the activity is not finished by default; the quit
		// dialog decides instead.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					exitGame();
				}			
			});
			
			res = true;
		}
		else
		{
			res =  super.onKeyDown(keyCode, event);
		}
		return res;
	}
	// ask the user to confirm quitting the game
	private void exitGame()
	{	
		// The dialog is not cancelable, so only its two buttons close it; confirming hands off to
		// SDK_Jd.jd_exitGame.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("确定要退出游戏吗?");
		ad.setCancelable(false);
		ad.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SDK_Jd.jd_exitGame(mActivity);
					}
				});
		ad.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		ad.create().show();
	}
	
	void MoreGames(){
	}
	

	public static void SendUnityMsg(String function, String msg) {
		// Every message targets the Unity object "GameSystem": function names the method, and msg
		// is its single string argument, e.g. "true" or "100".
		UnityPlayer.UnitySendMessage("GameSystem", function, msg);
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Multiple-type key events are injected straight into Unity.
	@Override public boolean dispatchKeyEvent (KeyEvent event)
	{
		// Only ACTION_MULTIPLE events go straight to Unity; all others take the normal dispatch
		// path.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyUp (int keyCode, KeyEvent event)			{ return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent (MotionEvent event)				{ return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent (MotionEvent event)		{ return mUnityPlayer.injectEvent(event); }


	@Override protected void onDestroy ()
	{
		
		// Unity is shut down before the analytics agent is told the process is ending, and
		// System.exit(0) then ends the process after super.onDestroy.
		mUnityPlayer.quit();
		// umeng.analysis
		MobclickAgent.onKillProcess(this);
		super.onDestroy();	
		System.exit(0);
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		// umeng.analysis
		MobclickAgent.onPause(this);
		// The activity and analytics are paused first, then the Unity player.
		mUnityPlayer.pause();
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		// umeng.analysis
		MobclickAgent.onResume(this);
		// Mirrors onPause: the activity, then analytics, then the Unity player resume.
		mUnityPlayer.resume();
	}

	// This ensures the layout will be correct.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

    public static void PaySuccess() {
    	// Sends 1, the same value Pay sends in debug mode.
    	SendUnityMsg("OnPayFinish", String.valueOf(1));
    }
    
    public static void PayFailure() {
    	// Sends 0 to OnPayFinish to signal a failed payment.
    	SendUnityMsg("OnPayFinish", String.valueOf(0));
    }
}
