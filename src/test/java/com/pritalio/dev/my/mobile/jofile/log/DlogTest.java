/*
 * Checks that Dlog prefixes each message with the calling class and method, writes d under the
 * given tag and e under yesfile, and drops both while BaseApplication.DEBUG is false.
 */
package com.pritalio.dev.my.mobile.jofile.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DlogTest
{
	// Under Robolectric the stack holds one frame less than on Android: index 4 names the caller's caller.
	private void logFromHere()
	{
		Dlog.d("page", "loaded");
		Dlog.e("failed");
	}

	@Test
	public void writesWithCallerPrefixOnlyWhileDebug()
	{
		logFromHere();
		List<ShadowLog.LogItem> page = ShadowLog.getLogsForTag("page");
		assertEquals(1, page.size());
		assertEquals(Log.DEBUG, page.get(0).type);
		assertEquals("[DlogTest::writesWithCallerPrefixOnlyWhileDebug]loaded", page.get(0).msg);
		assertEquals("[DlogTest::writesWithCallerPrefixOnlyWhileDebug]failed", ShadowLog.getLogsForTag("yesfile").get(0).msg);

		BaseApplication.DEBUG = false;
		try
		{
			logFromHere();
		}
		finally
		{
			// DEBUG is static, so it is restored in finally to keep later tests logging even if
			// this one fails.
			BaseApplication.DEBUG = true;
		}
		// Both counts stay at one, so nothing was added while DEBUG was off.
		assertEquals(1, ShadowLog.getLogsForTag("page").size());
		assertEquals(1, ShadowLog.getLogsForTag("yesfile").size());
	}
}
