// Stand-in for the native game library (cocos2dcpp) under Robolectric: answers EventCenter's
// natives. It records each event with its table, and answers getProducts and isCtrlProduct from
// the product list ("&"-separated) and the controlled ids that its caller sets; empty by default.
package com.dl.tank;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EventCenter.class)
public class ShadowEventCenter {
	public static final List<Integer> types = new ArrayList<Integer>();
	public static final List<Hashtable<String, String>> tables = new ArrayList<Hashtable<String, String>>();
	public static String products = "";
	public static final Set<String> controlled = new HashSet<String>();

	@Implementation
	protected static void notifyListeners(int type, Hashtable<String, String> params) {
		types.add(type);
		tables.add(params);
	}

	@Implementation
	protected static int isCtrlProduct(String uid) {
		return controlled.contains(uid) ? 1 : 0;
	}

	@Implementation
	protected static String getProducts() {
		return products;
	}

	/** The table sent with the last event of this type, or null. */
	public static Hashtable<String, String> last(int type) {
		int i = types.lastIndexOf(type);
		return i < 0 ? null : tables.get(i);
	}

	public static void clear() {
		types.clear();
		tables.clear();
		products = "";
		controlled.clear();
	}
}
