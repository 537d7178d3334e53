/*
 * Edits the cocktail list filter kept in the static fields of CocktailsFilter. onCreate copies the
 * saved selections into local lists and sets each control from the saved flags. Each category
 * button opens a CocktailDialog seeded with the local list; applying that dialog replaces the list
 * and redraws its summary through the matching update method. Nothing is written back to
 * CocktailsFilter until Apply is pressed, so leaving the screen any other way keeps the previous
 * filter. Apply copies every control and list into CocktailsFilter, returns RESULT_OK and
 * finishes. A plus button added to the navigation bar opens AddCocktailActivity.
 */
package com.valrato.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CocktailsFilter;
import com.valrato.helpers.TypefaceManager;
import com.valrato.settings.AppSettings;
import com.valrato.widgets.CocktailDialog;
import com.valrato.widgets.ColoredImageView;
import com.valrato.widgets.IngrSelection;
import com.valrato.widgets.StrongButton;

import java.util.ArrayList;

public class FilterCoctailsActivity extends BasicActivity {

	/**
	 * Working copies of the selected ids for each category. onCreate fills them, dialog results
	 * replace them wholesale, and only Apply publishes them. An empty list and a list as long as
	 * the full option list both mean "no restriction".
	 */
	private ArrayList<Integer> tastes = new ArrayList<>();
	private ArrayList<Integer> styles = new ArrayList<>();
	private ArrayList<Integer> glasses = new ArrayList<>();
	private ArrayList<Integer> alcoIngr = new ArrayList<>();
	private ArrayList<Integer> nonAlcoIngr = new ArrayList<>();
	
	/**
	 * Strength toggles flip independently of each other, so any combination, including none, can
	 * be stored.
	 */
	private StrongButton btnAlcNon;
	private StrongButton btnAlcLow;
	private StrongButton btnAlcMedium;
	private StrongButton btnAlcFull;
	
	/**
	 * The two sort buttons are kept mutually exclusive only by their click handlers.
	 */
	private Button btnSortAZ;
	private Button btnSortRating;
	
	private TextView tvTasteValues;
	private TextView tvStyleValues;
	private TextView tvGlassValues;
	private TextView tvAlcoIngrValues;
	private TextView tvNonAlcoIngrValues;

	/**
	 * The three containment options form a radio group by hand. If CocktailsFilter.contain matches
	 * none of the constants, all three start unselected.
	 */
	private IngrSelection isAllSelected;
	private IngrSelection isOneFromSelected;
	private IngrSelection isAnyFromSelected;
	
	/**
	 * Holds the rows of glass icons; it is shown instead of tvGlassValues when only some glasses
	 * are selected.
	 */
	private LinearLayout llLines;
	
	/**
	 * Row ids of the glass grid. Together with the five cells in LINE_LL and LINE_CIV they make a
	 * 4 by 5 grid, so at most 20 glass icons can appear.
	 */
	private static final int[] LINES = {
		R.id.glasses_line_1,
		R.id.glasses_line_2,
		R.id.glasses_line_3,
		R.id.glasses_line_4,
	};
	
	/**
	 * Cell container ids, looked up inside each row, so every row reuses the same five ids.
	 */
	private static final int[] LINE_LL = {
		R.id.ll_glass_1,
		R.id.ll_glass_2,
		R.id.ll_glass_3,
		R.id.ll_glass_4,
		R.id.ll_glass_5,
	};
	
	/**
	 * Image view ids inside each cell, also looked up per row.
	 */
	private static final int[] LINE_CIV = {
		R.id.civ_glass_1,
		R.id.civ_glass_2,
		R.id.civ_glass_3,
		R.id.civ_glass_4,
		R.id.civ_glass_5,
	};
	
	/**
	 * Glass drawables indexed by glass id minus one, so id 1 maps to index 0. updateGlasses relies
	 * on every selected glass id lying in 1..20.
	 */
	private static final int[] GLASSES = {
		R.drawable.wineglass_1,//1
		R.drawable.wineglass_2,//2
		R.drawable.wineglass_3,//3
		R.drawable.wineglass_4,//4
		R.drawable.wineglass_5,//5
		R.drawable.wineglass_6,//6
		R.drawable.wineglass_7,//7
		R.drawable.wineglass_8,//8
		R.drawable.wineglass_9,//9
		R.drawable.wineglass_10,//10
		R.drawable.wineglass_11,//11
		R.drawable.wineglass_12,//12
		R.drawable.wineglass_13,//13
		R.drawable.wineglass_14,//14
		R.drawable.wineglass_15,//15
		R.drawable.wineglass_16,//16
		R.drawable.wineglass_17,//17
		R.drawable.wineglass_18,//18
		R.drawable.wineglass_19,//19
		R.drawable.wineglass_20,//20
	};
	
	public FilterCoctailsActivity() {
		super(R.layout.activity_filter_cocktails);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The add button is built in code and attached to rl_navigation, vertically centred and
		// aligned right. It starts AddCocktailActivity without asking for a result.
		ImageButton btnAddCocktail = new ImageButton(this);
		btnAddCocktail.setBackgroundResource(R.drawable.button_plus);
		btnAddCocktail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FilterCoctailsActivity.this, AddCocktailActivity.class));
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnAddCocktail.setLayoutParams(params);
		((RelativeLayout) findViewById(R.id.rl_navigation)).addView(btnAddCocktail);
		
		// addAll copies the elements instead of sharing the static lists. A null static list,
		// meaning no restriction, leaves the local list empty, which the update methods show as
		// "all".
		if (CocktailsFilter.tastes != null) tastes.addAll(CocktailsFilter.tastes);
		if (CocktailsFilter.styles != null) styles.addAll(CocktailsFilter.styles);
		if (CocktailsFilter.glasses != null) glasses.addAll(CocktailsFilter.glasses);
		if (CocktailsFilter.alcoIngr != null) alcoIngr.addAll(CocktailsFilter.alcoIngr);
		if (CocktailsFilter.nonAlcoIngr != null) nonAlcoIngr.addAll(CocktailsFilter.nonAlcoIngr);
		
		TextView tvSort = (TextView) findViewById(R.id.tv_sort);
		tvSort.setTypeface(TypefaceManager.typefaceProximaNovaLight);
		
		btnSortAZ = (Button) findViewById(R.id.btn_sort_az);
		btnSortAZ.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		// The starting state comes from CocktailsFilter.sort. If sort equals neither constant,
		// both buttons start unselected and Apply will then store SORT_RATING.
		btnSortAZ.setSelected(CocktailsFilter.sort == CocktailsFilter.SORT_AZ);
		btnSortAZ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting one sort button always clears the other, so both are never selected
				// after a click.
				btnSortAZ.setSelected(true);
				btnSortRating.setSelected(false);
			}
		});
		
		btnSortRating = (Button) findViewById(R.id.btn_sort_rating);
		btnSortRating.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnSortRating.setSelected(CocktailsFilter.sort == CocktailsFilter.SORT_RATING);
		btnSortRating.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnSortAZ.setSelected(false);
				btnSortRating.setSelected(true);
			}
		});
		
		TextView tvStrong = (TextView) findViewById(R.id.tv_strong);
		tvStrong.setTypeface(TypefaceManager.typefaceProximaNovaLight);
		
		btnAlcNon = (StrongButton) findViewById(R.id.btn_alc_non);
		btnAlcNon.setText(getString(R.string._alc_non));
		// Each strength toggle starts from its own saved flag and is read back only on Apply.
		btnAlcNon.setSelected(CocktailsFilter.strong_non);
		btnAlcNon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnAlcNon.setSelected(!btnAlcNon.isSelected());
			}
		});
		
		btnAlcLow = (StrongButton) findViewById(R.id.btn_alc_low);
		btnAlcLow.setText(getString(R.string._alc_low));
		btnAlcLow.setSelected(CocktailsFilter.strong_low);
		btnAlcLow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnAlcLow.setSelected(!btnAlcLow.isSelected());
			}
		});
		
		btnAlcMedium = (StrongButton) findViewById(R.id.btn_alc_medium);
		btnAlcMedium.setText(getString(R.string._alc_medium));
		btnAlcMedium.setSelected(CocktailsFilter.strong_medium);
		btnAlcMedium.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnAlcMedium.setSelected(!btnAlcMedium.isSelected());
			}
		});
		
		btnAlcFull = (StrongButton) findViewById(R.id.btn_alc_full);
		btnAlcFull.setText(getString(R.string._alc_full));
		btnAlcFull.setSelected(CocktailsFilter.strong_full);
		btnAlcFull.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnAlcFull.setSelected(!btnAlcFull.isSelected());
			}
		});
		
		TextView tvTaste = (TextView) findViewById(R.id.tv_taste);
		tvTaste.setTypeface(TypefaceManager.typefaceProximaNovaLight);
		
		tvTasteValues = (TextView) findViewById(R.id.tv_taste_value);
		tvTasteValues.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		
		Button btnChangeTastes = (Button) findViewById(R.id.btn_change_tastes);
		btnChangeTastes.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnChangeTastes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog lists AppSettings.cocktailsTastes and starts with the current local
				// selection. onApply swaps in the returned list itself and redraws the summary
				// text.
				CocktailDialog dialog = new CocktailDialog(FilterCoctailsActivity.this, CocktailDialog.TYPE_TASTES, false, AppSettings.cocktailsTastes);
				dialog.setSelected(tastes);
				dialog.setListener(new CocktailDialog.Listener() {
					@Override
					public void onApply(ArrayList<Integer> ids) {
						tastes = ids;
						updateTastes();
					}
				});
				dialog.show();
			}
		});
		
		TextView tvStyle = (TextView) findViewById(R.id.tv_style);
		tvStyle.setTypeface(TypefaceManager.typefaceProximaNovaLight);
		
		tvStyleValues = (TextView) findViewById(R.id.tv_style_value);
		tvStyleValues.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		
		Button btnChangeStyles = (Button) findViewById(R.id.btn_change_styles);
		btnChangeStyles.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnChangeStyles.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as tastes, over AppSettings.cocktailsStyles.
				CocktailDialog dialog = new CocktailDialog(FilterCoctailsActivity.this, CocktailDialog.TYPE_STYLES, false, AppSettings.cocktailsStyles);
				dialog.setSelected(styles);
				dialog.setListener(new CocktailDialog.Listener() {
					@Override
					public void onApply(ArrayList<Integer> ids) {
						styles = ids;
						updateStyles();
					}
				});
				dialog.show();
			}
		});
		
		TextView tvGlass = (TextView) findViewById(R.id.tv_glass);
		tvGlass.setTypeface(TypefaceManager.typefaceProximaNovaLight);
		
		tvGlassValues = (TextView) findViewById(R.id.tv_glass_value);
		tvGlassValues.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		
		llLines = (LinearLayout) findViewById(R.id.glasses_lines);
		// Hidden at first; the updateGlasses call at the end of onCreate decides between the text
		// and the icon grid.
		llLines.setVisibility(View.GONE);
		
		Button btnAddGlasses = (Button) findViewById(R.id.btn_add_glasses);
		btnAddGlasses.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnAddGlasses.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same dialog flow, but the result is drawn as glass icons by updateGlasses
				// instead of as a text list.
				CocktailDialog dialog = new CocktailDialog(FilterCoctailsActivity.this, CocktailDialog.TYPE_GLASSES, false, AppSettings.cocktailsGlasses);
				dialog.setSelected(glasses);
				dialog.setListener(new CocktailDialog.Listener() {
					@Override
					public void onApply(ArrayList<Integer> ids) {
						glasses = ids;
						updateGlasses();
					}
				});
				dialog.show();
			}
		});
		
		TextView tvAlcoIngr = (TextView) findViewById(R.id.tv_alco_ingr);
		tvAlcoIngr.setTypeface(TypefaceManager.typefaceProximaNovaLight);
		
		tvAlcoIngrValues = (TextView) findViewById(R.id.tv_alco_ingr_value);
		tvAlcoIngrValues.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		
		Button btnChangeAlcoIngr = (Button) findViewById(R.id.btn_change_alco_ingr);
		btnChangeAlcoIngr.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnChangeAlcoIngr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow for alcoholic ingredients, listed from
				// AppSettings.cocktailsIngredientsAlco.
				CocktailDialog dialog = new CocktailDialog(FilterCoctailsActivity.this, CocktailDialog.TYPE_INGR_ALCO, false, AppSettings.cocktailsIngredientsAlco);
				dialog.setSelected(alcoIngr);
				dialog.setListener(new CocktailDialog.Listener() {
					@Override
					public void onApply(ArrayList<Integer> ids) {
						alcoIngr = ids;
						updateAlcoIngr();
					}
				});
				dialog.show();
			}
		});
		
		TextView tvNonAlcoIngr = (TextView) findViewById(R.id.tv_non_alco_ingr);
		tvNonAlcoIngr.setTypeface(TypefaceManager.typefaceProximaNovaLight);
		
		tvNonAlcoIngrValues = (TextView) findViewById(R.id.tv_non_alco_ingr_value);
		tvNonAlcoIngrValues.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		
		Button btnChangeNonAlcoIngr = (Button) findViewById(R.id.btn_change_non_alco_ingr);
		btnChangeNonAlcoIngr.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnChangeNonAlcoIngr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow for non-alcoholic ingredients, listed from
				// AppSettings.cocktailsIngrediendsNonAlco.
				CocktailDialog dialog = new CocktailDialog(FilterCoctailsActivity.this, CocktailDialog.TYPE_INGR_NON_ALCO, false, AppSettings.cocktailsIngrediendsNonAlco);
				dialog.setSelected(nonAlcoIngr);
				dialog.setListener(new CocktailDialog.Listener() {
					@Override
					public void onApply(ArrayList<Integer> ids) {
						nonAlcoIngr = ids;
						updateNonAlcoIngr();
					}
				});
				dialog.show();
			}
		});
		
		TextView tvCocktailsContain = (TextView) findViewById(R.id.tv_cocktails_contain);
		tvCocktailsContain.setTypeface(TypefaceManager.typefaceProximaNovaLight);
		
		isAllSelected = (IngrSelection) findViewById(R.id.is_all_selected);
		isAllSelected.setText(getString(R.string.ingr_all_selected));
		// Pre-selects the containment option that matches the saved CocktailsFilter.contain value.
		isAllSelected.setSelected(CocktailsFilter.contain == CocktailsFilter.CONTAIN_ALL_SELECTED);
		isAllSelected.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isAllSelected.setSelected(true);
				isOneFromSelected.setSelected(false);
				isAnyFromSelected.setSelected(false);
			}
		});
		
		isOneFromSelected = (IngrSelection) findViewById(R.id.is_one_from_selected);
		isOneFromSelected.setText(getString(R.string.ingr_one_from_selected));
		isOneFromSelected.setSelected(CocktailsFilter.contain == CocktailsFilter.CONTAIN_ONE_FROM_SELECTED);
		isOneFromSelected.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isAllSelected.setSelected(false);
				isOneFromSelected.setSelected(true);
				isAnyFromSelected.setSelected(false);
			}
		});
		
		isAnyFromSelected = (IngrSelection) findViewById(R.id.is_any_from_selected);
		isAnyFromSelected.setText(getString(R.string.ingr_any_from_selected));
		isAnyFromSelected.setSelected(CocktailsFilter.contain == CocktailsFilter.CONTAIN_ANY_FROM_SELECTED);
		isAnyFromSelected.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isAllSelected.setSelected(false);
				isOneFromSelected.setSelected(false);
				isAnyFromSelected.setSelected(true);
			}
		});
		
		Button btnApply = (Button) findViewById(R.id.btn_apply);
		btnApply.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnApply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishes the whole screen state to the static filter in one step, read by
				// whoever handles the result.
				CocktailsFilter.strong_non = btnAlcNon.isSelected();
				CocktailsFilter.strong_low = btnAlcLow.isSelected();
				CocktailsFilter.strong_medium = btnAlcMedium.isSelected();
				CocktailsFilter.strong_full = btnAlcFull.isSelected();
				// Each category is normalised: with 8 tastes available, choosing 0 or all 8 stores
				// null, while choosing 3 stores the local list by reference. The full-size check
				// compares counts only.
				if (tastes.size() == 0 || tastes.size() == AppSettings.cocktailsTastes.size())
					CocktailsFilter.tastes = null;
				else CocktailsFilter.tastes = tastes;
				if (styles.size() == 0 || styles.size() == AppSettings.cocktailsStyles.size())
					CocktailsFilter.styles = null;
				else CocktailsFilter.styles = styles;
				if (glasses.size() == 0 || glasses.size() == AppSettings.cocktailsGlasses.size())
					CocktailsFilter.glasses = null;
				else CocktailsFilter.glasses = glasses;
				if (alcoIngr.size() == 0 || alcoIngr.size() == AppSettings.cocktailsIngredientsAlco.size())
					CocktailsFilter.alcoIngr = null;
				else CocktailsFilter.alcoIngr = alcoIngr;
				if (nonAlcoIngr.size() == 0 || nonAlcoIngr.size() == AppSettings.cocktailsIngrediendsNonAlco.size())
					CocktailsFilter.nonAlcoIngr = null;
				else CocktailsFilter.nonAlcoIngr = nonAlcoIngr;
				// Any state other than A-Z being selected stores rating order.
				if (btnSortAZ.isSelected()) CocktailsFilter.sort = CocktailsFilter.SORT_AZ;
				else CocktailsFilter.sort = CocktailsFilter.SORT_RATING;
				// If no containment option is selected, contain keeps its previous value.
				if (isAllSelected.isSelected()) CocktailsFilter.contain = CocktailsFilter.CONTAIN_ALL_SELECTED;
				else if (isOneFromSelected.isSelected()) CocktailsFilter.contain = CocktailsFilter.CONTAIN_ONE_FROM_SELECTED;
				else if (isAnyFromSelected.isSelected()) CocktailsFilter.contain = CocktailsFilter.CONTAIN_ANY_FROM_SELECTED;
				// The result Intent carries no extras; the chosen filter travels only through
				// CocktailsFilter.
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		});
		
		// Draws the initial summaries from the copied lists. This must come after the lookups
		// above, because the update methods use those view fields.
		updateTastes();
		updateStyles();
		updateGlasses();
		updateAlcoIngr();
		updateNonAlcoIngr();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the activity_drinks menu; returning true lets it be shown.
		getMenuInflater().inflate(R.menu.activity_drinks, menu);
		return true;
	}

	/**
	 * Builds a comma-separated list of names in selection order, finding each id by a linear
	 * search of AppSettings.cocktailsTastes. Ids with no match are skipped, so ids [4, 99] with no
	 * taste 99 give just the name of taste 4.
	 */
	private void updateTastes() {
		// Uses the same "none or all means everything" rule as Apply, so the label matches what
		// will be stored.
		if (tastes.size() == 0 || tastes.size() == AppSettings.cocktailsTastes.size()) {
			tvTasteValues.setText(R.string.all_tastes);
		} else {
			String str = "";
			for (int i=0; i<tastes.size(); i++) {
				int id = tastes.get(i);
				for (int j=0; j<AppSettings.cocktailsTastes.size(); j++) {
					if (AppSettings.cocktailsTastes.get(j).id == id) {
						// The separator is added only once some name is already present, so a
						// skipped id leaves no stray comma.
						if (str.length() > 0) str += ", ";
						str += AppSettings.cocktailsTastes.get(j).name;
						break;
					}
				}
			}
			tvTasteValues.setText(str);
		}
	}
	
	/**
	 * Same rendering as updateTastes, over AppSettings.cocktailsStyles.
	 */
	private void updateStyles() {
		if (styles.size() == 0 || styles.size() == AppSettings.cocktailsStyles.size()) {
			tvStyleValues.setText(R.string.all_styles);
		} else {
			String str = "";
			for (int i=0; i<styles.size(); i++) {
				int id = styles.get(i);
				for (int j=0; j<AppSettings.cocktailsStyles.size(); j++) {
					if (AppSettings.cocktailsStyles.get(j).id == id) {
						if (str.length() > 0) str += ", ";
						str += AppSettings.cocktailsStyles.get(j).name;
						break;
					}
				}
			}
			tvStyleValues.setText(str);
		}
	}
	
	/**
	 * Lays the selected glasses into the grid row by row, in selection order. When none or all are
	 * selected, the plain text label is shown instead.
	 */
	private void updateGlasses() {
		// Treats a null list as empty before comparing it with the full glass count.
		int count = glasses != null ? glasses.size() : 0;
		if (count == 0 || count == AppSettings.cocktailsGlasses.size()) {
			tvGlassValues.setVisibility(View.VISIBLE);
			llLines.setVisibility(View.GONE);
		} else {
			tvGlassValues.setVisibility(View.GONE);
			llLines.setVisibility(View.VISIBLE);
			int ind = 0;
			// The grid fills row by row. With 7 glasses, row 1 fills all five cells, row 2 fills
			// two and hides three as INVISIBLE, and rows 3 and 4 are GONE. Past 20 glasses, the
			// extra ones are not shown.
			for (int i=0; i<4; i++) {
				LinearLayout llLine = (LinearLayout) findViewById(LINES[i]);
				if (count > 0) {
					llLine.setVisibility(View.VISIBLE);
					for (int j=0; j<5; j++) {
						LinearLayout llGlass = (LinearLayout) llLine.findViewById(LINE_LL[j]);
						if (count > 0) {
							llGlass.setVisibility(View.VISIBLE);
							ColoredImageView civGlass = (ColoredImageView) llLine.findViewById(LINE_CIV[j]);
							// ind walks the selection in order; subtracting one turns the 1-based
							// glass id into the GLASSES index.
							civGlass.setImageResource(GLASSES[glasses.get(ind) - 1]);
							// Every shown glass gets the same normal tint.
							civGlass.setNormalColor(Color.parseColor("#00E9FF"));
							--count;
							++ind;
						} else {
							// INVISIBLE keeps the empty cell's space, so a partly filled row keeps
							// the grid's column positions.
							llGlass.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					// Rows past the last glass are removed from layout entirely.
					llLine.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Same rendering as updateTastes, over AppSettings.cocktailsIngredientsAlco, with the shared
	 * "all ingredients" label.
	 */
	private void updateAlcoIngr() {
		if (alcoIngr.size() == 0 || alcoIngr.size() == AppSettings.cocktailsIngredientsAlco.size()) {
			tvAlcoIngrValues.setText(R.string.all_ingr);
		} else {
			String str = "";
			for (int i=0; i<alcoIngr.size(); i++) {
				int id = alcoIngr.get(i);
				for (int j=0; j<AppSettings.cocktailsIngredientsAlco.size(); j++) {
					if (AppSettings.cocktailsIngredientsAlco.get(j).id == id) {
						if (str.length() > 0) str += ", ";
						str += AppSettings.cocktailsIngredientsAlco.get(j).name;
						break;
					}
				}
			}
			tvAlcoIngrValues.setText(str);
		}
	}
	
	/**
	 * Same rendering as updateAlcoIngr, over AppSettings.cocktailsIngrediendsNonAlco.
	 */
	private void updateNonAlcoIngr() {
		if (nonAlcoIngr.size() == 0 || nonAlcoIngr.size() == AppSettings.cocktailsIngrediendsNonAlco.size()) {
			tvNonAlcoIngrValues.setText(R.string.all_ingr);
		} else {
			String str = "";
			for (int i=0; i<nonAlcoIngr.size(); i++) {
				int id = nonAlcoIngr.get(i);
				for (int j=0; j<AppSettings.cocktailsIngrediendsNonAlco.size(); j++) {
					if (AppSettings.cocktailsIngrediendsNonAlco.get(j).id == id) {
						if (str.length() > 0) str += ", ";
						str += AppSettings.cocktailsIngrediendsNonAlco.get(j).name;
						break;
					}
				}
			}
			tvNonAlcoIngrValues.setText(str);
		}
	}
}
