package com.fennovio.springliliesntulips;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Resources {

    // Placeholder: the first commit does not give the privacy page's address (see README)
    public static String privacyPolicy = "https://example.com/privacy";

    /**
     * True only with an active network that reports itself connected; no active network gives
     * false.
     */
    public static boolean isInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
