/*
 * Closes the activity only on a second back press within 2000 ms, timed with elapsedRealtime. A
 * first or late press just records the time and shows a toast asking for one more press.
 */
package com.pritalio.dev.my.mobile.jofile.browser;

import android.app.Activity;
import android.os.SystemClock;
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
		long now = SystemClock.elapsedRealtime();

		if (backKeyPressedTime != 0 && now - backKeyPressedTime <= CLOSE_INTERVAL)
		{
			activity.finish();
		}
		else
		{
			backKeyPressedTime = now;
			Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
		}
	}
}
