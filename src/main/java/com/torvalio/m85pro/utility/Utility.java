/*
 * Static helpers for the app: reading the installed version and telephony values, showing toasts
 * and dialogs from resource ids or plain strings, building API URLs from a fixed base, computing a
 * legacy hex password hash, and copying cookies from an Apache HTTP client into the WebView cookie
 * store. No method keeps state; each works only on the Context, resources, bytes or client passed
 * in.
 */
package com.torvalio.m85pro.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.torvalio.m85pro.R;

import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utility {
	
	/**
	 * Looks up the package by its fixed name rather than the context's own, and falls back to
	 * "0.0.0" if that package is not installed.
	 */
	public static String getAppVersion(Context context) {
		PackageInfo i = null;
		PackageManager pm = context.getPackageManager();
		try { 
			i = pm.getPackageInfo("com.torvalio.m85pro", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "0.0.0";
		} 
		return i.versionName;
    }
	
	public static String getDeviceId(Context context) {
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);   
		return tManager.getDeviceId();
	}
	
	public static String getPhoneNumber(Context context) {
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);   
		return tManager.getLine1Number();
	}
	
	public static void showToast(Context context, int strId) {
		String str = context.getResources().getString(strId);
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * The resource string is appended as the path after the fixed API base, so it should not start
	 * with a slash.
	 */
	public static String getUrl(Resources res, int strId) {
		return "http://m.app-service.example/api/" + res.getString(strId);
	}
	
	// Legacy 16-hex-digit password hash; spaces and tabs in the input are skipped.
	public static String oldPassword(byte[] password) {
		byte ch;
		// The starting seeds and the add counter are mixed with every non-blank byte; an input
		// made only of spaces or tabs skips the loop and yields "5030573512345671".
		long nr = 0x50305735L, nr2 = 0x12345671L, add = 7;
		
		// A null or empty array returns null, while a non-empty all-blank array still yields a
		// hash.
		if (null != password && password.length > 0) {
			for (int i = 0; i < password.length; i++) {
				
				if (password[i] == ' ' || password[i] == '\t') {
					continue;
				}
				
				ch 		= password[i];
				// Java bytes are signed, so bytes above 0x7F enter the arithmetic as negative
				// values; the sums run in 64-bit longs and are not reduced until after the loop.
				nr		^= (((nr & 0x0000003FL) + add) * ch + (nr << 8));
				nr2		+= (nr2 << 8) ^ nr;
				add		+= ch;
			}
			// Both values are cut to 31 bits, so the first hex digit of each half is at most 7.
			nr &= 0x7FFFFFFFL;
			nr2 &= 0x7FFFFFFFL;		
		} else {

			return null;
		}
		
		StringBuilder sb = new StringBuilder(16);
		
		// Each 4-bit field is printed on its own, so leading zeros are kept and each half is
		// always exactly 8 lowercase hex digits.
		sb.append(Long.toString((nr & 0xF0000000L) >> 28, 16));
		sb.append(Long.toString((nr & 0x0F000000L) >> 24, 16));
		sb.append(Long.toString((nr & 0x00F00000L) >> 20, 16));
		sb.append(Long.toString((nr & 0x000F0000L) >> 16, 16));
		sb.append(Long.toString((nr & 0x0000F000L) >> 12, 16));
		sb.append(Long.toString((nr & 0x00000F00L) >> 8, 16));
		sb.append(Long.toString((nr & 0x000000F0L) >> 4, 16));
		sb.append(Long.toString((nr & 0x0000000FL), 16));
		
		sb.append(Long.toString((nr2 & 0xF0000000L) >> 28, 16));
		sb.append(Long.toString((nr2 & 0x0F000000L) >> 24, 16));
		sb.append(Long.toString((nr2 & 0x00F00000L) >> 20, 16));
		sb.append(Long.toString((nr2 & 0x000F0000L) >> 16, 16));
		sb.append(Long.toString((nr2 & 0x0000F000L) >> 12, 16));
		sb.append(Long.toString((nr2 & 0x00000F00L) >> 8, 16));
		sb.append(Long.toString((nr2 & 0x000000F0L) >> 4, 16));
		sb.append(Long.toString((nr2 & 0x0000000FL), 16));
		
		return sb.toString();
	}

	public static void alertMessage(Context context, int strTitleID, int strMessageID)
	{
		String strTitle = context.getResources().getString(strTitleID);
		String strMessage = context.getResources().getString(strMessageID);
		// Resolves both ids to text and hands off to the String overload, so both overloads build
		// the same one-button dialog.
		alertMessage(context, strTitle, strMessage);
	}
	
	public static void alertMessage(Context context, String strTitle, String strMessage)
	{
		new AlertDialog.Builder(context)
		.setTitle(strTitle)
		.setMessage(strMessage)
		.setPositiveButton(R.string.alert_dlg_btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}

    public static void showExitDialog(final Activity activity) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(R.string.Quit_Dialog_Title);
        adb.setMessage(R.string.Quit_Dialog_Text);
        adb.setPositiveButton(R.string.Quit_Dialog_Submit,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        // A null listener on the cancel button just lets the dialog dismiss itself, leaving the
        // activity running.
        adb.setNegativeButton(R.string.Quit_Dialog_Cancel, null);
        adb.show();
    }

    public static void setHttpClientCookie(HttpClient httpClient, Context context)
    {
        // The client must be a DefaultHttpClient, or this cast throws ClassCastException.
        List<Cookie> cookies = ((DefaultHttpClient) httpClient).getCookieStore().getCookies();
        if (cookies.isEmpty() == false) {
            // createInstance must run before CookieSyncManager.getInstance below, which otherwise
            // throws IllegalStateException.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            for (Cookie cookie : cookies) {
                // Only name, value and path are copied; each cookie is stored under its own domain
                // and the store is synced after every cookie.
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath();
                cookieManager.setCookie(cookie.getDomain(), cookieString);
                CookieSyncManager.getInstance().sync();
            }
        }
    }
}
