package com.valrato.query;

import com.valrato.settings.AppSettings;

import org.apache.http.message.BasicNameValuePair;

/**
 * Answers as LoginQuery; 812 when the e-mail or the network's account is taken.
 */
public class RegisterQuery extends LoginQuery {

    /**
     * type 4 registers with the password; 1 to 3 with the social network's token instead.
     */
    public RegisterQuery(final AppSettings settings, final String email, final String name, final String password, final int type, final String token) {
        super(settings);

        mURLBuilder.setPath("users/register");
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("username", name));
        if (type < NETWORKS.length) {
            nameValuePairs.add(new BasicNameValuePair("network", NETWORKS[type]));
            nameValuePairs.add(new BasicNameValuePair("token", token));
        } else {
            nameValuePairs.add(new BasicNameValuePair("password", password));
        }
    }
}
