/*
 * Reports whether the device has a connected network by asking ConnectivityManager, through the
 * Cocos2d-x context, for its active network. Returns false when the context, the service or an
 * active network is missing, and true only when that network is connected.
 */
package com.dl.tank;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Reachability {
	public static boolean isNetReachable() {
        System.out.println("enter isNetReachable");
        Context cxt = Cocos2dxActivity.getContext();
        if (cxt != null) {
            ConnectivityManager cm = (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                
                if (netInfo!= null && netInfo.isConnected()) {
                	return true;
                }
            }
        }
        return false;
    }
}
