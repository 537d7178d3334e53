/*
 * Describes a titled group with a picture and an item count, parsed from JSON and passed between
 * Android components as a Parcelable. The int constants name the kinds of group stored in type;
 * instances built by the no-arg constructor or by parse are BUNDLE.
 */
package com.valrato.types;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BarBundle implements Parcelable {
	public static final int ALL_BARS = 0;
	public static final int EVENTS = 1;
	public static final int DEALS = 2;
	public static final int BUNDLE = 3;
	
	public int type;
	public int id;
	public String title;
	public String picture;
	public int count;
	
	public BarBundle()
	{
		this.type = BUNDLE;
		this.id = -1;
		this.count = 0;
	}
	
	/**
	 * Only id is required; a missing id makes parse return null.
	 */
	public static BarBundle parse(JSONObject json)
	{
		BarBundle ret = null;
		try {
            ret = new BarBundle();
			ret.id = json.getInt("id");
			ret.title = json.optString("title");
			ret.picture = json.optString("picture");
            ret.count = json.optInt("count", 0);
		} catch(JSONException e){
			ret = null;
		}
		return ret;
	}
	
	// 数据的接口实现
    @Override
    public int describeContents(){
        return 0;
    }
    
    // Writing data
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
    	// The write order id, title, picture, count must match readFromParcel exactly; type is not
    	// written.
    	parcel.writeInt(this.id);
    	parcel.writeString(this.title);
    	parcel.writeString(this.picture);
    	parcel.writeInt(this.count);
    }
    
    public void readFromParcel(Parcel parcel)
    {
    	this.id = parcel.readInt();
    	this.title = parcel.readString();
    	this.picture = parcel.readString();
    	this.count= parcel.readInt();
    }
    
    /**
     * This constructor does not run the no-arg one, so after unparcelling type keeps the int
     * default 0, which equals ALL_BARS. BarsBundlesQueryData also reads its bundles through this
     * constructor.
     */
    public BarBundle(Parcel parcel) {
    	readFromParcel(parcel);
    }
    
    // Parcelable.Creator 的内容为如何从 Parcel 数据中创建出对象
    public static final Parcelable.Creator<BarBundle> CREATOR = 
    		new Parcelable.Creator<BarBundle>() {        
        // 实现从 Parcel 中读取数据      
    	@Override
    	public BarBundle createFromParcel(Parcel p) { 
            return new BarBundle(p); 
        } 
    	
        @Override
        public BarBundle[] newArray(int size) {
            return new BarBundle[size];
        }
    };
}
