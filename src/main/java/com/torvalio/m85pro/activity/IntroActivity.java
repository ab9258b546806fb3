/*
 * Starts MainActivity as soon as it is created and then finishes itself, so this screen never
 * stays on the back stack.
 */
package com.torvalio.m85pro.activity;

import android.content.Intent;
import android.os.Bundle;

public class IntroActivity extends AbstractActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 로그인 화면으로 이동
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
