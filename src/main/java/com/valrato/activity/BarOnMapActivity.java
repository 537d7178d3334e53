package com.valrato.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valrato.R;

/**
 * Stand-in for the map screen: the map renderer is not rebuilt, so this plain screen shows the
 * place's name ("name") and its coordinates ("lat", "lng").
 */
public class BarOnMapActivity extends BasicActivity {

	public BarOnMapActivity() {
		super(R.layout.activity_bar_on_map);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView tvTitle = (TextView) findViewById(R.id.tv_map_title);
		tvTitle.setText(getIntent().getStringExtra("name"));
		TextView tvPlace = (TextView) findViewById(R.id.tv_place);
		tvPlace.setText(getIntent().getDoubleExtra("lat", 0) + ", " + getIntent().getDoubleExtra("lng", 0));
	}
}
