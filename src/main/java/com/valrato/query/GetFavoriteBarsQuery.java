/*
 * Fetches the user's favourite bars with a POST whose tokens and user id go as body pairs instead
 * of URL parameters, then turns each entry of the reply's bars array into a Bar. getData reads the
 * reply only when getResult() is true, and fills bars only when success is true. Any exception
 * during parsing is swallowed, so the caller gets whatever was built up to that point.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Bar;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetFavoriteBarsQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        try {
            if(getResult()) {
                // getBoolean throws when success is missing or not a boolean; the catch then
                // returns success false and no bars.
                data.success = mJSONResponse.getBoolean("success");
                if(data.success) {
                    JSONArray barsArray = mJSONResponse.getJSONArray("bars");
                    JSONObject barJSONObject;
                    Bar bar;
                    for(int i=0; i<barsArray.length(); i++) {
                        // The cast throws if an element is not an object, which ends the loop;
                        // bars already added stay in the list.
                        barJSONObject = (JSONObject)barsArray.get(i);
                        bar = new Bar();
                        // A missing id yields -1, a missing coordinate yields NaN from optDouble,
                        // and a missing string field yields an empty string.
                        bar.id = barJSONObject.optInt("id", -1);
                        bar.name = barJSONObject.optString("title");
                        bar.picList.add(barJSONObject.optString("picture"));
                        bar.lat = barJSONObject.optDouble("latitude");
                        bar.lng = barJSONObject.optDouble("longitude");
                        bar.info = barJSONObject.optString("common_info");
                        bar.cityName = barJSONObject.optString("city");
                        bar.address = barJSONObject.optString("address");
                        bar.phone = barJSONObject.optString("phone");
                        // work_hours is required: getJSONObject throws when it is absent, so that
                        // bar is never added and the bars after it are not parsed.
                        JSONObject workingTimeJSONObject = barJSONObject.getJSONObject("work_hours");
                        // workingTimeList1 receives seven strings in Sunday-through-Saturday
                        // order, so index 0 is Sunday and index 6 is Saturday.
                        bar.workingTimeList1.add(workingTimeJSONObject.optString("working_time_sun"));
                        bar.workingTimeList1.add(workingTimeJSONObject.optString("working_time_mon"));
                        bar.workingTimeList1.add(workingTimeJSONObject.optString("working_time_tue"));
                        bar.workingTimeList1.add(workingTimeJSONObject.optString("working_time_wed"));
                        bar.workingTimeList1.add(workingTimeJSONObject.optString("working_time_thu"));
                        bar.workingTimeList1.add(workingTimeJSONObject.optString("working_time_fri"));
                        bar.workingTimeList1.add(workingTimeJSONObject.optString("working_time_sat"));
                        // isNull is true both for a missing key and for a JSON null, and either
                        // case stores "0", so workingTimeList2 also gets seven entries in the same
                        // Sunday-first order.
                        if(workingTimeJSONObject.isNull("working_time_day_sun")) bar.workingTimeList2.add("0"); else bar.workingTimeList2.add(workingTimeJSONObject.optString("working_time_day_sun"));
                        if(workingTimeJSONObject.isNull("working_time_day_mon")) bar.workingTimeList2.add("0"); else bar.workingTimeList2.add(workingTimeJSONObject.optString("working_time_day_mon"));
                        if(workingTimeJSONObject.isNull("working_time_day_tue")) bar.workingTimeList2.add("0"); else bar.workingTimeList2.add(workingTimeJSONObject.optString("working_time_day_tue"));
                        if(workingTimeJSONObject.isNull("working_time_day_wed")) bar.workingTimeList2.add("0"); else bar.workingTimeList2.add(workingTimeJSONObject.optString("working_time_day_wed"));
                        if(workingTimeJSONObject.isNull("working_time_day_thu")) bar.workingTimeList2.add("0"); else bar.workingTimeList2.add(workingTimeJSONObject.optString("working_time_day_thu"));
                        if(workingTimeJSONObject.isNull("working_time_day_fri")) bar.workingTimeList2.add("0"); else bar.workingTimeList2.add(workingTimeJSONObject.optString("working_time_day_fri"));
                        if(workingTimeJSONObject.isNull("working_time_day_sat")) bar.workingTimeList2.add("0"); else bar.workingTimeList2.add(workingTimeJSONObject.optString("working_time_day_sat"));
                        // The bar is added only after all its fields are read, so a bar that fails
                        // midway never appears half-filled.
                        data.bars.add(bar);
                    }
                }
            }
        } catch (Exception e) { }

        return data;
    }

    public class Data extends WebQueryData {
        public boolean success = false;
        public ArrayList<Bar> bars = new ArrayList<Bar>();
    }

    public GetFavoriteBarsQuery(final AppSettings settings) {
        super("POST");

        mURLBuilder.setPath("userBarFavorites/sync");
        // Values go into nameValuePairs, not mURLBuilder parameters as in the GET queries.
        nameValuePairs.add(new BasicNameValuePair(DEVICE_TOKEN, settings.getContentToken()));
        nameValuePairs.add(new BasicNameValuePair(USER_TOKEN, settings.getUserToken()));
        nameValuePairs.add(new BasicNameValuePair("user_id", settings.getUserId()));
    }
}
