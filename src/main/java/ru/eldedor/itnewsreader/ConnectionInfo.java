/*
 * Reports whether the device currently has a connected network, using the system
 * ConnectivityManager.
 */
package ru.eldedor.itnewsreader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionInfo {

    private Context mContext;
    private ConnectivityManager mConnMgr;

    public ConnectionInfo(Context context) {
        this.mContext = context;
        // The service is looked up once, so each isConnected call reads the current active network
        // from the same manager.
        this.mConnMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected(){
        NetworkInfo networkInfo = mConnMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }
}
