package com.caltedex.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads Alipay's answer, "resultStatus={...};memo={...};result={...}"; a missing part reads null.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = part(rawResult, "resultStatus");
		result = part(rawResult, "result");
	}

	private static String part(String raw, String key) {
		// A value ends only at "}" followed by ";key={" or the end of the string, so inner braces
		// are kept. For example, result={{"a":1}} reads {"a":1}.
		Matcher m = Pattern.compile("(?:^|;)" + key + "=\\{(.*?)\\}(?=;\\w+=\\{|$)").matcher(raw);
		return m.find() ? m.group(1) : null;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
