/*
 * Drives WebviewActivity through its WebViewClient, WebChromeClient, JavaScript bridge, download
 * listener and toolbar buttons, and asserts what each callback loads, starts or shows. Each test
 * gets a fresh activity opened on START_URL by open(). install() registers fake apps so intent
 * resolution can find an external player or browser. idle() must run before checking any effect
 * that arrives through the main looper, such as handler messages and bridge calls.
 */
package com.pritalio.dev.my.mobile.jofile.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pritalio.dev.my.mobile.jofile.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 2 to 8: WebviewActivity opened with a load_url intent, as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest
{
	private static final String START_URL = "https://m.player-site.example/";
	private static final String PAGE_URL = "https://m.player-site.example/list";

	private WebviewActivity activity;
	private WebView webView;
	private ShadowWebView shadowWebView;
	private WebViewClient client;
	private WebChromeClient chrome;

	@Before
	public void open()
	{
		// The URL travels in the KEY_URL extra, as IntroActivity passes it. setup() runs the full
		// lifecycle, so the clients are installed before they are read below.
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(WebviewActivity.KEY_URL, START_URL);
		activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		webView = activity.findViewById(R.id.yesWebview);
		shadowWebView = shadowOf(webView);
		// Tests fire page events by calling these clients directly.
		client = shadowWebView.getWebViewClient();
		chrome = shadowWebView.getWebChromeClient();
	}

	private void idle()
	{
		// Runs everything queued on the main looper. Handler messages, posted work and bridge
		// calls show their effects only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void install(String name, IntentFilter filter)
	{
		// Using a separate fake package per name keeps several installs in one test apart.
		ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
		// Implicit startActivity intents only match filters in CATEGORY_DEFAULT, and the https
		// scheme lets the filter match the web URLs used here. Without both, the fake activity
		// would never resolve.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/** A handler that records the what of each message it gets. */
	private Handler recorder(List<Integer> sent)
	{
		// The handler is bound to the main looper, so messages reach it only when idle() runs.
		return new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				sent.add(msg.what);
			}
		};
	}

	private int background(Button button)
	{
		// Returns the resource id the button's background was created from, which tells the
		// enabled icon from the disabled one.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void browseLoadsPageAndShowsProgress()
	{
		assertEquals(START_URL, shadowWebView.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		assertTrue(webView.getSettings().getDatabaseEnabled());
		assertTrue(webView.getSettings().getUserAgentString().endsWith(" GPA"));

		ProgressBar progress = activity.findViewById(R.id.progressbar);
		// Below 100 the bar shows the exact value; at 100 it hides.
		chrome.onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		chrome.onProgressChanged(webView, 100);
		assertEquals(View.GONE, progress.getVisibility());
		// A late 60 arrives after completion, but onPageFinished still leaves the bar hidden.
		chrome.onProgressChanged(webView, 60);
		client.onPageFinished(webView, START_URL);
		assertEquals(View.GONE, progress.getVisibility());

		List<Integer> sent = new ArrayList<>();
		WebView.WebViewTransport transport = webView.new WebViewTransport();
		// onCreateWindow claims the popup (true) and sends the message back with no WebView set on
		// the transport, so the popup gets no new WebView.
		assertTrue(chrome.onCreateWindow(webView, false, true, recorder(sent).obtainMessage(1, transport)));
		idle();
		assertEquals(List.of(1), sent);
		assertNull(transport.getWebView());
	}

	@Test
	public void toolbarButtonsLoadPagesAndFollowHistory()
	{
		Button back = activity.findViewById(R.id.btnBack);
		Button front = activity.findViewById(R.id.btnFront);

		activity.findViewById(R.id.btnCharge).performClick();
		assertEquals(Constants.URL_POINT_CHARGE, shadowWebView.getLastLoadedUrl());
		activity.findViewById(R.id.btnHome).performClick();
		assertEquals(START_URL, shadowWebView.getLastLoadedUrl());

		// Refresh reloads only when no load is in progress. After progress 30, the second click
		// leaves the reload count at 1.
		activity.findViewById(R.id.btnRefresh).performClick();
		assertEquals(1, shadowWebView.getReloadInvocations());
		chrome.onProgressChanged(webView, 30);
		activity.findViewById(R.id.btnRefresh).performClick();
		assertEquals(1, shadowWebView.getReloadInvocations());

		// With two history entries and the current one on PAGE_URL, onPageFinished enables back
		// with the pressed icon. Forward stays disabled with its end icon.
		shadowWebView.pushEntryToHistory(START_URL);
		shadowWebView.pushEntryToHistory(PAGE_URL);
		client.onPageFinished(webView, PAGE_URL);
		assertTrue(back.isClickable());
		assertEquals(R.drawable.icn_back_press, background(back));
		assertFalse(front.isClickable());
		assertEquals(R.drawable.icn_after_72_end, background(front));

		// Back disables itself right away, before any page finishes, since history now sits on its
		// first entry. The next onPageFinished then enables forward.
		back.performClick();
		assertEquals(1, shadowWebView.getGoBackInvocations());
		assertFalse(back.isClickable());
		assertEquals(R.drawable.icn_before_72_end, background(back));
		client.onPageFinished(webView, START_URL);
		assertTrue(front.isClickable());
		assertEquals(R.drawable.icn_forward_press, background(front));

		front.performClick();
		assertEquals(1, shadowWebView.getGoForwardInvocations());
		assertFalse(front.isClickable());
		assertEquals(R.drawable.icn_after_72_end, background(front));
	}

	@Test
	public void buttonsTouchTheirParentsWholeArea()
	{
		// idle() lets work queued during setup run before the delegates are checked.
		idle();
		for (int id : new int[] { R.id.btnBack, R.id.btnFront, R.id.btnHome, R.id.btnRefresh, R.id.btnCharge })
		{
			// Each button's parent carries a TouchDelegate, so a tap anywhere in that parent
			// reaches the button.
			View parent = (View) activity.findViewById(id).getParent();
			assertNotNull(parent.getTouchDelegate());
		}
	}

	@Test
	public void linksGoToPlayerMarketOrStayInWebView()
	{
		String video = "https://m.player-site.example/movie.MP4";
		assertTrue(client.shouldOverrideUrlLoading(webView, video));
		assertEquals(video, shadowWebView.getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());

		install("player", IntentFilter.create(Intent.ACTION_VIEW, "video/*"));
		String other = "https://m.player-site.example/movie.mkv";
		assertTrue(client.shouldOverrideUrlLoading(webView, other));
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(other, play.getDataString());
		assertEquals("video/*", play.getType());
		assertEquals(video, shadowWebView.getLastLoadedUrl());

		// With com.example.scanner not installed, an intent: URL naming that package opens its
		// market page.
		assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://market.android.com/details?id=com.example.scanner", market.getDataString());

		// An intent: URL without package= is left to the WebView (false), as is an ordinary page.
		assertFalse(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;end"));
		assertFalse(client.shouldOverrideUrlLoading(webView, PAGE_URL));

		// Even with an app accepting https views installed, ordinary pages stay in the WebView and
		// start nothing.
		install("browser", new IntentFilter(Intent.ACTION_VIEW));
		assertFalse(client.shouldOverrideUrlLoading(webView, PAGE_URL));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void playerBridgePlaysUrlAndIgnoresBadJson()
	{
		// The activity exposes the bridge to pages under the name bankplayer.
		WebviewActivity.AndroidBridge bridge = (WebviewActivity.AndroidBridge) shadowWebView.getJavascriptInterface("bankplayer");
		String video = "https://m.player-site.example/v/1.mp4";
		// A complete play payload with ContentsID, PlayNum, FileID, FileTitle and Url.
		String json = "{\"ContentsID\":\"7\",\"PlayNum\":1,\"FileID\":\"f7\",\"FileTitle\":\"title\",\"Url\":\"" + video + "\"}";

		// With false, the Url plays inside the WebView, and the effect is visible only after
		// idle().
		bridge.play(json, false);
		idle();
		assertEquals(video, shadowWebView.getLastLoadedUrl());

		// A payload lacking PlayNum, FileID and FileTitle, and a non-JSON string, are both ignored
		// without throwing. The WebView URL and the started activities stay unchanged.
		bridge.play("{\"ContentsID\":\"8\",\"Url\":\"https://m.player-site.example/v/2.mp4\"}", false);
		bridge.play("not json", true);
		idle();
		assertEquals(video, shadowWebView.getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());

		install("player", IntentFilter.create(Intent.ACTION_VIEW, "video/*"));
		// With true and a player installed, the same Url goes to that app instead.
		bridge.play(json, true);
		idle();
		assertEquals(video, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void downloadsAreNamedFromHeaderOrUrl()
	{
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowManager = shadowOf(manager);

		// An empty Content-Disposition names the file from the URL's last path segment and keeps
		// the given MIME type. The file is saved under the Download directory.
		shadowWebView.getDownloadListener().onDownloadStart("https://m.player-site.example/files/movie.mp4", "UA", "", "video/mp4", 100);
		assertEquals(1, shadowManager.getRequestCount());
		DownloadManager.Request request = shadowManager.getRequest(0);
		assertEquals("movie.mp4", shadowOf(request).getTitle().toString());
		assertEquals("video/mp4", shadowOf(request).getMimeType().toString());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/movie.mp4"));

		// A filename in the header wins over the URL, and trailing parameters are dropped. The
		// MIME type then follows the extension, so report.pdf becomes application/pdf despite the
		// octet-stream argument.
		shadowWebView.getDownloadListener().onDownloadStart("https://m.player-site.example/down?id=9", "UA", "attachment; filename=report.pdf; size=100", "application/octet-stream", 100);
		request = shadowManager.getRequest(1);
		assertEquals("report.pdf", shadowOf(request).getTitle().toString());
		assertEquals("application/pdf", shadowOf(request).getMimeType().toString());

		// Quotes around the filename are stripped, even when more parameters follow it.
		shadowWebView.getDownloadListener().onDownloadStart("https://m.player-site.example/down?id=10", "UA", "attachment; filename=\"notes.txt\"; size=5; lang=ko", "application/octet-stream", 5);
		assertEquals("notes.txt", shadowOf(shadowManager.getRequest(2)).getTitle().toString());
	}

	@Test
	public void alertShowsMessageAndConfirmsOrCancels()
	{
		JsResult result = Shadow.newInstanceOf(JsResult.class);
		// The alert is handled here (true) and shown as a native dialog holding the page's
		// message.
		assertTrue(chrome.onJsAlert(webView, START_URL, "저장되었습니다", result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("저장되었습니다", shadowOf(dialog).getMessage().toString());
		// Back cancels the JsResult and dismisses the dialog, so the page is not left waiting for
		// an answer.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(((ShadowJsResult) Shadow.extract(result)).wasCancelled());
		assertFalse(dialog.isShowing());

		List<Boolean> confirmed = new ArrayList<>();
		// A real JsResult whose receiver records the outcome, which shows that OK calls confirm.
		JsResult okResult = new JsResult(done -> confirmed.add(done.getResult()));
		chrome.onJsAlert(webView, START_URL, "확인하세요", okResult);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of(true), confirmed);
		assertFalse(((ShadowJsResult) Shadow.extract(okResult)).wasCancelled());
	}

	@Test
	public void formResubmissionAsksFirst()
	{
		List<Integer> sent = new ArrayList<>();
		Handler handler = recorder(sent);
		final int DONT_RESEND = 1;
		final int RESEND = 2;

		// Positive resends the form, negative declines, and cancelling the dialog also declines.
		// Each choice sends exactly one of the two messages.
		client.onFormResubmission(webView, handler.obtainMessage(DONT_RESEND), handler.obtainMessage(RESEND));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of(RESEND), sent);

		sent.clear();
		client.onFormResubmission(webView, handler.obtainMessage(DONT_RESEND), handler.obtainMessage(RESEND));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(List.of(DONT_RESEND), sent);

		sent.clear();
		client.onFormResubmission(webView, handler.obtainMessage(DONT_RESEND), handler.obtainMessage(RESEND));
		// Cancelling presses neither button, yet still sends the don't-resend message.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertEquals(List.of(DONT_RESEND), sent);
	}

	@Test
	public void backKeyGoesBackThenClosesOnSecondPress()
	{
		// With history present, the first back press goes back in the WebView instead of counting
		// toward closing.
		shadowWebView.pushEntryToHistory(START_URL);
		shadowWebView.pushEntryToHistory(PAGE_URL);
		activity.onBackPressed();
		assertEquals(1, shadowWebView.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		// Nothing is left to go back to, so this press only arms the close and shows a toast.
		activity.onBackPressed();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Advancing the clock 3 s puts the next press outside the 2000 ms window, so it re-arms
		// instead of closing. Only the fourth press, right after it, finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
