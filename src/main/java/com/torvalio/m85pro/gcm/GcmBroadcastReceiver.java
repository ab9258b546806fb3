package com.torvalio.m85pro.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GcmBroadcastReceiver extends GCMBroadcastReceiver {
	
	// 라이브러리 기본 서비스 이름 대신 GcmIntentService 를 사용합니다.
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GcmIntentService.class.getName();
	}
}
