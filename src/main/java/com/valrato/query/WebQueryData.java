/*
 * Base of each query's Data class, with one public String field, result.
 */
package com.valrato.query;

public abstract class WebQueryData {
	public String result;
}
