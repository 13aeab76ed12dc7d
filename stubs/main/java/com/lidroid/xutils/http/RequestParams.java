/*
 * Stand-in for the RequestParams class of the xUtils HTTP library, which no registry serves here:
 * only the members this app calls. The query parameters are kept in the order they were added.
 */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> queryStringParams = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new String[] { name, value });
	}

	/** Each parameter as {name, value}, in the order added. */
	public List<String[]> getQueryStringParams() {
		// Pairs come back as String arrays here, while the xUtils class returns NameValuePair
		// objects.
		return queryStringParams;
	}
}
