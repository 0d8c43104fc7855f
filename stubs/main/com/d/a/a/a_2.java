// Stand-in for the analytics SDK that the game calls through these obfuscated names: logs each
// call with its values under the tag "a_2"; nothing is sent.
package com.d.a.a;

import android.content.Context;
import android.util.Log;

public class a_2 {
	private static void log(String call) {
		Log.i("a_2", call);
	}

	public static void a(boolean enabled) {
		log("a(" + enabled + ")");
	}

	public static void a(Context context) {
		log("a(context)");
	}

	public static void b(Context context) {
		log("b(context)");
	}

	public static void c(Context context) {
		log("c(context)");
	}

	public static void d(Context context) {
		log("d(context)");
	}

	public static void a(String level) {
		log("a(" + level + ")");
	}

	public static void b(String level) {
		log("b(" + level + ")");
	}

	public static void c(String level) {
		log("c(" + level + ")");
	}

	public static void a(String item, int number, double price) {
		log("a(" + item + ", " + number + ", " + price + ")");
	}

	public static void b(String item, int number, double price) {
		log("b(" + item + ", " + number + ", " + price + ")");
	}

	public static void a(double money, String item, int number, double price, int source) {
		log("a(" + money + ", " + item + ", " + number + ", " + price + ", " + source + ")");
	}

	public static void a(Context context, String event) {
		log("a(context, " + event + ")");
	}

	public static void a(Context context, String event, long duration) {
		log("a(context, " + event + ", " + duration + ")");
	}
}
