/*
 * Plain holder for an error's numeric code, title and message, with no behaviour.
 */
package com.valrato.query;

public class WebQueryError {
	public int code;
	public String title;
	public String message;
}
