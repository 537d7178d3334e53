/*
 * Asks the server to start password recovery for an email address and maps the reply to an int
 * result code. Unlike most queries here, the constructor passes no method to super and instead
 * calls getResponse with POST itself, after the path and pairs are set.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

import org.apache.http.message.BasicNameValuePair;

public class RestorePasswordQuery extends WebQuery {

    public static final int RESULT_UnknownError = -1;
    public static final int RESULT_Success = 0;
    public static final int RESULT_UnknownUser = 801;
    public static final int RESULT_SocialNetworkUser = 811;

    @Override
    public Data getData() {
        Data data = new Data();

        try {
            if(getResult()) {
                // E.g. {"success":true} gives 0, {"error":801} gives 801 (RESULT_UnknownUser), and
                // a reply with neither gives -1; a success value that is not a boolean throws and
                // leaves -1.
                if(mJSONResponse.has("success") && mJSONResponse.getBoolean("success"))
                    data.result = RESULT_Success;
                else data.result = mJSONResponse.optInt("error", RESULT_UnknownError);
            }
        } catch (Exception e) { }

        return data;
    }

    public class Data extends WebQueryData {
        public int result = RESULT_UnknownError;
    }

    public RestorePasswordQuery(final AppSettings settings, final String email) {
        super();

        mURLBuilder.setPath("users/recovery");
        nameValuePairs.add(new BasicNameValuePair("device_token", settings.getContentToken()));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        getResponse("POST");
    }
}
