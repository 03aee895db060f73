/*
 * Passes the launch intent's redirect URL extra, which may be absent, to AppBizManager, which
 * starts the main screen from this activity.
 */
package com.pritalio.dev.my.mobile.jofile;

import android.app.Activity;
import android.os.Bundle;

import com.pritalio.dev.my.mobile.jofile.library.AppBizManager;

public class IntroActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AppBizManager.getInstance(this).startMainActivity(this, getIntent().getStringExtra(AppBizManager.KEY_REDIRECT_URL));
	}
}
