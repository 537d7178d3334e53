/*
 * Static helpers shared by the screens for formatting, screen measures, dialogs and device checks.
 * The class also holds the signed-in user: LoginQuery.Data.setLoginUser fills the four static
 * login fields, and saveUserToken then writes them to AppSettings, so the two must run in that
 * order.
 */
package com.valrato.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.Base64;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.valrato.ControlApplication;
import com.valrato.R;
import com.valrato.settings.AppSettings;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonHelper {

	/**
	 * The user of a login that went through, set by the login screens; saveUserToken stores it.
	 */
	public static String loginToken = "", loginUserId = "", loginUserName = "", loginUserAvatar = "";

	public static int getScreenWidth() {
		return ControlApplication.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return ControlApplication.getContext().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Fades the view in.
	 */
	public static void animate(View v, long duration, long startOffset) {
		// Alpha goes from fully transparent to opaque; startOffset delays the start, in
		// milliseconds.
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(duration);
		animation.setStartOffset(startOffset);
		v.startAnimation(animation);
	}

	/**
	 * "12.05.2014 - 14.05.2014, 21:00 - 23:30"; the end date and the times are left out when null.
	 */
	public static String getDateTimeString(Context context, Date dateFrom, Date dateTo, Date timeFrom, Date timeTo) {
		String s = getDateString(context, dateFrom, dateTo);
		// Times are added only when there is a start time; a null timeTo then gives a single time.
		if (timeFrom != null)
			s += ", " + getTimeString(context, timeFrom, timeTo);
		return s;
	}

	public static String getDateString(Context context, Date dateFrom, Date dateTo) {
		return range(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()), dateFrom, dateTo);
	}

	public static String getTimeString(Context context, Date timeFrom, Date timeTo) {
		return range(new SimpleDateFormat("HH:mm", Locale.getDefault()), timeFrom, timeTo);
	}

	private static String range(SimpleDateFormat format, Date from, Date to) {
		String s = format.format(from);
		// The end is added only when present and formatted differently from the start, so
		// 12.05.2014 to 12.05.2014 gives just "12.05.2014".
		if (to != null && !format.format(to).equals(s))
			s += " - " + format.format(to);
		return s;
	}

	/**
	 * 999 stays "999", 1250 gives "1.2k" and 3400000 gives "3.4M".
	 */
	public static String getMnemonicCount(int count) {
		// Counts below 1000, negatives included, come back unchanged.
		if (count < 1000)
			return Integer.toString(count);
		if (count < 1000000)
			return String.format(Locale.US, "%.1fk", Math.floor(count / 100.0) / 10);
		return String.format(Locale.US, "%.1fM", Math.floor(count / 100000.0) / 10);
	}

	public static double getDistanceFromLatLonInKm(Location from, Location to) {
		// distanceTo gives metres, so 2500 m becomes 2.5.
		return from.distanceTo(to) / 1000.0;
	}

	public static double Km2Ml(double km) {
		// There are 1.609344 km in a mile, so 10 km gives about 6.21.
		return km / 1.609344;
	}

	/**
	 * [3, 7, 12] gives "3,7,12"; an empty list gives "".
	 */
	public static String getIndexesString(List<Integer> indexes) {
		return TextUtils.join(",", indexes);
	}

	/**
	 * With finish set, the activity closes when the box is dismissed.
	 */
	public static void showMessageBox(final Activity activity, String title, String message, final boolean finish) {
		// The OK button has no listener of its own; it only dismisses the box, which runs the
		// dismiss listener below, as cancelling with back does.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (finish)
							activity.finish();
					}
				}).show();
	}

	public static void saveUserToken(AppSettings settings) {
		// Stores whatever the static login fields hold, so setLoginUser must run first or empty
		// strings are saved.
		settings.setUser(loginToken, loginUserId, loginUserName, loginUserAvatar);
	}

	public static boolean checkInternetConnection() {
		ConnectivityManager manager = (ConnectivityManager) ControlApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The picture as a Base64 JPEG.
	 */
	public static String getEncodedImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90; NO_WRAP keeps the Base64 text on one line, with no line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The server's "18:00-02:00" gives "18:00 - 02:00"; empty or "0" is a closed day.
	 */
	public static String getWorkingTime(String time) {
		if (time == null || time.length() == 0 || time.equals("0"))
			return ControlApplication.getContext().getString(R.string.bar_text_not_working);
		// Only hyphens are changed; every other character passes through as it is.
		return time.replace("-", " - ");
	}

	/**
	 * Spreads the letters: a no-break space scaled to kerning / 10 goes between each two.
	 */
	public static CharSequence applyKerning(String text, float kerning) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// "ABC" with kerning 5 gives A, space, B, space, C, each space at half width; an empty
		// text gives an empty result.
		for (int i = 0; i < text.length(); i++) {
			if (i > 0) {
				sb.append('\u00A0');
				// The span covers only the space just appended, and EXCLUSIVE_EXCLUSIVE keeps it
				// from spreading to the letter appended next.
				sb.setSpan(new ScaleXSpan(kerning / 10), sb.length() - 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			sb.append(text.charAt(i));
		}
		return sb;
	}
}
