/*
 * Keeps bars in a SQLite database opened for writing at construction, spread over three tables.
 * The bars table holds one row per bar, bars_types holds one row per type, and bars_working holds
 * opening hours, each keyed by id_bar. In bars_working, working_day_arr is "1" or "2" to mark
 * which of the bar's two hour lists a row came from. addBar writes all three tables only for an id
 * not yet present. getBarById rebuilds a Bar from all three tables, while getAllBars reads only
 * bars and bars_types. The connection stays open until close().
 */
package com.valrato.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrato.types.Bar;
import com.valrato.types.BarType;

import java.util.ArrayList;

public class DataBase {

	private final OpenHelper oh;
	protected final SQLiteDatabase db;

	public DataBase(Context context) {
		oh = new OpenHelper(context);
		db = oh.getWritableDatabase();
	}

	public void close() {
		oh.close();
	}

	public void addBar(Bar b) {
		// A bar already stored under this id is left unchanged; nothing is written for it.
		if (!barExistInDB(b.id)) {
			// values are bound as text
			String sql = "Insert into bars (id, title, rating, picture, latitude, longitude, common_info, city_name, address, phone)  VALUES (?,?,?,?,?,?,?,?,?,?)";
			// Apostrophes in the text fields become backticks before storing. The rating is always
			// stored as "0", and only the first picture is kept.
			db.execSQL(sql, new Object[] {
					String.valueOf(b.id),
					b.name.replace("'", "`"),
					"0",
					String.valueOf(b.picList.get(0)),
					String.valueOf(b.lat),
					String.valueOf(b.lng),
					b.info.replace("'", "`"),
					b.cityName.replace("'", "`"),
					b.address.replace("'", "`"),
					String.valueOf(b.phone) });
			for (int i = 0; i < b.types.size(); i++) {
				BarType type = b.types.get(i);
				sql = "Insert into bars_types (id_bar, id, name)  VALUES (?,?,?)";
				db.execSQL(sql, new Object[] { String.valueOf(b.id),
						String.valueOf(type.id), type.name.replace("'", "`") });
			}
			String[] days = { "working_time_sun", "working_time_mon",
					"working_time_tue", "working_time_wed", "working_time_thu",
					"working_time_fri", "working_time_sat" };
			String[] days2 = { "working_time_day_sun", "working_time_day_mon",
					"working_time_day_tue", "working_time_day_wed",
					"working_time_day_thu", "working_time_day_fri",
					"working_time_day_sat" };
			// Hours are matched to day names by position: entry 0 goes under working_time_sun,
			// entry 1 under working_time_mon, and so on. Each list is indexed against the seven
			// names.
			for (int i = 0; i < b.workingTimeList1.size(); i++) {
				sql = "Insert into bars_working (id_bar, working_day, working_time, working_day_arr)  VALUES (?,?,?,?)";
				db.execSQL(sql, new Object[] { String.valueOf(b.id), days[i],
						String.valueOf(b.workingTimeList1.get(i)), "1" });
			}
			for (int i = 0; i < b.workingTimeList2.size(); i++) {
				sql = "Insert into bars_working (id_bar, working_day, working_time, working_day_arr)  VALUES (?,?,?,?)";
				db.execSQL(sql, new Object[] { String.valueOf(b.id), days2[i],
						String.valueOf(b.workingTimeList2.get(i)), "2" });
			}
		}
	}

	private boolean barExistInDB(int id) {
		boolean retVal = false;
		String sql = "Select * from bars where id = '" + id + "'";
		Cursor cur_val = db.rawQuery(sql, null);
		// The bar exists if the query returns at least one row.
		if (cur_val.moveToFirst()) {
			retVal = true;
		}
		cur_val.close();
		return retVal;
	}

	public ArrayList<Bar> getAllBars() {
		ArrayList<Bar> retVal = new ArrayList<>();

		String sql = "Select id, title, rating , dist, picture , latitude , longitude , common_info , city_id , city_name , address , phone  from bars ";
		Cursor cur_val = db.rawQuery(sql, null);
		// On an empty table the cursor is already after the last row, so the loop is skipped and
		// an empty list is returned.
		cur_val.moveToFirst();
		while (!cur_val.isAfterLast()) {
			Bar b = new Bar();
			b.id = cur_val.getInt(cur_val.getColumnIndex("id"));
			b.name = cur_val.getString(cur_val.getColumnIndex("title"));
			b.picList.add(cur_val.getString(cur_val.getColumnIndex("picture")));
			// Latitude and longitude are read as strings and parsed here, whereas getBarById reads
			// them with getDouble.
			b.lat = Double.parseDouble(cur_val.getString(cur_val
					.getColumnIndex("latitude")));
			b.lng = Double.parseDouble(cur_val.getString(cur_val
					.getColumnIndex("longitude")));
			b.info = cur_val.getString(cur_val.getColumnIndex("common_info"));
			b.cityName = cur_val
					.getString(cur_val.getColumnIndex("city_name"));
			b.address = cur_val.getString(cur_val.getColumnIndex("address"));
			b.phone = cur_val.getString(cur_val.getColumnIndex("phone"));

			// Runs one types query per bar row; hours are not loaded, so the two hour lists stay
			// as new Bar() leaves them.
			String sql_types = "Select id_bar, id, name from bars_types where id_bar = '"
					+ b.id + "'";
			Cursor cur_val_types = db.rawQuery(sql_types, null);
			if (cur_val_types.moveToFirst()) {
				while (!cur_val_types.isAfterLast()) {
					b.types.add(new BarType(cur_val_types.getInt(cur_val_types
							.getColumnIndex("id")), cur_val_types
							.getString(cur_val_types.getColumnIndex("name"))));
					cur_val_types.moveToNext();
				}
			}
			cur_val_types.close();
			retVal.add(b);
			cur_val.moveToNext();
		}
		cur_val.close();
		return retVal;
	}

	public Bar getBarById(int id) {
		Bar b = new Bar();
		String sql = "Select id, title, rating, dist, picture, latitude, longitude, common_info, city_id, city_name, address, phone  from bars where id = '"
				+ id + "'";
		Cursor cur_val = db.rawQuery(sql, null);
		// If no row matches, b keeps whatever new Bar() sets. The types lookup below then uses
		// b.id, while the two hours queries use the id argument.
		if (cur_val.moveToFirst()) {
			b.id = cur_val.getInt(cur_val.getColumnIndex("id"));
			b.name = cur_val.getString(cur_val.getColumnIndex("title"));
			b.picList.add(cur_val.getString(cur_val.getColumnIndex("picture")));
			b.lat = cur_val.getDouble(cur_val.getColumnIndex("latitude"));
			b.lng = cur_val.getDouble(cur_val.getColumnIndex("longitude"));
			b.info = cur_val.getString(cur_val.getColumnIndex("common_info"));
			b.cityName = cur_val.getString(cur_val.getColumnIndex("city_name"));
			b.address = cur_val.getString(cur_val.getColumnIndex("address"));
			b.phone = cur_val.getString(cur_val.getColumnIndex("phone"));

		}
		cur_val.close();

		String sql_types = "Select id_bar, id, name from bars_types where id_bar = '"
				+ b.id + "'";
		Cursor cur_val_types = db.rawQuery(sql_types, null);
		if (cur_val_types.moveToFirst()) {
			while (!cur_val_types.isAfterLast()) {
				b.types.add(new BarType(cur_val_types.getInt(cur_val_types
						.getColumnIndex("id")), cur_val_types
						.getString(cur_val_types.getColumnIndex("name"))));
				cur_val_types.moveToNext();
			}
		}
		cur_val_types.close();

		// Reads the rows that addBar marked "1". Concatenating the string "1" and, in the next
		// query, the char '2' both produce plain digits in the SQL.
		String sql_ours = "Select id_bar, working_day , working_time  from bars_working where working_day_arr = "
				+ "1" + " and id_bar = '" + id + "'";
		Cursor cur_val_ours = db.rawQuery(sql_ours, null);
		if (cur_val_ours.moveToFirst()) {
			cur_val_ours.moveToFirst();
			while (!cur_val_ours.isAfterLast()) {
				// Only the times are read back, in the order the cursor returns them; the stored
				// day names are not used.
				b.workingTimeList1.add(cur_val_ours.getString(cur_val_ours
						.getColumnIndex("working_time")));
				cur_val_ours.moveToNext();
			}
		}
		cur_val_ours.close();

		String sql_ours2 = "Select id_bar, working_day , working_time  from bars_working where working_day_arr ="
				+ '2' + " and id_bar = '" + id + "'";
		Cursor cur_val_ours2 = db.rawQuery(sql_ours2, null);
		if (cur_val_ours2.moveToFirst()) {
			cur_val_ours2.moveToFirst();
			while (!cur_val_ours2.isAfterLast()) {
				b.workingTimeList2.add(cur_val_ours2.getString(cur_val_ours2
						.getColumnIndex("working_time")));
				cur_val_ours2.moveToNext();
			}

		}
		cur_val_ours2.close();
		return b;
	}

	public void deleteBar(int barId) {
		// The bars row is removed first, then its rows in bars_types and bars_working, which are
		// matched on id_bar.
		String sql = "Delete from bars where id = '" + barId + "'";
		db.execSQL(sql);
		// its types and hours go too, or a later addBar would store them a second time
		db.execSQL("Delete from bars_types where id_bar = ?", new Object[] { barId });
		db.execSQL("Delete from bars_working where id_bar = ?", new Object[] { barId });
	}

	/**
	 * Rows with id 0 or below are kept, with their types and hours.
	 */
	public void clear() {
		// The same id > 0 condition is applied to each of the three tables.
		String sql = "Delete from bars where id >0";
		db.execSQL(sql);
		db.execSQL("Delete from bars_types where id_bar >0");
		String sql2 = "Delete from bars_working where id_bar >0";
		db.execSQL(sql2);
	}

}
