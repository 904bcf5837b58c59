// Plain stand-in for the Unity engine's player view: no engine runs, each call is logged under
// the tag "Unity" so that what the game tells the engine can be read.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;

/**
 * A plain View here, where Unity's player is a FrameLayout.
 */
public class UnityPlayer extends View {
	private static final String TAG = "Unity";

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Only logs; in Unity the call reaches the named GameObject's method.
	 */
	public static void UnitySendMessage(String object, String method, String argument) {
		Log.i(TAG, "UnitySendMessage " + object + "." + method + "(" + argument + ")");
	}

	public boolean injectEvent(InputEvent event) {
		Log.i(TAG, "injectEvent " + event);
		return true;
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}

	public void configurationChanged(Configuration configuration) {
		Log.i(TAG, "configurationChanged " + configuration);
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void quit() {
		Log.i(TAG, "quit");
	}
}
