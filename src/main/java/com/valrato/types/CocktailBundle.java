/*
 * Holds a cocktail bundle that is parsed from JSON and passed between Android components as a
 * Parcelable. parse requires only id. writeToParcel and readFromParcel must keep the same field
 * order. type is not parceled, so a restored bundle always has type BUNDLE.
 */
package com.valrato.types;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CocktailBundle implements Parcelable{
	public static final int ALL_COCKTAILS = 0;
	public static final int BUNDLE = 1;

	/**
	 * Neither parse nor readFromParcel assigns type, so ALL_COCKTAILS only appears when a caller
	 * sets it.
	 */
	public int type = BUNDLE;
	public int id = -1;
	public String title;
	public String picture;
	public int count = 0;
	
	public CocktailBundle() {};
	
	public static CocktailBundle parse(JSONObject o){
		try {
			CocktailBundle c = new CocktailBundle();
			c.id = o.getInt("id");
			c.title = o.optString("title");
			c.picture = o.optString("picture");
			// A missing count keeps 0, and a missing title or picture becomes an empty string.
			c.count = o.optInt("count", 0);
			return c;
		} catch (JSONException e) {
			return null;
		}
	}
	
	@Override
    public int describeContents() {
        return 0;
    }
	
	//getting parcel and creating object from it
    public CocktailBundle(Parcel in){
        readFromParcel(in);
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them (id, title, picture,
     * count), or values land in the wrong fields.
     */
    public void readFromParcel(Parcel in) {
    	id = in.readInt();
    	title = in.readString();
    	picture = in.readString();
    	count = in.readInt();
	}
    
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(picture);
		dest.writeInt(count);
    }
	
	/**
	 * The Parcelable framework looks up this static CREATOR to rebuild bundles and arrays of
	 * bundles from a Parcel.
	 */
	public static final Parcelable.Creator<CocktailBundle> CREATOR
    = new Parcelable.Creator<CocktailBundle>() {
        public CocktailBundle createFromParcel(Parcel in) {
            return new CocktailBundle(in);
        }

        public CocktailBundle[] newArray(int size) {
            return new CocktailBundle[size];
        }
    };

}
