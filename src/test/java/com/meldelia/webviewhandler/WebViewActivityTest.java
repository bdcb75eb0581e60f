/*
 * Checks WebViewActivity's static entry points under Robolectric, reading what the game would
 * receive from standard output. Each test launches a fresh activity after clearing the two static
 * pages and redirecting System.out into a buffer, so the messages UnityPlayer prints can be
 * searched afterwards. Helpers tap links through a page's WebViewClient, inspect which page is
 * loaded and how big its container is, and read back the activities the code started. withoutApps
 * narrows what can be started so the fallback paths can be exercised.
 */
package com.meldelia.webviewhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/**
	 * Kept so restoreOut can put the real stream back; otherwise later tests and the runner's own
	 * output would go into a buffer nobody reads.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private WebViewActivity activity;

	@Before
	public void launch() {
		// The page fields are static and outlive any one activity, so a page built by an earlier
		// test would otherwise be seen by this test's assertions.
		WebViewActivity.mainWebView = null;
		WebViewActivity.exitWebView = null;
		// Redirected before launch, with autoflush on, so messages printed while the activity is
		// being created are captured too.
		System.setOut(new PrintStream(printed, true));
		activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
	}

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	private boolean unityGot(String method, String value) {
		// UnityPlayer prints each message as UnitySendMessage: object.method("value"), so this
		// matches only messages sent to the AdManager object, such as AdManager.ExitApp("true").
		return printed.toString().contains("AdManager." + method + "(\"" + value + "\")");
	}

	private Intent started() {
		// Each call takes one intent off the queue; the next call returns the one started after
		// it, or null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void tap(WebView page, String url) {
		// A true result means the client handled the URL itself instead of letting the WebView
		// load it, which every link rule tested here is expected to do.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
	}

	private static void assertHidden() {
		assertEquals(View.GONE, WebViewActivity.exitWebView.getVisibility());
		assertEquals(View.GONE, WebViewActivity.mainWebView.getVisibility());
	}

	private static void assertLoaded(WebView page, String url, int size, boolean linkRules) {
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// The size is read from the page's parent container: MATCH_PARENT for a shown page, 0 for
		// one preloaded out of sight.
		assertEquals(size, ((View) page.getParent()).getLayoutParams().width);
		assertEquals(size, ((View) page.getParent()).getLayoutParams().height);
		// Only pages shown by showExitView or showMoreGamesView are expected to have
		// myCustomViewClient; preloaded pages have some other client, so taps on them follow none
		// of these rules.
		assertEquals(linkRules, shadowOf(page).getWebViewClient() instanceof WebViewActivity.myCustomViewClient);
	}

	private void showBoth() {
		WebViewActivity.showExitView("https://games.example/exit.html", "ref-exit");
		// The more games page is shown second, so its reference is the one later store links
		// carry, even for taps on the exit page.
		WebViewActivity.showMoreGamesView("https://games.example/more.html", "ref-more");
	}

	private void withoutApps() {
		// With this on, starting an activity that no registered activity resolves fails, as it
		// would on a device without the needed app.
		shadowOf(activity.getApplication()).checkActivities(true);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		// Only https VIEW intents now resolve, so market: links and shares aimed at a package have
		// no handler, while web pages still open.
		web.addDataScheme("https");
		ComponentName browser = new ComponentName("browser.example", "browser.example.Browse");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
	}

	@Test
	public void launchMakesTheActivityCurrent() {
		assertSame(activity, WebViewActivity.instance);
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	public void showExitViewFillsTheScreenWithLinkRules() {
		WebViewActivity.showExitView("https://games.example/exit.html", "ref");
		assertLoaded(WebViewActivity.exitWebView, "https://games.example/exit.html", LayoutParams.MATCH_PARENT, true);
	}

	@Test
	public void showMoreGamesViewFillsTheScreenWithLinkRules() {
		WebViewActivity.showMoreGamesView("https://games.example/more.html", "ref");
		assertLoaded(WebViewActivity.mainWebView, "https://games.example/more.html", LayoutParams.MATCH_PARENT, true);
	}

	@Test
	public void loadDummyExitViewPreloadsOffScreenWithoutLinkRules() {
		WebViewActivity.LoadDummyExitView("https://games.example/exit.html");
		assertLoaded(WebViewActivity.exitWebView, "https://games.example/exit.html", 0, false);
	}

	@Test
	public void loadDummyMoreGamesViewPreloadsOffScreenWithoutLinkRules() {
		WebViewActivity.LoadDummyMoreGamesView("https://games.example/more.html");
		assertLoaded(WebViewActivity.mainWebView, "https://games.example/more.html", 0, false);
	}

	@Test
	public void yesTapInAnyCaseExitsTheApp() {
		showBoth();
		tap(WebViewActivity.exitWebView, "https://games.example/exit?answer=YES");
		assertHidden();
		assertTrue(unityGot("ExitApp", "true"));
	}

	@Test
	public void noTapHidesThePages() {
		showBoth();
		// The answer is matched without regard to case: "YES" exits, while "no" here and "No"
		// below both hide the pages.
		tap(WebViewActivity.mainWebView, "https://games.example/exit?answer=no");
		assertHidden();
		assertTrue(unityGot("unityhideWebView", "false"));
	}

	@Test
	public void rateItTapOpensThisGameInTheStore() {
		showBoth();
		tap(WebViewActivity.exitWebView, "https://games.example/rate?do=rateit");
		assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());
	}

	@Test
	public void otherTapOpensThatGameWithTheShownPagesLink() {
		WebViewActivity.showExitView("https://games.example/exit.html", "ref-exit");
		tap(WebViewActivity.exitWebView, "https://games.example/go?id=com.other.game");
		Intent store = started();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.other.game&referrer=ref-exit", store.getDataString());
		WebViewActivity.showMoreGamesView("https://games.example/more.html", "ref-more");
		tap(WebViewActivity.mainWebView, "https://games.example/go?id=com.other.game");
		assertEquals("market://details?id=com.other.game&referrer=ref-more", started().getDataString());
	}

	@Test
	public void actionIsTheTextAfterTheLastEqualsSignOrTheWholeUrl() {
		showBoth();
		// The action is the text after the last '=', here com.other.game, so the earlier
		// answer=yes is ignored and the store opens; the referrer is ref-more because that page
		// was shown last.
		tap(WebViewActivity.exitWebView, "https://games.example/go?answer=yes&id=com.other.game");
		assertEquals("market://details?id=com.other.game&referrer=ref-more", started().getDataString());
		tap(WebViewActivity.exitWebView, "https://games.example/no");
		// With no '=' the whole URL is the action; it is neither yes nor no, so it is treated as
		// an app id and no message reaches the game.
		assertEquals("market://details?id=https://games.example/no&referrer=ref-more", started().getDataString());
		assertFalse(printed.toString().contains("AdManager."));
		tap(WebViewActivity.exitWebView, "No");
		assertTrue(unityGot("unityhideWebView", "false"));
	}

	@Test
	public void withoutAStoreAppTheWebStorePageOpens() {
		withoutApps();
		showBoth();
		tap(WebViewActivity.exitWebView, "https://games.example/rate?do=rateit");
		// The market intent cannot start, so the https store page for the same id is started in
		// its place.
		assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
				started().getDataString());
		tap(WebViewActivity.exitWebView, "https://games.example/go?id=com.other.game");
		assertEquals("https://play.google.com/store/apps/details?id=com.other.game&referrer=ref-more",
				started().getDataString());
	}

	@Test
	public void adImgClickHidesThePagesAndOpensTheLink() {
		showBoth();
		WebViewActivity.AdImgClick("https://games.example/ad");
		assertHidden();
		assertTrue(unityGot("OpenLink", "https://games.example/ad"));
	}

	@Test
	public void directYesClickAndHideWebViewCalls() {
		showBoth();
		WebViewActivity.YesClick();
		assertHidden();
		assertTrue(unityGot("ExitApp", "true"));
		showBoth();
		WebViewActivity.hideWebView();
		assertHidden();
		assertTrue(unityGot("unityhideWebView", "false"));
	}

	@Test
	public void toastShowsTheLatestMessageOnOneToast() {
		WebViewActivity.SetToastObj();
		WebViewActivity.ShowToastMessage("first");
		Toast toast = ShadowToast.getLatestToast();
		WebViewActivity.ShowToastMessage("second");
		// The same Toast object is reused and only its text replaced, so a new message shows at
		// once instead of queueing behind the old one.
		assertSame(toast, ShadowToast.getLatestToast());
		assertEquals("second", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fbShareSendsTheLinkToTheFacebookApp() {
		WebViewActivity.FBShare("https://games.example/share");
		Intent share = started();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.facebook.katana", share.getPackage());
		assertEquals("Best Game", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://games.example/share", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fbShareWithoutTheFacebookAppDoesNothing() {
		withoutApps();
		WebViewActivity.FBShare("https://games.example/share");
		// The share fails for lack of the target package, and nothing else is started in its
		// place.
		assertNull(started());
	}

	@Test
	public void fbShareNewOpensTheSharerPage() {
		WebViewActivity.FBShareNew();
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://links.example/game/fb", view.getDataString());
	}

	@Test
	public void shareItOpensTheChooserForTheText() {
		WebViewActivity.shareIt();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The text to share travels inside the chooser as its EXTRA_INTENT extra.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Here is the share content body", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
