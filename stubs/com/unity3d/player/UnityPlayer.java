// Stand-in for the Unity engine's UnityPlayer, which a Unity build brings: only the members this
// plug-in calls. It shows each message sent to the game's scripts instead of delivering it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String value) {
		System.out.println("UnitySendMessage: " + gameObject + "." + method + "(\"" + value + "\")");
	}
}
