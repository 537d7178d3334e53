/*
 * Loads a review article and builds its screen. LoadTask fetches a ReviewQuery by the "ID" extra.
 * onPostExecute sets the header picture and caption, then walks the blocks in server order and
 * inflates rows from ROWS into ll_info.
 */
package com.valrato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.query.ReviewQuery;
import com.valrato.types.Block;
import com.valrato.widgets.CocktailImage;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shows one review article loaded by the String "ID" extra: its picture and title, then its
 * blocks in the cocktail screen's block layouts (headings, quote, bulleted, numbered and fact
 * lists, text; a gallery is left out).
 */
public class ReviewActivity extends BasicActivity {

	/**
	 * Layout and text view of each block type 1..9; a list type (5, 6, 7) takes one row per child.
	 */
	private static final int[][] ROWS = { {},
			{ R.layout.listitem_reviewone_block1, R.id.tv_reviewone_block1 },
			{ R.layout.listitem_reviewone_block2, R.id.tv_reviewone_block2 },
			{ R.layout.listitem_reviewone_block3, 0 },
			{ R.layout.listitem_reviewone_block4, R.id.tv_reviewone_block4 },
			{ R.layout.block_pointed_text, R.id.tv_text },
			{ R.layout.block_numered_text, R.id.tv_text },
			{ R.layout.block_fact, R.id.tv_text },
			{},
			{ R.layout.block_text, R.id.tv_text } };

	private String ID;

	public ReviewActivity() {
		super(R.layout.activity_review);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ID = getIntent().getStringExtra("ID");
		new LoadTask().execute();
	}

	private class LoadTask extends QueryTask<Void, Void, ReviewQuery> {

		@Override
		protected ReviewQuery doInBackground(final Void... params) {
			ReviewQuery reviewQuery = new ReviewQuery(appSettings, ID);
			reviewQuery.getResponse();
			return reviewQuery;
		}

		@Override
		protected void onPostExecute(final ReviewQuery reviewQuery) {
			if (checkResult(reviewQuery)) {
				ReviewQuery.Data review = reviewQuery.getData();
				CocktailImage image = (CocktailImage) findViewById(R.id.image);
				image.setPicture(review.picture);
				image.setCaption(review.title.toUpperCase(Locale.getDefault()), 1.0f);
				LinearLayout llInfo = (LinearLayout) findViewById(R.id.ll_info);
				for (Block block : review.blocks) {
					// Skips types outside 1..9 and those whose ROWS entry is empty, so an unknown
					// type neither breaks the index nor adds a view.
					if (block.type < 1 || block.type >= ROWS.length || ROWS[block.type].length == 0)
						continue;
					// For types 5, 6 and 7 each child becomes its own row; e.g. a type 6 block
					// with three children inflates block_numered_text three times. Every other
					// type uses the block itself as its one row.
					List<Block> rows = (block.type >= 5 && block.type <= 7) ? block.child_blocks : Collections.singletonList(block);
					for (Block row : rows) {
						View view = inflater.inflate(ROWS[block.type][0], llInfo, false);
						// Type 3 has no text view (id 0), so its layout is added without text.
						if (ROWS[block.type][1] != 0) {
							TextView text = (TextView) view.findViewById(ROWS[block.type][1]);
							// Types 1 and 2 are shown in upper case in the default locale; the
							// rest keep their text.
							text.setText(block.type <= 2 ? row.text.toUpperCase(Locale.getDefault()) : row.text);
						}
						// Only layouts with a tv_number view show the row's number; for the others
						// findViewById returns null.
						TextView number = (TextView) view.findViewById(R.id.tv_number);
						if (number != null)
							number.setText(Integer.toString(row.number));
						llInfo.addView(view);
					}
				}
			}
			super.onPostExecute(reviewQuery);
		}
	}
}
