/*
 * Groups the counts and pictures of the events, deals and all-bars entries with a list of
 * BarBundle items, and makes the set Parcelable. Bundles are written inline after their count
 * rather than as separate parcelables, so readFromParcel rebuilds each one with the
 * BarBundle(Parcel) constructor in the same order.
 */
package com.valrato.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrato.query.WebQueryData;

import java.util.ArrayList;

public class BarsBundlesQueryData extends WebQueryData implements Parcelable {
	public int events_count;
	public String events_picture;
	public int deals_count;
	public String deals_picture;
	public int all_bars_count;
	public String all_bars_picture;
	
	public ArrayList<BarBundle> bundles;
	
	public BarsBundlesQueryData()
	{
		super();
		events_count = 0;
		deals_count = 0;
		all_bars_count = 0;
		
		bundles = new ArrayList<BarBundle>();
	}
	
	// **************************************************
	// Parcelable implementation
	// **************************************************
	// 数据的接口实现
    @Override
    public int describeContents(){
        return 0;
    }
    
    // Writing data
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
    	parcel.writeInt(this.events_count);
    	parcel.writeString(this.events_picture);
    	parcel.writeInt(this.deals_count);
    	parcel.writeString(this.deals_picture);
    	parcel.writeInt(this.all_bars_count);
    	parcel.writeString(this.all_bars_picture);
    	
    	// Writing the size first tells the reader how many BarBundle records follow.
    	parcel.writeInt(this.bundles.size());
		for(int ii = 0; ii < this.bundles.size(); ii++)
			this.bundles.get(ii).writeToParcel(parcel,flags);
    }
    
    public void readFromParcel(Parcel parcel)
    {
    	this.events_count = parcel.readInt();
    	this.events_picture = parcel.readString();
    	this.deals_count = parcel.readInt();
    	this.deals_picture = parcel.readString();
    	this.all_bars_count = parcel.readInt();
    	this.all_bars_picture = parcel.readString();

    	// Clearing first stops a second read on the same object from adding to the old bundles.
    	this.bundles.clear();
		int size = parcel.readInt();
		for(int ii = 0; ii < size; ii++)
			this.bundles.add(new BarBundle(parcel));
    }
    
    private BarsBundlesQueryData(Parcel parcel) {
    	// this() creates the bundles list that readFromParcel clears and fills; without it bundles
    	// would be null.
    	this();
    	readFromParcel(parcel);
    }
    
    // Parcelable.Creator 的内容为如何从 Parcel 数据中创建出对象
    public static final Parcelable.Creator<BarsBundlesQueryData> CREATOR = 
    		new Parcelable.Creator<BarsBundlesQueryData>() {        
        // 实现从 Parcel 中读取数据      
    	@Override
    	public BarsBundlesQueryData createFromParcel(Parcel p) { 
            return new BarsBundlesQueryData(p); 
        } 
    	
        @Override
        public BarsBundlesQueryData[] newArray(int size) {
            return new BarsBundlesQueryData[size];
        }
    };
}
