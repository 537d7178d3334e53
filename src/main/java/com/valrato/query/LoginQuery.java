/*
 * Signs a user in with a POST, either with e-mail and password on "users/login" or with a social
 * network's token on "users/social". Both public constructors go through the protected one, which
 * adds the device token first. getData maps the response to a result code, and on success
 * setLoginUser copies the user into CommonHelper for saving.
 */
package com.valrato.query;

import com.valrato.helpers.CommonHelper;
import com.valrato.settings.AppSettings;

import org.apache.http.message.BasicNameValuePair;

public class LoginQuery extends WebQuery {

    /**
     * Social networks by the "type" the login screens use: 1 Facebook, 2 Twitter, 3 Google.
     */
    public static final String[] NETWORKS = {"", "facebook", "twitter", "google"};

    /**
     * Any value other than these three is an error code passed on from the server.
     */
    public static final int RESULT_UnknownError = -1;
    public static final int RESULT_Success = 0;
    public static final int RESULT_UnknownUser = 801;

    @Override
    public Data getData() {
        Data data = new Data();

        if(getResult()) {
            if(mJSONResponse.optBoolean("success", false)) {
                data.result = RESULT_Success;
                data.user_token = mJSONResponse.optString("user_token");
                data.user_id = mJSONResponse.optString("user_id");
                data.username = mJSONResponse.optString("username");
                data.userPicture = mJSONResponse.optString("userPicture");
            } else {
                // Without success, the server's "error" becomes the result, or -1 when it is
                // absent, and its message is kept.
                data.result = mJSONResponse.optInt("error", RESULT_UnknownError);
                data.message = mJSONResponse.optString("message");
            }
        }

        return data;
    }

    public class Data extends WebQueryData {
        public int result = RESULT_UnknownError;
        public String message = "";
        /**
         * These stay null unless the login succeeds; on success a missing key gives "".
         */
        public String user_token, user_id, username, userPicture;

        /**
         * Hands the signed-in user to CommonHelper, whose saveUserToken keeps it.
         */
        public void setLoginUser() {
            CommonHelper.loginToken = user_token;
            CommonHelper.loginUserId = user_id;
            CommonHelper.loginUserName = username;
            CommonHelper.loginUserAvatar = userPicture;
        }
    }

    /**
     * Protected, so only subclasses and this package can start from just the device token and add
     * their own path and fields.
     */
    protected LoginQuery(final AppSettings settings) {
        super("POST");

        nameValuePairs.add(new BasicNameValuePair(DEVICE_TOKEN, settings.getContentToken()));
    }

    public LoginQuery(final AppSettings settings, final String email, final String password) {
        this(settings);

        mURLBuilder.setPath("users/login");
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));
    }

    /**
     * Sign-in with a social network's token; type as in NETWORKS.
     */
    public LoginQuery(final AppSettings settings, final int type, final String token) {
        this(settings);

        mURLBuilder.setPath("users/social");
        // type is used as an index into NETWORKS, so it must lie in 0..3; type 1 sends "facebook".
        nameValuePairs.add(new BasicNameValuePair("network", NETWORKS[type]));
        nameValuePairs.add(new BasicNameValuePair("token", token));
    }
}
