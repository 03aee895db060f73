package com.pritalio.dev.my.mobile.jofile.browser;

import java.util.regex.Pattern;

public class UrlUtils
{
	// URLs the WebView loads itself instead of handing them to another app
	public static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile("(?i)((?:http|https|file)://|(?:about|data|javascript):)(.*)");
}
