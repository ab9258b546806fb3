/*
 * Shows a login form, checks the entered id and password, and logs in on a background thread. On
 * success it saves the credentials the user chose and opens MobileWebActivity. The click listener
 * starts doLoginThreadProcessing, which fills the shared userId, password and encryptedPassword
 * fields, posts the server reply to handler and then registers the device for GCM. When the reply
 * is "true", handler runs loginProcess on the UI thread.
 */
package com.torvalio.m85pro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.torvalio.m85pro.R;
import com.torvalio.m85pro.application.M85ProApplication;
import com.torvalio.m85pro.gcm.GcmRegister;
import com.torvalio.m85pro.utility.Preference;
import com.torvalio.m85pro.utility.Utility;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class MainActivity extends AbstractActivity {
	
	private Button mBtnLogin;
	private EditText mTxtId, mTxtPw;
	private CheckBox mChkSaveId, mChkSavePw;
	/**
	 * The login thread writes these before posting the reply to handler, and loginProcess then
	 * reads them on the UI thread; oldPassword holds the saved encoded password until the user
	 * refocuses the password field.
	 */
	private String userId, password, oldPassword, encryptedPassword;
	
	/**
	 * Sender id handed to GCMRegistrar.register when the device has no registration id yet.
	 */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 
	
	private View.OnClickListener mOnClickListener = new clickListener();
	private View.OnFocusChangeListener mOnFocusChangeListener = new focusChangeListener();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        this.mBtnLogin = findViewById(R.id.btnLogin);
        this.mTxtId = findViewById(R.id.txtId);
        this.mTxtPw = findViewById(R.id.txtPw);
        this.mChkSaveId = findViewById(R.id.chkSaveId);
        this.mChkSavePw = findViewById(R.id.chkSavePw);
        
        mTxtPw.setOnFocusChangeListener(mOnFocusChangeListener);
        mBtnLogin.setOnClickListener(mOnClickListener);
        mChkSaveId.setOnClickListener(mOnClickListener);
        mChkSavePw.setOnClickListener(mOnClickListener);
        
        // The password is restored only when an id was saved, matching the click rule that saving
        // the password implies saving the id.
        String saveId = Preference.getPreferences(this, "saveId");
        String savePw = Preference.getPreferences(this, "savePw");
        String saveOldPw = Preference.getPreferences(this, "saveOldPw");
        if(saveId != null && !"".equals(saveId)) {
        	mTxtId.setText(saveId);
        	mChkSaveId.setChecked(true);
        	if(savePw != null && !"".equals(savePw)) {
        		mChkSavePw.setChecked(true);
        		// savePw holds the masked text written by loginProcess, so the field shows
        		// asterisks while oldPassword supplies the value actually sent.
        		mTxtPw.setText(savePw);
        		this.oldPassword = saveOldPw;
        	}
        }
    }
    
    // 메시지 작업
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultData = (String)msg.obj;
			// Only the exact reply "true" counts as success; the empty messages posted on network
			// errors carry a null obj, so they show the failure alert.
			if("true".equals(resultData)) {
				// 로그인 성공
				loginProcess(MainActivity.this);
			} else {
				// 로그인 실패
				Utility.alertMessage(MainActivity.this, R.string.login_fail_title, R.string.login_fail_message);
			}
		}
	};
	
	// 로그인 로직 
	private Runnable doLoginThreadProcessing = new Runnable() {
		@Override
		public void run() {
			userId = mTxtId.getText().toString();
			password = mTxtPw.getText().toString();
			
			// A restored, untouched password skips encoding and reuses the stored encoded value; a
			// typed password is encoded from its bytes by Utility.oldPassword.
			if(MainActivity.this.oldPassword != null && !"".equals(MainActivity.this.oldPassword)) {
				encryptedPassword = MainActivity.this.oldPassword;
			} else {
				encryptedPassword = Utility.oldPassword(password.getBytes());
			}
		   
			try {
				
				// 접속할 서버 주소
				StringBuffer sb = new StringBuffer();
				sb.append(Utility.getUrl(getResources(), R.string.urlProcLogin));
				sb.append("?userId=").append(URLEncoder.encode(userId, "UTF-8"));
				sb.append("&password=").append(encryptedPassword);
				String apiUrl = sb.toString();
				
				// 공용 HttpClient 가져오기
				M85ProApplication app = (M85ProApplication)getApplication();
				HttpClient httpClient = app.getHttpclient();
				
				// Http 연결 설정
				HttpGet httpGet = new HttpGet(apiUrl);
				
				// 연결 실행
				HttpResponse response = httpClient.execute(httpGet);
				
				// Http 연결 후 전송된 문자열 추출
				HttpEntity entity = response.getEntity();
				String responseString = EntityUtils.toString(entity);
				
				// httpClient 쿠키 정보 저장
				Utility.setHttpClientCookie(httpClient, MainActivity.this);
				
				// The reply is posted before GCM registration starts, so the UI reacts without
				// waiting for that second request.
				Message msg = handler.obtainMessage();
				msg.obj = responseString;
				handler.sendMessage(msg);
				
				if("true".equals(responseString))
				{
					// GCM 호출
					String regId = GCMRegistrar.getRegistrationId(MainActivity.this);
				    
					// 기기등록을 받아오지 못할경우 등록합니다.
					if(regId.equals("") || regId == null)
					{
						// With no registration yet, GCMRegistrar.register starts one, and
						// GcmIntentService.onRegistered later sends the new id to the server.
						GCMRegistrar.register(MainActivity.this, SENDER_ID);	
					}
					else
					{
						// Already registered: GcmRegister runs directly on this login thread and
						// sends the existing id with the device details.
						GcmRegister gcmRegisterThread = new GcmRegister(MainActivity.this, regId);
						gcmRegisterThread.run();
					}
				}
			} catch (ClientProtocolException e) {
				// Network failures post an empty message, which handler reports as a failed login.
				handler.sendEmptyMessage(0);
			} catch (IOException e) {
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	// 로그인 성공후 데이터 처리 로직
	private void loginProcess(Context context) {
		
		// Preferences follow the check boxes; both password keys are cleared whenever the id is
		// not saved.
		if(mChkSaveId.isChecked()) {
			Preference.savePreferences(context, "saveId", userId);
			if(mChkSavePw.isChecked()) {
				// Each character becomes an asterisk, so "abc1" is stored as "****"; only this
				// mask and the encoded form under saveOldPw are written.
				Preference.savePreferences(context, "savePw", password.replaceAll(".", "*"));
				Preference.savePreferences(context, "saveOldPw", this.encryptedPassword);
			} else {
				Preference.removePreferences(context, "savePw");
				Preference.removePreferences(context, "saveOldPw");
			}
		} else {
			Preference.removePreferences(context, "saveId");
    		Preference.removePreferences(context, "savePw");
    		Preference.removePreferences(context, "saveOldPw");
		}
		
		Intent i = new Intent(context, MobileWebActivity.class);
		startActivity(i);
		finish();
	}
	
	// Click Listener
	private class clickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLogin:
				// 화면에 입력된 값 확인 로직
				String id = mTxtId.getText().toString();
				String pw = mTxtPw.getText().toString();
				// The login thread starts only when both fields are non-empty; otherwise an alert
				// names the missing field.
				if(id != null && !"".equals(id)) {
					if(pw != null && !"".equals(pw)) {
						Thread loginProcessThread = new Thread(doLoginThreadProcessing);
						loginProcessThread.start();
						
					} else {
						Utility.alertMessage(MainActivity.this, R.string.login_checkpw_title, R.string.login_checkpw_message);
					}
				} else {
					Utility.alertMessage(MainActivity.this, R.string.login_checkid_title, R.string.login_checkid_message);
				}
				break;
			case R.id.chkSavePw:
				// Checking save-password also checks save-id, and unchecking save-id clears
				// save-password, so a saved password always comes with a saved id.
				if(mChkSavePw.isChecked()) {
					mChkSaveId.setChecked(true);
				}
				break;
			case R.id.chkSaveId:
				if(!mChkSaveId.isChecked()) {
					mChkSavePw.setChecked(false);
				}
				break;
			}
		}
	}
	
	// focus 이벤트 리스너
	private class focusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focusing the field while a saved password is shown clears the masked text and
			// oldPassword, so the next login encodes whatever is typed.
			if(hasFocus && MainActivity.this.oldPassword != null && !"".equals(MainActivity.this.oldPassword)) {
				mTxtPw.setText("");
				MainActivity.this.oldPassword = "";
			}
		}
	}
}
