// Stand-in for the Unity engine's UnityPlayerActivity, which a Unity build brings: it only makes
// itself the current activity when created, as the engine's does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
