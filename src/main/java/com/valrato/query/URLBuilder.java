package com.valrato.query;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A query's path, relative to the server's base URL, and its query-string parameters.
 */
public class URLBuilder {

	private String path = "";
	private Map<String, String> parameters = new LinkedHashMap<String, String>();

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * A null value leaves the parameter out.
	 */
	public void setParameter(String name, String value) {
		if (value != null)
			parameters.put(name, value);
	}

	public String build(String base) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(base).append(path);
		String sep = "?";
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			sep = "&";
		}
		return sb.toString();
	}
}
