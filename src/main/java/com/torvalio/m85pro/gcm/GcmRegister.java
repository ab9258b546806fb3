/*
 * Sends the phone number, device id and GCM registration id to the server as GET query parameters,
 * using the application's shared HttpClient; callers invoke run directly.
 */
package com.torvalio.m85pro.gcm;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.torvalio.m85pro.R;
import com.torvalio.m85pro.application.M85ProApplication;
import com.torvalio.m85pro.utility.Utility;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class GcmRegister implements Runnable{
	
	private Context context;
	private String regId;
	
	public GcmRegister(Context context, String regId) {
		this.context = context;
		this.regId = regId;
	}

	@Override
	public void run() {
		// 핸드폰 정보 추출
		String mobileNo = Utility.getPhoneNumber(context);
		String deviceId = Utility.getDeviceId(context);
		// model and os are always sent as empty parameters.
		String model = "";
		String os = "";
		
		// 서버에 등록할 핸드폰 정보
		StringBuffer sb = new StringBuffer();
		sb.append(Utility.getUrl(context.getResources(), R.string.urlRegiMobile));
		// Only the phone number is escaped; the device id and token are appended as they are.
		sb.append("?mobileNo=").append(Uri.encode(mobileNo));
		sb.append("&deviceId=").append(deviceId);
		sb.append("&model=").append(model);
		sb.append("&os=").append(os);
		sb.append("&token=").append(regId);
		String apiUrl = sb.toString();
		
		Application app = (Application) context.getApplicationContext();
		// Without the app's own Application class there is no shared client, and nothing is sent.
		if(app instanceof M85ProApplication) {
			try {
				HttpClient httpClient = ((M85ProApplication) app).getHttpclient();
				HttpGet httpGet = new HttpGet(apiUrl);
				
				// 연결 실행
				HttpResponse response = httpClient.execute(httpGet);
				
				// 응답 내용 소비
				HttpEntity entity = response.getEntity();
				// Consuming the body lets the pooling connection manager reuse the connection; the
				// reply content itself is not read.
				entity.consumeContent();
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}
	}

}
