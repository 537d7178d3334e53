package com.valrato.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.query.WebQuery;
import com.valrato.query.WebQueryError;
import com.valrato.settings.AppSettings;

/**
 * Base of every screen: puts the screen's layout below the navigation bar (back or menu button,
 * logo), with the slide menu and the loading view over it.
 */
public class BasicActivity extends Activity {

	private int layoutResId;
	private boolean showBack;
	private boolean showMenu;
	private boolean showLogo;
	private boolean showNavigation;

	protected AppSettings appSettings;
	protected String userToken = "";
	protected LayoutInflater inflater;
	protected View btnMenu;
	protected View btnBack;

	/**
	 * Request codes of the screens that BasicActivity itself opens.
	 */
	protected static final int NO_CONNECTION = 101;

	private View menu;
	private View llLoading;
	private int runningTasks = 0;

	/**
	 * A screen opened from another one: the back button shows.
	 */
	public BasicActivity(int layoutResId) {
		this(layoutResId, true);
	}

	/**
	 * showBack false gives a top-level screen with the menu button instead.
	 */
	public BasicActivity(int layoutResId, boolean showBack) {
		this(layoutResId, showBack, !showBack);
	}

	public BasicActivity(int layoutResId, boolean showBack, boolean showMenu) {
		this(layoutResId, showBack, showMenu, true, true);
	}

	public BasicActivity(int layoutResId, boolean showBack, boolean showMenu, boolean showLogo, boolean showNavigation) {
		this.layoutResId = layoutResId;
		this.showBack = showBack;
		this.showMenu = showMenu;
		this.showLogo = showLogo;
		this.showNavigation = showNavigation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appSettings = new AppSettings(this);
		userToken = appSettings.getUserToken();
		inflater = getLayoutInflater();

		setContentView(R.layout.layer_root);
		inflater.inflate(layoutResId, (ViewGroup) findViewById(R.id.rl_client_area));
		llLoading = findViewById(R.id.ll_loading);

		RelativeLayout rlBase = (RelativeLayout) findViewById(R.id.rl_base);
		menu = inflater.inflate(R.layout.layer_menu, rlBase, false);
		menu.setVisibility(View.GONE);
		rlBase.addView(menu, rlBase.indexOfChild(llLoading));
		setMenuItem(R.id.btn_bars, new Intent(this, BarsActivity.class));
		setMenuItem(R.id.btn_cocktails, new Intent(this, CocktailsActivity.class).putExtra("bundleMode", 3));
		setMenuItem(R.id.btn_favorites, new Intent(this, MyPlacesActivity.class));
		setMenuItem(R.id.tv_favorites, new Intent(this, BarsActivity.class).putExtra("favorites", true));
		setMenuItem(R.id.btn_new_promotes, new Intent(this, PromotesActivity.class));

		findViewById(R.id.rl_navigation).setVisibility(showNavigation ? View.VISIBLE : View.GONE);

		btnBack = findViewById(R.id.btn_back);
		btnBack.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnMenu = findViewById(R.id.btn_menu);
		btnMenu.setVisibility(showMenu ? View.VISIBLE : View.INVISIBLE);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMenuShowed())
					hideMenu();
				else
					showMenu();
			}
		});

		View logo = findViewById(R.id.img_logo);
		logo.setVisibility(showLogo ? View.VISIBLE : View.INVISIBLE);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLogo();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user may have logged in or out on another screen.
		userToken = appSettings.getUserToken();
	}

	@Override
	public void onBackPressed() {
		if (isMenuShowed())
			hideMenu();
		else
			super.onBackPressed();
	}

	/**
	 * Called when the logo in the navigation bar is tapped.
	 */
	protected void onClickLogo() {
	}

	protected boolean isMenuShowed() {
		return menu.getVisibility() == View.VISIBLE;
	}

	protected void hideMenu() {
		menu.setVisibility(View.GONE);
	}

	private void setMenuItem(int id, final Intent intent) {
		menu.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
				startActivity(intent);
			}
		});
	}

	private void showMenu() {
		menu.setVisibility(View.VISIBLE);
		TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		slide.setDuration(200);
		menu.startAnimation(slide);
	}

	/**
	 * True when the request went through and its answer has no error code; otherwise the error is
	 * shown.
	 */
	protected boolean checkResult(WebQuery query) {
		if (query.getResult() && query.getError() == null)
			return true;
		showError(query);
		return false;
	}

	/**
	 * Like checkResult, but an error code of the server is left to the screen.
	 */
	protected boolean checkRequest(WebQuery query) {
		if (query.getResult())
			return true;
		showError(query);
		return false;
	}

	private void showError(WebQuery query) {
		WebQueryError error = query.getError();
		showErrorBox(error != null ? error.code : 0, false);
	}

	protected void showErrorBox(int code, boolean finish) {
		switch (code) {
		case WebQuery.ERROR_CONNECTION:
			showErrorBox(getString(R.string.err_connection), finish);
			break;
		case WebQuery.ERROR_JSON:
			showErrorBox(getString(R.string.err_json), finish);
			break;
		case WebQuery.ERROR_HTTP:
			showErrorBox(getString(R.string.dlg_server_error), finish);
			break;
		default:
			showErrorBox(getString(R.string.err_other), finish);
			break;
		}
	}

	/**
	 * With finish set, the screen closes when the box is dismissed.
	 */
	protected void showErrorBox(String message, boolean finish) {
		CommonHelper.showMessageBox(this, getString(R.string.error_dialog_title), message, finish);
	}

	/**
	 * True when the user is logged in; otherwise the login screen opens for a result with
	 * requestCode.
	 */
	protected boolean checkLogin(int requestCode) {
		if (userToken.length() > 0)
			return true;
		startActivityForResult(new Intent(this, LoginReqquiredActivity.class), requestCode);
		return false;
	}

	/**
	 * True when the device is online; otherwise NoConnectionActivity opens for a result.
	 */
	protected boolean checkInternetConnection() {
		if (CommonHelper.checkInternetConnection()) {
			// Online again: offline mode ends.
			AppSettings.offline = false;
			return true;
		}
		startActivityForResult(new Intent(this, NoConnectionActivity.class), NO_CONNECTION);
		return false;
	}

	private void setLoading(boolean start) {
		runningTasks += start ? 1 : -1;
		llLoading.setVisibility(runningTasks > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * A screen's request; the loading view shows while it runs.
	 */
	public abstract class QueryTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

		@Override
		protected void onPreExecute() {
			setLoading(true);
		}

		@Override
		protected void onPostExecute(Result result) {
			setLoading(false);
		}

		@Override
		protected void onCancelled() {
			setLoading(false);
		}
	}
}
