/*
 * Hosts a full-screen WebView browser that opens the page address passed in its launching intent,
 * with a bottom bar of back, forward, home, reload and charge buttons. The WebViewClient resets
 * those buttons when a page finishes and hands video links and app links to other activities. The
 * WebChromeClient shows JavaScript alerts as native dialogs and drives the progress bar.
 * mPageLoad, written by both clients, decides whether the reload button stops or reloads. Pages
 * can call play on the object registered as bankplayer, and downloads are queued with the system
 * download manager into the public Downloads folder.
 */
package com.pritalio.dev.my.mobile.jofile.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pritalio.dev.my.mobile.jofile.R;
import com.pritalio.dev.my.mobile.jofile.log.Dlog;

import java.net.URISyntaxException;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewActivity extends Activity
{
	public static final String KEY_WEBVIEW_CLIENT = "webview_client";
	/**
	 * Intent extra key that loadData reads for the start page; the home button reloads this same
	 * page.
	 */
	public static final String KEY_URL = "load_url";

	private static final int INITIAL_PROGRESS = 5;
	private static final String TAG= WebviewActivity.class.getSimpleName();

	private LinearLayout mBtnSet;

	private String mUrl;

	private ProgressBar mProgressBar;

	private Button mBackBtn;
	private Button mHomeBtn;
	private Button mRefreshBtn;
	private Button mChargeBtn;
	private Button mFrontBtn;

    private AudioManager mAudioManager;

	private WebView mWebView;
    private WebSettings settings;

	/**
	 * True while a page load is under way: set while progress is below 100, cleared at 100 and in
	 * onPageFinished.
	 */
	private boolean mPageLoad = false;
	private int mPageLoadProgress;
	private BackPressCloseHandler backPressCloseHandler;
    private boolean isClearHistory=false;

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			mProgressBar.setVisibility(View.GONE);
			mRefreshBtn.setBackgroundResource(R.drawable.icn_reload_press);

			mPageLoad = false;

			// Each finished page sets both arrow buttons from the WebView's real history, enabling
			// them and giving the active icon only when that step is possible.
			if (mWebView.canGoBack())
			{
				mBackBtn.setClickable(true);
				mBackBtn.setBackgroundResource(R.drawable.icn_back_press);
			}
			else
			{
				mBackBtn.setClickable(false);
				mBackBtn.setBackgroundResource(R.drawable.icn_before_72_end);
			}

			if (mWebView.canGoForward())
			{
				mFrontBtn.setBackgroundResource(R.drawable.icn_forward_press);
				mFrontBtn.setClickable(true);
			}
			else
			{
				mFrontBtn.setBackgroundResource(R.drawable.icn_after_72_end);
				mFrontBtn.setClickable(false);
			}

		}
		// Returning true tells the WebView the address was handled here and it must not load it;
		// false lets it load normally.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean result = false;
			String lowerUrl=url.toLowerCase();
			Dlog.d("url test:", "22 "+url);
			// The extension test is a substring match on the lower-cased address, so an address
			// such as ".../Clip.MP4?t=1" matches even with mixed case and a query after it.
			if(lowerUrl.contains(".mp4")||lowerUrl.contains(".mkv")||lowerUrl.contains(".avi")||
					lowerUrl.contains(".wmv") || lowerUrl.contains(".3gp") ){
				Dlog.d("url test:", "on Load: mp4:  "+url);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");

				if (intent.resolveActivity(getPackageManager()) != null){
					startActivity(intent);
				}
				else {
					mWebView.loadUrl(url);
				}
				result = true;
			}else if (!url.startsWith("about:") && startActivityForUrl(url)) {

				// about: addresses never go to startActivityForUrl; any other address counts as
				// handled only when that method reports it opened an activity.
				result = true;
			}
			return result;

		}
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
		}

		// Messages of the pending resubmission dialog; a non-null mDontResend means a dialog is
		// showing, and each answer sends one message and clears both fields.
		private Message mDontResend;
		private Message mResend;

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend)
		{
			// A further resubmission request while the dialog is open is declined at once with its
			// own dontResend, so only one dialog shows at a time.
			if (mDontResend != null)
			{
				dontResend.sendToTarget();
			}
			else
			{
				mDontResend = dontResend;
				mResend = resend;

				new AlertDialog.Builder(WebviewActivity.this)
				       .setTitle("")
				       .setMessage("보려는 페이지에 이미 제출된 데이터('POSTDATA')가 있습니다. 해당 데이터를 다시 보내면 페이지의 양식에서 수행한 작업(예: 검색 또는 온라인 구매)이 반복됩니다.")
				       .setPositiveButton("확인", new DialogInterface.OnClickListener()
				       {
					       @Override
					       public void onClick(DialogInterface dialog, int which)
					       {
						       // The null check makes the first answer win; later callbacks find
						       // both fields cleared and do nothing.
						       if (mResend != null)
						       {
							       mResend.sendToTarget();
							       mResend = null;
							       mDontResend = null;
						       }
					       }
				       }).setNegativeButton("취소", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (mDontResend != null)
						{
							mDontResend.sendToTarget();
							mResend = null;
							mDontResend = null;
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					// Dismissing the dialog without a button counts as not resending, so the
					// WebView still gets an answer.
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (mDontResend != null)
						{
							mDontResend.sendToTarget();
							mResend = null;
							mDontResend = null;
						}
					}
				}).show();
			}
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so AndroidBridge can post work
	 * back onto that thread.
	 */
	private final Handler handler = new Handler();
	private WebChromeClient mWebChromeClient = new WebChromeClient()
	{
		// Sends resultMsg back without placing a WebView in it, so no separate window is opened;
		// the dialog flag is not used.
		private void createWindow(boolean dialog, final Message resultMsg)
		{
			resultMsg.sendToTarget();
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
		{
			createWindow(isDialog, resultMsg);
			return true;
		}

		// Shows the page's alert text in a native dialog and returns true so the WebView shows
		// none of its own; the script waits until result is confirmed or cancelled.
		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result)
		{
			Dlog.d("알림", "알림");
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WebviewActivity.this);

			alertDialogBuilder.setTitle("알림");

			// 다이얼로그 종료시 발생하는 이벤트 처리
			alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					boolean block_default_action = false;

					// The back key cancels the script's alert and closes the dialog, and returning
					// true consumes the key; other keys keep their default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						Dlog.d("알림", "백버튼 클릭");
						result.cancel();
						dialog.dismiss();
						block_default_action = true;
					}
					else
					{
						block_default_action = false;
					}
					return block_default_action;
				}
			});

			// setCancelable(false) stops outside touches from closing it, leaving OK (confirm) and
			// the back key (cancel) as the only answers.
			alertDialogBuilder.setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					result.confirm();
				}
			}).setCancelable(false).create().show();

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
		{

			// Confirm dialogs keep the WebView's default handling.
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			mPageLoadProgress = newProgress;

			// Any value under 100 shows the bar at that value, e.g. 40 shows it at 40; 100 hides
			// it.
			if (mPageLoadProgress < 100)
			{
				mPageLoad = true;
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(mPageLoadProgress);
			}
			else
			{
				mPageLoad = false;
				mProgressBar.setVisibility(View.GONE);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
        // The instance must exist before onResume calls CookieSyncManager.getInstance(), which
        // throws if none was created.
        CookieSyncManager.createInstance(this);

		backPressCloseHandler = new BackPressCloseHandler(this);

		// Runs before loadUrl below so mUrl is already set.
		loadData();

		mBtnSet = findViewById(R.id.button_set);
		mWebView = findViewById(R.id.yesWebview);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);

		settings = mWebView.getSettings();

		// JavaScript, automatic window opening, DOM storage, databases and the app cache are on,
		// and cache, database and geolocation data go to private app directories made by getDir.
		settings.setJavaScriptEnabled(true);
        settings.setPluginState(PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setNeedInitialFocus(false);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setSaveFormData(false);
		settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getDir("appcache", MODE_PRIVATE).getPath());
        settings.setDatabasePath(getDir("databases", MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());

		mWebView.loadUrl(mUrl);
		String userAgent = mWebView.getSettings().getUserAgentString();
		// The user agent is changed after loadUrl is called; " GPA" is appended to whatever string
		// the WebView reports.
		mWebView.getSettings().setUserAgentString(userAgent + " GPA");

		// Pages reach AndroidBridge under the JavaScript name bankplayer, e.g.
		// bankplayer.play(json, false).
		mWebView.addJavascriptInterface(new AndroidBridge(), "bankplayer");

		Dlog.d("url00", mUrl);


        mAudioManager =  (AudioManager)getSystemService(AUDIO_SERVICE);


		// Must follow setContentView because it looks up the toolbar views; it also finds
		// mProgressBar, which both clients use.
		initializeButtons();

		 mWebView.setDownloadListener(new DownloadListener() {
			 @Override
			 public void onDownloadStart(String url, String userAgent,
			                             String contentDisposition, String mimetype,
			                             long contentLength) {

				 MimeTypeMap mtm = MimeTypeMap.getSingleton();
				 DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
				 Uri downloadUri = Uri.parse(url);
				 String fileName = downloadUri.getLastPathSegment();
				 // A filename= parameter in Content-Disposition overrides the last path segment:
				 // for attachment; filename="report.pdf"; size=10 the text after filename= is cut
				 // at the first ';' and its quotes removed, giving report.pdf. The search uses the
				 // lower-cased header but the cut keeps the original case.
				 int pos = contentDisposition.toLowerCase().lastIndexOf("filename=");
				 if (pos >= 0) {
					 fileName = contentDisposition.substring(pos + 9);
					 pos = fileName.indexOf(";");
					 if (pos > 0) {
						 fileName = fileName.substring(0, pos);
					 }
					 if (fileName.length() > 1 && fileName.startsWith("\"") && fileName.endsWith("\"")) {
						 fileName = fileName.substring(1, fileName.length() - 1);
					 }
				 }
				 fileName = fileNameOnly(fileName, url, mimetype);
				 // The extension is the text after the last dot, lower-cased; with no dot
				 // lastIndexOf gives -1, so README gives readme. The MIME type is then looked up
				 // from that extension, not taken from the server's mimetype.
				 String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
				 String mimeType = mtm.getMimeTypeFromExtension(fileExtension);
				 DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				 request.setTitle(fileName);
				 request.setDescription(url);
				 request.setMimeType(mimeType);
				 request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
				 // Creates the Downloads folder if it is missing before the request is queued.
				 Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
				 downloadManager.enqueue(request);
			 }
		 });
	}
    @Override
	protected void onResume(){

		super.onResume();
		Dlog.d("onCallStateChanged","다시시작");
		// Restarts cookie syncing each time the activity comes back to the foreground.
		CookieSyncManager.getInstance().startSync();

	}

	@Override
	public void onBackPressed()
	{
		// Page history is used up first; only when there is none does BackPressCloseHandler
		// receive the press.
		if (mWebView.canGoBack())
		{
			mWebView.goBack();
		}
		else
		{
			backPressCloseHandler.onBackPressed();
		}
	}

	/**
	 * Tries to open url with another app; returns true only when it started an activity (the
	 * target or a store page), and false when the WebView should load the address itself.
	 */
	private boolean startActivityForUrl(String url)
	{
		Intent intent;

		try
		{
			// URI_INTENT_SCHEME parses intent: addresses with their package and extras; an address
			// that cannot be parsed is left to the WebView.
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		}
		catch (URISyntaxException e)
		{
			return false;
		}

		ResolveInfo info = getPackageManager().resolveActivity(intent, 0);

		if (info == null)
		{
			// When nothing can handle the intent but it names a package, the store details page
			// with id set to that package opens instead, e.g. id=com.example.app.
			String packagename = intent.getPackage();

			if (packagename != null)
			{
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + packagename));
				marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				startActivity(marketIntent);
				Dlog.d("url test:", "다운로드앱실행 ");
				return true;
			}
			else
			{
				return false;
			}
		}

		// BROWSABLE plus cleared component and selector limit the launch to activities that accept
		// browsable links for the intent's data, not a component named in the address.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setSelector(null);
        // Addresses matching UrlUtils.ACCEPTED_URI_SCHEMA stay in the WebView even when an app
        // could handle them.
        Matcher m = UrlUtils.ACCEPTED_URI_SCHEMA.matcher(url);
        if (m.matches()) {
            return false;
        }
		try
		{
			// Request code -1 asks for no result; startActivityIfNeeded returns false when this
			// activity itself is the best match, and the WebView then loads the address.
			if (startActivityIfNeeded(intent, -1))
			{
				return true;
			}
		}
		catch (ActivityNotFoundException ex)
		{
			return false;
		}

		return false;
	}

	/**
	 * Finds the five toolbar buttons and the progress bar, ties their clicks to WebView navigation
	 * and widens each button's touch area.
	 */
	private void initializeButtons()
	{
		mBackBtn = findViewById(R.id.btnBack);
		mBackBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v){
                // The button is disabled at once when no earlier page remains; onPageFinished sets
                // both arrows again after the page loads.
                mWebView.goBack();
                if (!mWebView.canGoBack()) {
                    mBackBtn.setBackgroundResource(R.drawable.icn_before_72_end);
                    mBackBtn.setClickable(false);
                }
			}
		});

		mHomeBtn = findViewById(R.id.btnHome);
		mHomeBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Dlog.d("url03", mWebView.getUrl());

				// Home goes back to the address from the launching intent.
				mWebView.loadUrl(mUrl);
			}
		});

		mRefreshBtn = findViewById(R.id.btnRefresh);
		mRefreshBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Dlog.d("url04", "reload " + mWebView.getUrl());

				// The one button stops a load in progress and otherwise reloads.
				if (mPageLoad)
				{
					mWebView.stopLoading();
				}
				else
				{
					mWebView.reload();
				}
			}
		});

		mChargeBtn = findViewById(R.id.btnCharge);
		mChargeBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Dlog.d("url05", Constants.URL_POINT_CHARGE);
				mWebView.loadUrl(Constants.URL_POINT_CHARGE);
			}
		});

		mFrontBtn = findViewById(R.id.btnFront);
		mFrontBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Dlog.d("url06", "goForward " + mWebView.getUrl());
				mWebView.goForward();

				if (!mWebView.canGoForward())
				{
					mFrontBtn.setBackgroundResource(R.drawable.icn_after_72_end);
					mFrontBtn.setClickable(false);
				}

			}
		});

		mProgressBar = findViewById(R.id.progressbar);

		setButtonTouchArea(mBackBtn);
		setButtonTouchArea(mFrontBtn);
		setButtonTouchArea(mHomeBtn);
		setButtonTouchArea(mRefreshBtn);
		setButtonTouchArea(mChargeBtn);
	}

	/**
	 * Gives the button a TouchDelegate over its parent's area so touches anywhere in the parent
	 * reach it; the work is posted so it runs after layout, when getHitRect has real sizes.
	 */
	private void setButtonTouchArea(final Button button)
	{
		final View parent = (View) button.getParent();

		parent.post(new Runnable()
		{
			@Override
			public void run()
			{
				Rect r = new Rect();
				// Creates the rectangle for touch
				parent.getHitRect(r);

				// getHitRect is in the grandparent's coordinates but the delegate works in the
				// parent's own; moving left to 0 keeps the width, e.g. left 200 and right 320
				// become 0 and 120, while top and bottom are unchanged.
				r.right -= r.left;
				r.left = 0;

				Dlog.d("touchArea", button.getId()+" "+r.toString()+" "+parent.getWidth()+"/"+parent.getHeight());

				// Associate the rectangle with a touch delegate for the button
				parent.setTouchDelegate(new TouchDelegate(r, button));
			}
		});
	}

	/**
	 * Copies the KEY_URL extra into mUrl and turns a null or empty value into an empty string;
	 * with no extras at all, mUrl is not assigned.
	 */
	private void loadData()
	{
		Bundle bundle = getIntent().getExtras();

		if (bundle != null)
		{
			String url = bundle.getString(KEY_URL);

			if (TextUtils.isEmpty(url))
				url = "";
			mUrl = url;
		}
	}

	/**
	 * Keeps only the text after the last '/' or '\', e.g. a/b\c.txt gives c.txt; a null, empty,
	 * "." or ".." result falls back to URLUtil.guessFileName from the address and MIME type.
	 */
	private static String fileNameOnly(String name, String url, String mimetype)
	{
		if (name != null)
		{
			name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		}
		if (TextUtils.isEmpty(name) || name.equals(".") || name.equals(".."))
		{
			name = URLUtil.guessFileName(url, null, mimetype);
		}
		return name;
	}


	// 해당 Function Call By JavaScript Play Function
	class AndroidBridge {

		/**
		 * Page scripts call this on a WebView background thread, so the work is posted to handler
		 * to run on the main thread. playInfo must be a JSON object with ContentsID, PlayNum,
		 * FileID, FileTitle and Url; if any is missing or of the wrong type, the JSONException is
		 * printed and nothing plays. reload is only logged.
		 */
		@JavascriptInterface
		public void play(final String playInfo, final boolean reload) // must be final
		{
			handler.post(new Runnable() {
				public void run() {
					try {

						Dlog.d("url test:", "playinfo:  "+playInfo+"/"+reload);
						JSONObject playJson = new JSONObject(playInfo);
						String contentId = playJson.getString("ContentsID");
						int playNum =playJson.getInt("PlayNum");
						String fileId = playJson.getString("FileID");
						String fileTitle = playJson.getString("FileTitle");
						String url = playJson.getString("Url");

						Dlog.d("url test2:", "title:  "+fileTitle+"fileIdx:"+fileId);

							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(url), "video/*");

							// Uses an external video player when one can handle Url and this
							// WebView otherwise, as shouldOverrideUrlLoading does for video
							// addresses.
							if (intent.resolveActivity(getPackageManager()) != null){
								startActivity(intent);
							}
							else {
								mWebView.loadUrl(url);
							}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
