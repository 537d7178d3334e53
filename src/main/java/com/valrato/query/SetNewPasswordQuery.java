/*
 * Posts a new password together with two hash strings and maps the reply to an int result code,
 * the same way the recovery request does. The constructor adds all four pairs and then calls
 * getResponse with POST itself, so any extra pair must be added before that call.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

import org.apache.http.message.BasicNameValuePair;

public class SetNewPasswordQuery extends WebQuery {
    public static final int RESULT_UnknownError = -1;
    public static final int RESULT_Success = 0;
    public static final int RESULT_UnknownUser = 801;
    public static final int RESULT_ObsoleteLink = 813;

    @Override
    public Data getData() {
        Data data = new Data();

        try {
            if(getResult()) {
                // success true gives 0; otherwise the error code is used, e.g. 813 equals
                // RESULT_ObsoleteLink, and -1 when the reply carries none.
                if(mJSONResponse.has("success") && mJSONResponse.getBoolean("success"))
                    data.result = RESULT_Success;
                else data.result = mJSONResponse.optInt("error", RESULT_UnknownError);
            }
        } catch (Exception e) { }

        return data;
    }

    /**
     * Its int result hides the String result inherited from WebQueryData.
     */
    public class Data extends WebQueryData {
        /**
         * A failed request reports an unknown error.
         */
        public int result = RESULT_UnknownError;
    }

    public SetNewPasswordQuery(final AppSettings settings, final String hash, final String userHash, final String password) {
        super();

        mURLBuilder.setPath("users/setnewpassword");
        nameValuePairs.add(new BasicNameValuePair("device_token", settings.getContentToken()));
        nameValuePairs.add(new BasicNameValuePair("hash", hash));
        nameValuePairs.add(new BasicNameValuePair("userHash", userHash));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        getResponse("POST");
    }
}
