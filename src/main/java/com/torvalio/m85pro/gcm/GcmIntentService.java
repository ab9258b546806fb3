/*
 * Receives GCM callbacks. A pushed message raises a fixed notification that opens IntroActivity,
 * and a completed registration sends the new id to the server through GcmRegister. Errors and
 * unregistration are only logged.
 */
package com.torvalio.m85pro.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.torvalio.m85pro.R;
import com.torvalio.m85pro.activity.IntroActivity;

public class GcmIntentService extends GCMBaseIntentService {
	
	static String re_message = null;
	
	// 노티피케이션
	private static void generateNotification(Context context, String message) {
		NotificationManager notiManager = (NotificationManager) context.getSystemService
				(Context.NOTIFICATION_SERVICE);

		CharSequence gcm_message = "축하!! 회원님에게 선마일리지가 적립 되었음을 알려드립니다. ";
		
		Intent intent = new Intent(context,IntroActivity.class);
		// The context here is a service, not an activity, so starting an activity from it needs a
		// new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		PendingIntent pendingIntent = PendingIntent.getActivity
				(context,0,intent,0);
		
		// The notify call below uses id 0, so each new message replaces the previous notification
		// instead of adding another; auto-cancel removes it when it is tapped.
		Notification noti = new NotificationCompat.Builder(context)
				.setContentTitle("85pro쇼핑 Message").setContentText(gcm_message)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("방금 85pro 쇼핑몰에 회원님의 선마일리지가 적립 되었습니다. 소비가 소득이 되는 85pro 쇼핑몰에서 회원님의 꿈을 이루시길 바랍니다.")
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS)
				.build();
		// id 값
		notiManager.notify(0, noti);
	}
	
	
	@Override
	protected void onError(Context context, String errorId) {
		Log.e("error", "gcm error");
	}
	

	@Override
	protected void onMessage(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		Log.e("getmessage", "getmessage:"+msg);
		
		generateNotification(context, msg);
	}

	// GCM 등록 완료 시 기기 정보를 서버에 전달
	@Override
	protected void onRegistered(Context context, String regId) {
		Log.e("getmessage", "GCM 테스트 Registered");
		
		GcmRegister mobileInfoProcessThread = new GcmRegister(context, regId);
		// run is called directly, so the server request happens on the thread that delivers this
		// callback.
		mobileInfoProcessThread.run();
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.e("키를 제거합니다.(GCM INTENTSERVICE)", "제거되었습니다.");
	}
}
