package com.meldelia.webviewhandler;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the Unity side's part. Robolectric creates WebViewActivity as Android would,
 * then each line of the calls file (-Dcalls=FILE) is made as a Unity script makes it: a static
 * method's name, then its string arguments split at spaces, the last one taking the rest of the
 * line. "tap URL" hands a tap on a link to the last shown page's WebViewClient, as the WebView
 * would. After each call it prints what the user would see.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsExample {

	@Test
	public void run() throws Exception {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		System.out.println("launched: instance is it " + (WebViewActivity.instance == activity)
				+ ", UnityPlayer.currentActivity is it " + (UnityPlayer.currentActivity == activity));
		WebView shown = null;
		int toasts = 0;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
			String[] call = line.trim().split("\\s+", 2);
			if (call[0].isEmpty() || call[0].startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			String rest = call.length > 1 ? call[1] : "";
			if (call[0].equals("tap")) {
				if (shown == null)
					System.out.println("  no page is shown");
				else
					shadowOf(shown).getWebViewClient().shouldOverrideUrlLoading(shown, rest);
			} else {
				Method method = staticMethod(call[0]);
				int count = method.getParameterCount();
				method.invoke(null, (Object[]) (count == 0 ? new String[0] : rest.split("\\s+", count)));
				if (call[0].equals("showExitView"))
					shown = WebViewActivity.exitWebView;
				else if (call[0].equals("showMoreGamesView"))
					shown = WebViewActivity.mainWebView;
			}
			printPage("exit", WebViewActivity.exitWebView);
			printPage("more games", WebViewActivity.mainWebView);
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;)
				System.out.println("  started: " + describe(started));
		}
	}

	private static Method staticMethod(String name) {
		for (Method method : WebViewActivity.class.getMethods())
			if (method.getName().equals(name) && java.lang.reflect.Modifier.isStatic(method.getModifiers()))
				return method;
		throw new IllegalArgumentException("WebViewActivity has no static method " + name);
	}

	private static void printPage(String name, WebView page) {
		if (page == null)
			return;
		String state = page.getVisibility() != View.VISIBLE ? "hidden"
				: ((View) page.getParent()).getLayoutParams().width == 0 ? "loaded off screen, 0 by 0" : "shown";
		System.out.println("  " + name + " page: " + shadowOf(page).getLastLoadedUrl() + " (" + state + ")");
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(intent.getAction());
		if (intent.getData() != null)
			text.append(' ').append(intent.getData());
		if (intent.getPackage() != null)
			text.append(" package ").append(intent.getPackage());
		Bundle extras = intent.getExtras();
		if (extras != null)
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				text.append(", ").append(key).append('=')
						.append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
			}
		return text.toString();
	}
}
