/*
 * Static utilities whose only shared state is PocketTank.context. They cover runtime checks for an
 * attached debugger, a debuggable build flag and an emulator property, and they hand energy
 * reminder scheduling to the PocketTank activity. They also build comma-separated local date
 * strings, do date arithmetic on such strings, and apply a repeating-key XOR to byte arrays. Every
 * check catches its own failures and reports false instead of throwing.
 */
package com.dl.tank;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Hashtable;

public class Helper {
	/**
	 * Reports whether a debugger is attached at the moment of the call; any exception from the
	 * query yields false.
	 */
	public static boolean DC()
	{
		TankLog.logVerbose("invoke DC");
		boolean result = false;
		try
		{
			result = Debug.isDebuggerConnected();
		}
		catch (Exception e)
		{
			// ignore exception
		}
		return result;
	}
	
	/**
	 * Reads FLAG_DEBUGGABLE from the application info of PocketTank.context; a null context throws
	 * inside the try and so also yields false.
	 */
	public static boolean DM()
	{
		TankLog.logVerbose("invoke DM");
	    boolean result = false;
	    try
	    {
	    	Context ctx =  PocketTank.context;
    		ApplicationInfo appinfo = ctx.getApplicationInfo();
    		result = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    }
	    catch (Exception e)
	    {
	    	// ignore exception
	    }
	    return result;
	}
	/**
	 * Runs getprop for ro.kernel.qemu and returns true only when the first output line parses as
	 * the integer 1; an empty, blank or non-numeric line, or any other failure, gives false.
	 */
	public static boolean EM()
	{
		TankLog.logVerbose("invoke EM");
		Process process = null;
		DataOutputStream dos = null;
		boolean emu = true;
		try {
			process = Runtime.getRuntime().exec("getprop ro.kernel.qemu");
			dos = new DataOutputStream(process.getOutputStream());
			BufferedReader rdr = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			dos.writeBytes("exit\n");
			dos.flush();
			process.waitFor();
			
			String result = rdr.readLine();
			int emuBit = Integer.valueOf(result).intValue();
			emu = (1 == emuBit);
		} catch (Exception e) {
			emu = false;
		} finally {
			try
			{
				if (null != dos) dos.close();
				process.destroy();
			}
			catch (Exception e) {}
		}
		return (emu);
	}
	
    public static void startRemind(String start){
        Context ctx = PocketTank.context;
        if(null != ctx) {
            // The cast assumes the stored context is the PocketTank activity itself; any other
            // Context type throws ClassCastException.
            PocketTank activity = (PocketTank) ctx;
            // start must be numeric text, since a non-numeric string throws NumberFormatException
            // here.
            activity.scheduleEnergyNotification(Double.parseDouble(start));
        }
    }
    public static void cancelRemind(){
        Context ctx = PocketTank.context;
        if(null != ctx) {
            PocketTank activity = (PocketTank) ctx;
            activity.cancelEnergyNotification();
        }
    }
    public static String localtime() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based and DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday,
        // so the seven fields are year, zero-based month, day, weekday, hour, minute and second.
        return String.format("%d,%d,%d,%d,%d,%d,%d", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now
                .get(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_WEEK), now.get(Calendar.HOUR_OF_DAY), now
                .get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    public static String dateafter(String start, String add) {
        // Reads the first six fields as year, zero-based month, day, hour, minute and second and
        // ignores any further fields; fewer than six fields throws ArrayIndexOutOfBoundsException.
        String[] s_date = start.split(",");
        int year = Integer.parseInt(s_date[0]);
        int mon = Integer.parseInt(s_date[1]);
        int day = Integer.parseInt(s_date[2]);
        int hour = Integer.parseInt(s_date[3]);
        int min = Integer.parseInt(s_date[4]);
        int sec = Integer.parseInt(s_date[5]);
        // Starting from the current instant means milliseconds keep their present value; only the
        // six set fields are overwritten.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, mon);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        // add is parsed as a double and truncated toward zero, so 90.9 adds 90 seconds; with
        // second 50 that rolls to 2 minutes later at second 20.
        calendar.add(Calendar.SECOND, (int)Double.parseDouble(add));

        return String.format("%d,%d,%d,%d,%d,%d,%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

	public static double datetime () {
		// The integer division truncates before widening to double, so the result is whole seconds
		// with no fraction.
		return System.currentTimeMillis() / 1000;
	}
	
	public static Hashtable<String, String> datetoday () {
		return null;
	}

    /**
     * XORs each source byte with the key byte at its index modulo the key length, so applying it
     * twice with the same key restores the input. An empty src returns an empty array, while an
     * empty key with non-empty src throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] xorEndecode(byte[] src, byte[] key) {
        byte[] dest = new byte[src.length];
        int i = 0;
        int j = 0;
        while (i < src.length) {
            dest[i] = (byte) ((src[i]) ^ (key[j++]));
            if (j >= key.length) j = 0;
            ++i;
        }
        return dest;
    }
}
