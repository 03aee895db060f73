package com.pritalio.dev.my.mobile.jofile.browser;

import android.app.Activity;
import android.widget.Toast;

public class BackPressCloseHandler
{
	private static final long CLOSE_INTERVAL = 2000;

	private long backKeyPressedTime = 0;
	private Activity activity;

	public BackPressCloseHandler(Activity activity)
	{
		this.activity = activity;
	}

	public void onBackPressed()
	{
		if (System.currentTimeMillis() > backKeyPressedTime + CLOSE_INTERVAL)
		{
			backKeyPressedTime = System.currentTimeMillis();
			Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			activity.finish();
		}
	}
}
