/*
 * Stand-in for the app store's billing service, which is not rebuilt (see the README). It answers
 * every purchase unpaid, so the purchase fails and the free mode stays. Only a test's own call to
 * setPaid may make it answer paid.
 */
package com.valrato.stubs;

public class Billing {

	public static final String FULL_MODE = "full_mode";

	private static boolean paid = false;

	/**
	 * For tests only.
	 */
	public static void setPaid(boolean paid) {
		Billing.paid = paid;
	}

	/**
	 * True when the store answers the product paid.
	 */
	public static boolean purchase(String product) {
		return paid;
	}
}
