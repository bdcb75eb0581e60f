/*
 * Unity-side Android activity whose static helpers, called from Unity, overlay full-screen web
 * pages, route taps inside them and launch share or store intents. Each helper posts its view work
 * to the UI thread of UnityPlayer.currentActivity. The show methods store the page URL and
 * referral link in static fields, replace any earlier web view and attach myCustomViewClient. That
 * client reads the text after the last '=' in a tapped URL to choose one action: exit the game,
 * hide the pages, rate this app or open another app's store page. Outcomes go back to Unity
 * through UnitySendMessage to the AdManager object.
 */
package com.meldelia.webviewhandler;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class WebViewActivity extends UnityPlayerActivity {

	/**
	 * Set by the constructor to the most recently created activity.
	 */
	public static WebViewActivity instance;
	/**
	 * The more-games page, set by showMoreGamesView or LoadDummyMoreGamesView once their runnable
	 * runs on the UI thread; null before that.
	 */
	public static WebView mainWebView;
	public static WebView exitWebView;
	/**
	 * Created by SetToastObj and reused by ShowToastMessage, so SetToastObj must run first or
	 * ShowToastMessage meets a null.
	 */
	public static Toast toastObj;
	private static String viewUrl;
	/**
	 * Shared by both show methods, so the last show call sets the referrer used for store links
	 * tapped in either page.
	 */
	private static String refLink;
	private static String exitRefLink;
	private static String exitUrl;
	
	public static class myCustomViewClient extends WebViewClient 
	{
		/**
		 * Treats the text after the last '=' as a command; for example "page?action=no" gives
		 * "no". A URL with no '=' yields the whole URL, since lastIndexOf gives -1 and -1+1 is 0.
		 * Returning true stops the web view from loading the tapped URL itself.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			System.out.println("clicked ::"+view+"::"+url);
			
			System.out.println(url.substring(url.lastIndexOf("=")+1));
			
			// equalsIgnoreCase lets "YES" or "Yes" match as well.
			if(url.substring(url.lastIndexOf("=")+1).equalsIgnoreCase("yes"))
			{
				System.out.println("yes clicked");
				YesClick();
			}
			else if(url.substring(url.lastIndexOf("=")+1).equalsIgnoreCase("no"))
			{
				hideWebView();
				System.out.println("noClicked");
			}
			else if(url.substring(url.lastIndexOf("=")+1).equalsIgnoreCase("rateit"))
			{
				System.out.println("rateitClicked::"+UnityPlayer.currentActivity.getPackageName());
				try {
					// Tries the market scheme first; if no app handles it, the catch opens the
					// same page over https in a browser.
					UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + UnityPlayer.currentActivity.getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ UnityPlayer.currentActivity.getPackageName())));
				}
			}
			else
			{
				// Any other value is taken as a package id to open in the store, with refLink
				// (the link that the shown page was opened with) as referrer.
				System.out.println("exit loading to market and mg exit clicks");
				try {
						// Same fallback as the rateit case, but for the tapped package id.
						UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + url.substring(url.lastIndexOf("=")+1) + "&referrer=" + refLink)));
				} catch (ActivityNotFoundException anfe) {
					UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ url.substring(url.lastIndexOf("=")+1) + "&referrer=" + refLink)));
				}
			}
			
			return true;
			
		}
	}
	
	public static void SetToastObj()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// Made once with empty text on the UI thread, so every later message reuses this
				// one toast.
				toastObj = Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(), "", Toast.LENGTH_SHORT);
			}
		});
	}
	public static void ShowToastMessage(final String msg)
	{
		System.out.println("---ShowToastMessage");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				toastObj.setText(msg);
				toastObj.show();
			}
		});
	}
	public static void LoadDummyMoreGamesView(final String url)
	{
		System.out.println("LoadDummyMoreGamesView 11111111111");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			
			public void run() 
			{
				LinearLayout layout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
		        layout.setOrientation(LinearLayout.VERTICAL);
		        // The container is added with zero width and height, so the page loads but takes
		        // no screen space. No WebViewClient is set, so taps in it bypass
		        // myCustomViewClient.
		        UnityPlayer.currentActivity.addContentView(layout, new LayoutParams(0, 0));
		        mainWebView = new WebView(UnityPlayer.currentActivity);
		        layout.addView(mainWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		        WebSettings settings = mainWebView.getSettings();
		        settings.setJavaScriptEnabled(true);
		        mainWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		        mainWebView.loadUrl(url);
		        System.out.println("LoadDummyMoreGamesView 222222222");
			}
		});
		
	}
	public static void LoadDummyExitView(final String url)
	{
		System.out.println("LoadDummyExitView 11111111111");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			
			public void run() 
			{
				LinearLayout layout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
		        layout.setOrientation(LinearLayout.VERTICAL);
		        // Same as LoadDummyMoreGamesView but stores the view in exitWebView, where a later
		        // showExitView will remove it.
		        UnityPlayer.currentActivity.addContentView(layout, new LayoutParams(0, 0));
		        exitWebView = new WebView(UnityPlayer.currentActivity);
		        layout.addView(exitWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		        WebSettings settings = exitWebView.getSettings();
		        settings.setJavaScriptEnabled(true);
		        exitWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		        exitWebView.loadUrl(url);
		        System.out.println("LoadDummyExitView 222222222");
			}
		});
		
	}
	/**
	 * Removes the page's parent layout from its own parent, then destroys the web view; a null
	 * page, as on the first show, is skipped.
	 */
	private static void removePage(WebView page) {
		if (page == null)
			return;
		View layout = (View) page.getParent();
		((ViewGroup) layout.getParent()).removeView(layout);
		page.destroy();
	}
	public static void showExitView(final String url, final String link) {
		
		// Set before posting so that the runnable and later taps handled by myCustomViewClient
		// read these values.
		refLink = link;
		viewUrl = url;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The earlier page and its layout are removed and destroyed, not left hidden.
				removePage(exitWebView);
				LinearLayout layout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
		        layout.setOrientation(LinearLayout.VERTICAL);
		        // Unlike the dummy loaders, this container fills the screen, so the page is
		        // visible.
		        UnityPlayer.currentActivity.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		        exitWebView = new WebView(UnityPlayer.currentActivity);
		        layout.addView(exitWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		        WebSettings settings = exitWebView.getSettings();
		        settings.setJavaScriptEnabled(true);
				// Routes taps through the command parsing in shouldOverrideUrlLoading.
				exitWebView.setWebViewClient(new myCustomViewClient());
				exitWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				exitWebView.loadUrl(viewUrl);
			}
		});
	}

	public static void showMoreGamesView(final String url, final String link) {
		refLink = link;
		viewUrl = url;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The earlier page and its layout are removed and destroyed, not left hidden.
				removePage(mainWebView);
				LinearLayout layout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
		        layout.setOrientation(LinearLayout.VERTICAL);
		        UnityPlayer.currentActivity.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		        mainWebView = new WebView(UnityPlayer.currentActivity);
		        layout.addView(mainWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		        WebSettings settings = mainWebView.getSettings();
		        settings.setJavaScriptEnabled(true);
				mainWebView.setWebViewClient(new myCustomViewClient());
				mainWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				mainWebView.loadUrl(viewUrl);
			}
		});

	}

	/**
	 * Views are only set to GONE here; a later show call removes them and adds new ones.
	 */
	public static void AdImgClick(final String Url) {
		// Hides both pages, then passes the URL to the OpenLink method of the Unity object
		// AdManager.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mainWebView != null)
					mainWebView.setVisibility(View.GONE);
				if (exitWebView != null)
					exitWebView.setVisibility(View.GONE);
				UnityPlayer.UnitySendMessage("AdManager", "OpenLink", Url);
			}
		});
	}

	/**
	 * Reached from the "yes" command; hides both pages and asks AdManager to exit with the
	 * argument "true".
	 */
	public static void YesClick() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mainWebView != null)
					mainWebView.setVisibility(View.GONE);
				if (exitWebView != null)
					exitWebView.setVisibility(View.GONE);
				UnityPlayer.UnitySendMessage("AdManager", "ExitApp", "true");
			}
		});
	}

	public static void hideWebView() {
		System.out.println("----hideWebView clicked::"+(mainWebView != null ? String.valueOf(mainWebView.getVisibility()) : "null"));
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mainWebView != null)
					mainWebView.setVisibility(View.GONE);
				if (exitWebView != null)
					exitWebView.setVisibility(View.GONE);
				// Tells Unity the pages are hidden, passing "false" as the argument.
				UnityPlayer.UnitySendMessage("AdManager", "unityhideWebView", "false");
			}
		});
		
		// When called off the UI thread, the runnable is only queued, so this log can still show
		// the visibility from before hiding.
		System.out.println("----- hideWebView-----::"+(mainWebView != null ? String.valueOf(mainWebView.getVisibility()) : "null"));
	}

	public void nonStaticMethod() {
		
		
	}
	
	
	public WebViewActivity() {
		
		// Each new activity overwrites the static reference.
		instance = this;
		System.out.println("WebViewActivity Constructor");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public static void FBShare(final String link)
	{
		System.out.println("-----ShareFBClick");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Best Game");
				sendIntent.putExtra(Intent.EXTRA_TEXT, link);
				// Limits the share to one app package; if that app is absent, the catch swallows
				// the exception and nothing opens.
				sendIntent.setPackage("com.facebook.katana");
				System.out.println("before sharing..FB");
				try {
				// Request code 1, so any result comes back to the current activity's
				// onActivityResult with that code.
				UnityPlayer.currentActivity.startActivityForResult(sendIntent, 1);
				}catch(ActivityNotFoundException e){
					
				}
				
			}
		});
    }
public static void FBShareNew()
{
	
	String urlToShare = "http://links.example/game/fb";
	Intent intent = new Intent(Intent.ACTION_SEND);
	intent.setType("text/plain");
	intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

	// Launch sharer.php in a browser
	String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
	// Opens the sharer page, with urlToShare appended as its u parameter, in whatever app handles
	// the https link.
	intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));

	UnityPlayer.currentActivity.startActivity(intent);
}
	public static void shareIt() {
	    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    String shareBody = "Here is the share content body";
	    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
	    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
	    
	    // The chooser lets the user pick any app that accepts plain-text ACTION_SEND, even when a
	    // default is set.
	    UnityPlayer.currentActivity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
}
