/*
 * Shows the reviews of one bar in a list, with a footer button that opens AddCommentActivity.
 * LoadTask fetches the reviews with CommentsQuery and replaces the comments list, which
 * CommentsAdapter reads directly. LoadTask runs in onCreate and again after each added review.
 * Each row can start a TranslateTask, which rewrites the text of its Comment in place and
 * refreshes the list. After a review is added, the running count becomes the screen's result, and
 * the review may be shared through shareFacebook, inherited from BasicWithSNActivity.
 */
package com.valrato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.CommentsQuery;
import com.valrato.query.TranslateCommentQuery;
import com.valrato.types.Comment;
import com.valrato.widgets.WebImageView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The reviews of a bar ("bar_id", "bar_name"). Reviews written from here are counted and returned
 * to the caller as "count".
 */
public class CommentsActivity extends BasicWithSNActivity {
	private final static int ADD_COMMENT = 1;

	/**
	 * These are the thresholds in minutes for each unit, in ascending order and paired by index
	 * with AGE_STRINGS: minute, hour, day, week, a month of 30 days and a year of 365 days.
	 */
	private static final int[] AGE_MINUTES = { 1, 60, 60 * 24, 60 * 24 * 7, 60 * 24 * 30, 60 * 24 * 365 };
	private static final int[] AGE_STRINGS = { R.string.minutes_ago, R.string.hours_ago, R.string.days_ago, R.string.weeks_ago,
			R.string.months_ago, R.string.years_ago };

	private int barId;
	private String barName;
	/**
	 * Counts the reviews added during this visit; the count is sent back as "count".
	 */
	private int added = 0;
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private CommentsAdapter adapter;

	public CommentsActivity() {
		super(R.layout.activity_comments);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		barId = getIntent().getIntExtra("bar_id", 0);
		barName = getIntent().getStringExtra("bar_name");

		TextView tvBarName = (TextView) findViewById(R.id.tv_bar_name);
		tvBarName.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		tvBarName.setText(barName);

		ListView listView = (ListView) findViewById(R.id.list);
		// The add button sits in a list footer, so it follows the last review instead of staying
		// fixed on the screen.
		View footer = inflater.inflate(R.layout.footer_comments, listView, false);
		Button btnAddComment = (Button) footer.findViewById(R.id.btnAddComment);
		btnAddComment.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnAddComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommentsActivity.this, AddCommentActivity.class);
				intent.putExtra("bar_id", barId);
				intent.putExtra("bar_name", barName);
				startActivityForResult(intent, ADD_COMMENT);
			}
		});
		listView.addFooterView(footer);
		adapter = new CommentsAdapter(this);
		listView.setAdapter(adapter);

		new LoadTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ADD_COMMENT && resultCode == RESULT_OK) {
			added++;
			// The result is replaced on every added review, so after two additions the caller
			// receives count 2.
			setResult(RESULT_OK, new Intent().putExtra("count", added));
			// As on the bar screen, a returned Intent asks to share the new review on Facebook.
			if (data != null)
				shareFacebook(data.getStringExtra("bar_name"), data.getStringExtra("comment"), data.getStringExtra("share_url"),
						data.getStringExtra("picture_url"));
			// The list is fetched again so the new review appears, and the comments list is
			// replaced with the one just loaded.
			new LoadTask().execute();
		}
	}

	/**
	 * How long ago, in the largest unit that fits: "5 minutes ago", "3 days ago".
	 */
	private String getAge(int minutes) {
		// The loop starts from the largest unit and steps down until the threshold fits. For
		// example, 90 minutes stops at index 1 and gives 90/60 = 1 hour. 3000 minutes stops at
		// index 2 and gives 3000/1440 = 2 days. Anything under 60, including 0, ends at index 0
		// with the raw minutes.
		int i = AGE_MINUTES.length - 1;
		while (i > 0 && minutes < AGE_MINUTES[i])
			i--;
		// Integer division truncates, so 119 minutes shows as 1 hour.
		return getString(AGE_STRINGS[i], minutes / AGE_MINUTES[i]);
	}

	private class CommentsAdapter extends BaseAdapter {

		/**
		 * This inflater shadows the activity's own inflater field and is built from the context
		 * passed to the constructor.
		 */
		private LayoutInflater inflater;

		public CommentsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Comment getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// Row views are looked up and styled once, when the row is inflated, and kept in a
			// ViewHolder tag, so recycled rows only get their data bound again.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.listitem_comments, parent, false);
				holder.avatar = (WebImageView) view.findViewById(R.id.iv_avatar);
				holder.avatar.setCircle(true);
				holder.name = (TextView) view.findViewById(R.id.tv_user_name);
				holder.name.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				holder.date = (TextView) view.findViewById(R.id.tv_review_date);
				holder.date.setTypeface(TypefaceManager.typefaceProximaNovaLight);
				holder.text = (TextView) view.findViewById(R.id.tv_comment_text);
				holder.text.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				holder.photo = (WebImageView) view.findViewById(R.id.iv_photo);
				holder.rate = (ImageView) view.findViewById(R.id.icon_rate);
				holder.translate = (Button) view.findViewById(R.id.btn_show_translation);
				holder.translate.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Every field is set on each bind, including the fallbacks for an empty picture and an
			// empty name, because a recycled row still shows the previous review.
			final Comment comment = getItem(position);
			if (comment.user_picture.isEmpty())
				holder.avatar.setImageResource(R.drawable.avatar);
			else
				holder.avatar.setImageURL(comment.user_picture);
			holder.name.setText(comment.user_name.isEmpty() ? getString(R.string.unknown_user) : comment.user_name);
			holder.date.setText(getAge(comment.time));
			holder.text.setText(comment.text);
			holder.photo.setVisibility(comment.photo.isEmpty() ? View.GONE : View.VISIBLE);
			holder.photo.setImageURL(comment.photo.isEmpty() ? null : comment.photo);
			// rate: 1 like, 2 dislike, 0 neither.
			holder.rate.setVisibility(comment.rate == 0 ? View.GONE : View.VISIBLE);
			holder.rate.setImageResource(comment.rate == 2 ? R.drawable.img_report_dislike : R.drawable.img_report_like);
			// The translate button is hidden once the review is translated, or when its language
			// matches the device language. The match ignores case, so "EN" matches "en".
			holder.translate.setVisibility(comment.translated || comment.text_lang.equalsIgnoreCase(Locale.getDefault().getLanguage()) ? View.GONE
					: View.VISIBLE);
			// The listener is replaced on every bind, so a recycled row translates the review it
			// now shows, not the one it was created for.
			holder.translate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new TranslateTask(comment).execute();
				}
			});
			return view;
		}

		private class ViewHolder {
			public WebImageView avatar;
			public TextView name;
			public TextView date;
			public TextView text;
			public WebImageView photo;
			public ImageView rate;
			public Button translate;
		}
	}

	private class LoadTask extends BasicActivity.QueryTask<Void, Void, CommentsQuery> {
		@Override
		protected CommentsQuery doInBackground(Void... params) {
			CommentsQuery query = new CommentsQuery(appSettings, barId);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(CommentsQuery query) {
			if (checkResult(query)) {
				comments = query.getData().comments;
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(query);
		}
	}

	/**
	 * The app's own reviews are translated by id, the others (Foursquare tips) by translate_id.
	 */
	private class TranslateTask extends BasicActivity.QueryTask<Void, Void, TranslateCommentQuery> {
		private Comment comment;

		public TranslateTask(Comment comment) {
			this.comment = comment;
		}

		@Override
		protected TranslateCommentQuery doInBackground(Void... params) {
			String lang = Locale.getDefault().getLanguage();
			TranslateCommentQuery query = comment.source == Comment.SOURSE_DA ? new TranslateCommentQuery(appSettings, comment.id, lang)
					: new TranslateCommentQuery(appSettings, comment.translate_id, barId, lang);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(TranslateCommentQuery query) {
			if (checkResult(query)) {
				// The translated text overwrites the Comment held in the comments list, and the
				// translated flag hides its button on the next bind.
				comment.text = query.getData().text;
				comment.translated = true;
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(query);
		}
	}
}
