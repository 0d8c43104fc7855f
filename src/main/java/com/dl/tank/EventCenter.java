/*
 * Declares three static native methods implemented outside Java, covering listener notification, a
 * per-uid product check and a product listing.
 */
package com.dl.tank;

import java.util.Hashtable;

public class EventCenter {
    public static native void notifyListeners(int type, Hashtable<String, String> params);
    public static native int isCtrlProduct(String uid);
    public static native String getProducts();
}
