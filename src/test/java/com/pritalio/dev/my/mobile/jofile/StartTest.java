/*
 * Runs the app's launcher path under Robolectric. It resolves the package's launch intent, checks
 * that it targets IntroActivity, and confirms that the intro finishes after starting
 * WebviewActivity, whose intent carries the URL to open. The first test also opens that WebView;
 * the second checks which URL each redirect extra yields.
 */
package com.pritalio.dev.my.mobile.jofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.gpaad.util.GpaI;
import com.pritalio.dev.my.mobile.jofile.browser.WebviewActivity;
import com.pritalio.dev.my.mobile.jofile.library.AppBizManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its host does: the application, then the package's launch intent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	private static final String START_URL = "https://m.player-site.example/";

	/**
	 * Returns the intent IntroActivity started. A null redirectUrl leaves the extra off entirely,
	 * which is different from passing an empty string.
	 */
	private Intent launch(String redirectUrl)
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (redirectUrl != null)
		{
			launch.putExtra(AppBizManager.KEY_REDIRECT_URL, redirectUrl);
		}
		Activity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
		assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(intro.isFinishing());
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void launcherOpensStartUrlInWebView()
	{
		// App startup must already have passed the application context and the display name to
		// GpaI.Ginit before any activity runs.
		assertEquals(RuntimeEnvironment.getApplication(), GpaI.context);
		assertEquals("파일조", GpaI.appName);

		Activity web = Robolectric.buildActivity(WebviewActivity.class, launch(null)).setup().get();
		WebView webView = web.findViewById(R.id.yesWebview);
		assertEquals(START_URL, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void redirectUrlOpensInsteadAndEmptyFallsBack()
	{
		assertEquals("https://m.player-site.example/notice", launch("https://m.player-site.example/notice").getStringExtra(WebviewActivity.KEY_URL));
		// An empty redirect falls back to START_URL, so an empty value is treated like a missing
		// one.
		assertEquals(START_URL, launch("").getStringExtra(WebviewActivity.KEY_URL));
	}
}
