/*
 * Static helpers that read, write and delete string values in one private SharedPreferences file,
 * "pref", which every caller shares.
 */
package com.torvalio.m85pro.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
	
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE);
	}
	
	// 저장되지 않은 값은 "" 로 돌려줍니다.
	public static String getPreferences(Context context, String key) {
		return getSharedPreferences(context).getString(key, "");
	}
	
	public static void savePreferences(Context context, String key, String value) {
		// commit() writes synchronously, so the value is stored before this method returns.
		getSharedPreferences(context).edit().putString(key, value).commit();
	}
	
	public static void removePreferences(Context context, String key) {
		getSharedPreferences(context).edit().remove(key).commit();
	}
}
