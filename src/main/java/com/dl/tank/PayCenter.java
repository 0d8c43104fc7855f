/*
 * Acts as a process-wide singleton bridge from game code to Android. Static entry points fetch the
 * lazily created instance and forward to private helpers that use the main activity stored by
 * setBwActivity. Email, URLs, toasts, the package name and the app version all need that activity,
 * so it must be set before any of them runs. Several requests are passed on as numbered events
 * through EventCenter, and startIAPay keeps a copy of the payment data that later point requests
 * and getData hand out. The remaining static methods log a line through TankLog and then call
 * com.d.a.a.a_2, or show and hide ads on the activity.
 */
package com.dl.tank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.util.Hashtable;

public class PayCenter {
	
	/**
	 * Created on the first instance() call and kept for the life of the process; every static
	 * entry point goes through it.
	 */
	private static PayCenter sInstance = null;
	
	private Activity payActivity;
	private PocketTank bwActivity;
	/**
	 * Copy of the map last passed to startIAPay; it stays null until that runs.
	 */
	private Hashtable data;
	
	private PayCenter() {
	}
	
	private void sendEmailChooser(String chooserStyle, String recepient, String subject, String body, String chooserCaption) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
		// EXTRA_EMAIL takes an array, so the single recipient is wrapped; subject and body are
		// added only when they are non-null.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recepient } ); 
		if (body != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		}
		if (subject != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		}
		// The MIME type limits the chooser to apps that accept message/rfc822 content.
		emailIntent.setType("message/rfc822");

		final Intent chooser = Intent.createChooser(emailIntent, chooserCaption);
		// Launched from the stored main activity, so setBwActivity must have run first or this
		// throws NullPointerException.
		bwActivity.startActivity(chooser); 
	}
	
	public static void sendEmail(String chooserStyle, String recepient, String subject, String body, String chooserCaption) {
		PayCenter.instance().sendEmailChooser(chooserStyle, recepient, subject, body, chooserCaption);
	}

	private void openUrl(String url) {
		final Intent browser = new Intent();
		browser.setAction(Intent.ACTION_VIEW);
		browser.setData(Uri.parse(url));
		bwActivity.startActivity(browser);
	}
	
	public static void openWebBrowser(final String url) {
		PayCenter.instance().openUrl(url);
	}
	
	public static String getPkgName() {
		return PayCenter.instance().getBwActivity().getPackageName();
	}
	
	/** 获取应用版本号 */
	public static String getAppVersion() {
		Context context = PayCenter.instance().getBwActivity();
		// Returns an empty string in three cases: no activity is set, the package lookup fails, or
		// versionName is null; with versionName "1.2" the result is "1.2".
		if (context == null) {
			return "";
		}
		String version = "";
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return version;
		}
		if (packInfo != null) {
			if (packInfo.versionName != null) {
				version = packInfo.versionName;
			}
		}	
		return version;
	}

	public void closePayActivity() {
		if (payActivity != null) {
			payActivity.finish();
		}
		// Listeners are notified even when no pay activity is registered; 998 is the same number
		// startIAPay uses as its activity request code.
		EventCenter.notifyListeners(998, null);
	}
	
	public static void quitGame() {
		// Ends the whole process at once, so activity callbacks such as onPause and onDestroy do
		// not run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	public void startIAPay(Hashtable data) {
		// Copied into a new table so later changes the caller makes to its own map don't reach the
		// stored data.
		this.data = new Hashtable(data);
		Intent intent = new Intent(bwActivity, PayActivity.class);
		bwActivity.startActivityForResult(intent, 998);
	}

	public static PayCenter instance() {
		if (sInstance == null) {
			sInstance = new PayCenter();
		}
		return sInstance;
	}

	public void setPayActivity(Activity activity) {
		payActivity = activity;
	}
	
	public PocketTank getBwActivity() {
		return bwActivity;
	}
	
	public void setBwActivity(PocketTank activity) {
		bwActivity = activity;
	}

	public Activity getPayActivity() {
		return payActivity;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// For TapJoy
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void showToast(final String msg) {
		final String ms = (msg == null) ? "" : msg;
		if (bwActivity != null) {
			Toast.makeText(bwActivity, ms, Toast.LENGTH_SHORT).show();			
		}
	}
	
	public static void makeToast(String msg) {
		PayCenter.instance().showToast(msg);
	}
	
	private void requestYoumiPoints() {
		// Sends the stored payment data, which is still null if startIAPay has never run.
		EventCenter.notifyListeners(200, data);
	}
	
	private void requestWapPoints() {
		
	}
	
	private void openYoumiOffers() {		
	}

	private void openWapOffers() {	
	}
	
	private void deductYoumiPoints(int amount) {
		// The amount is not passed on; listeners receive an empty table.
		EventCenter.notifyListeners(202, new Hashtable());
	}
	
	private void deductWapPoints(int amount) {
		
	}
	
	public static void startRequestForYoumiPoint() {
		PayCenter.instance().requestYoumiPoints();
	}
	
	public static void startRequestForWapPoint() {
		PayCenter.instance().requestWapPoints();
	}
	
	public static void showYoumiOffers() {
		PayCenter.instance().openYoumiOffers();
	}
	
	public static void showWapOffers() {
		PayCenter.instance().openWapOffers();
	}
	
	public static void spendYoumiPoint(int amount) {
		PayCenter.instance().deductYoumiPoints(amount);
	}
	
	public static void spendWapPoint(int amount) {
		PayCenter.instance().deductWapPoints(amount);
	}
	
	public void getUpdatePoints(String currencyName, int pointTotal){
		Hashtable param = new Hashtable();
		// Null strings become empty because Hashtable rejects null values; the total travels as a
		// decimal string, so 250 becomes "250".
		param.put("currency", currencyName == null ? "" : currencyName);
		param.put("points", Integer.toString(pointTotal));
		EventCenter.notifyListeners(102, param);
	}
	
	public void getUpdatePointsFailed(String error){
		Hashtable param = new Hashtable();
		param.put("error", error == null ? "" : error);
		EventCenter.notifyListeners(100, param);
	}
	
	public void onPointBalanceChange(int amount) {
		
	}
	
	public Hashtable getData() {
		return data;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// For umeng sdk
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void umBuy(String property, int duration, double price) {
		TankLog.logVerbose(String.format("um-buy: %s number-%d price-%f", property, duration, price));
		com.d.a.a.a_2.a(property, duration, price);
	}
	
	public static void umPay(
			String money, String item, String number, String price, String source) {
		// All four strings must parse: money "0.99", number "3", price "0.33" and source "1" work,
		// while "abc" throws NumberFormatException before anything is logged or sent.
		double dMoney = Double.parseDouble(money);
		int nNumber = Integer.parseInt(number);
		double dPrice = Double.parseDouble(price);
		int nSource = Integer.parseInt(source);
		TankLog.logVerbose(String.format("um-pay: %s money-%f number-%d price-%f source-%d", 
				item, dMoney, nNumber, dPrice, nSource));
		com.d.a.a.a_2.a(dMoney, item, nNumber, dPrice, nSource);
	}
	
	public static void umUse(String itemName, int number, double price) {
		TankLog.logVerbose(String.format("um-use: %s number-%d price-%f", itemName, number, price));
		com.d.a.a.a_2.b(itemName, number, price);
	}
	
	public static void umStartLevel(String level) {
		TankLog.logVerbose("um-startlevel: " + level);
		com.d.a.a.a_2.a(level);
	}
	
	public static void umFinishLevel(String level) {
		TankLog.logVerbose("um-finishlevel: " + level);
		com.d.a.a.a_2.b(level);
	}
	
	public static void umFailLevel(String level) {
		TankLog.logVerbose("um-faillevel: " + level);
		com.d.a.a.a_2.c(level);
	}

	public static void umOnEvent(String event) {
		TankLog.logVerbose("um-onevent: " + event);
		com.d.a.a.a_2.a(PocketTank.context, event);
	}
	
	public static void umOnEventDuration(String event, long duration) {
		TankLog.logVerbose(String.format("um-duration: %s duration-%d", event, duration));
		com.d.a.a.a_2.a(PocketTank.context, event, duration);
	}
	
	public static void showAd() {
		// Goes through the static context set in PocketTank.onCreate rather than the singleton's
		// activity; before that runs the value is null and nothing happens.
		PocketTank activity = (PocketTank) PocketTank.context;
		if (activity != null) {
			activity.showAd();
		}
	}
	
	public static void closeAd() {
		PocketTank activity = (PocketTank) PocketTank.context;
		if (activity != null) {
			activity.hideAd();
		}
	}
}
