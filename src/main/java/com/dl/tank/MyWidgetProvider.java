/*
 * Home-screen widget provider that only logs the deleted, disabled and enabled callbacks before
 * deferring to AppWidgetProvider's default handling; it does not override onUpdate.
 */
package com.dl.tank;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class MyWidgetProvider  extends AppWidgetProvider
{
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) 
	{
		TankLog.logVerbose("MyWidgetProvider.onDeleted");
		super.onDeleted(context,appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) 
	{
		TankLog.logVerbose("MyWidgetProvider.onDisabled");
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) 
	{
		TankLog.logVerbose("MyWidgetProvider.onEnabled");
		super.onEnabled(context);
	}
}
