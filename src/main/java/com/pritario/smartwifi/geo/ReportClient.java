/*
 * Sends HTTP requests to a report server on port 9700, choosing between two fixed hosts with a
 * shared static index. The constructor loads the saved index from settings, and sendEntityRequest
 * wraps a method and URL into a request before handing it to sendRequest. If the current host
 * cannot be resolved, sendRequest retries once on the other host and, on success, flips and saves
 * the index. Every failure is logged, and the caller gets null.
 */
package com.pritario.smartwifi.geo;

import android.util.Log;

import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 *
 * @brief AWD 클라이언트 class
 *
 */

public final class ReportClient {
	
	private static String primaryHost = "report-primary.example";
	private static String secondaryHost = "report-secondary.example";
	/**
	 * Static, so every instance shares it; 0 selects the primary host and any other value selects
	 * the secondary.
	 */
	private static int activeHostIndex = 0;
	private AppPreferences settings;
	
	/**
	 * @brief 생성자
	 * @param settings 설정 객체
	 */
	public ReportClient(AppPreferences settings) {
		this.settings = settings;
	
		//저장된 주서버 번호 로드
		activeHostIndex = this.settings.getMainAwdServerId();
	}
	
	/**
	 * @brief 현재 호스트명 조회 메소드
	 * @return 호스트명
	 */
	private static String currentHost() {
		return activeHostIndex == 0 ? primaryHost : secondaryHost;
	}
	
	/**
	 * @brief 교체 호스트명 조회 메소드
	 * @return 호스트명
	 */
	private static String alternateHost() {
		return activeHostIndex == 0 ? secondaryHost : primaryHost;
	}
	
    /**
     * @brief 엔터티 요청 송신을 위한 메소드
     * @param method 메소드
     * @param serverURL 서버 URL
     * @param protocolVersion 프로토콜 버전
     * @return HTTP 응답
     */
    public HttpResponse sendEntityRequest(String method, String serverURL, ProtocolVersion protocolVersion) {
    	// No entity is attached here, so the request goes out with an entity-enclosing method but
    	// an empty body.
    	BasicHttpEntityEnclosingRequest entityRequest = 
    			new BasicHttpEntityEnclosingRequest(method, serverURL, protocolVersion);

    	return sendRequest(entityRequest);
    }
    
    /**
     * @brief 송신을 위한 메소드
     * @param request HTTP 요청
     * @return HTTP 응답
     */
    public HttpResponse sendRequest(HttpRequest request) {
		
		Log.e("network", "AwdClient:" + Logger.callerInfo());
    	
    	// A new client is built on each call, so the timeouts below apply only to this request.
    	HttpClient client = new DefaultHttpClient();
    	HttpResponse response = null;
        
    	HttpParams params = client.getParams(); 
    	// Connect timeout 5000 ms, read timeout 10000 ms, socket buffer 10240 bytes.
    	HttpConnectionParams.setConnectionTimeout(params, 5000);
    	HttpConnectionParams.setSoTimeout(params, 10000);
    	HttpConnectionParams.setSocketBufferSize(params, 10240);
    	
    	request.setParams(params);
    	
    	try {
        	response = client.execute(
        			new HttpHost(currentHost(), 9700), 
        			request);
		} 
    	catch(UnknownHostException e) {
			e.printStackTrace();
			Logger.error(this, Logger.callerInfo(), "UnknownHostException + (" + currentHost() + ":9700)", true);

			// Only a DNS failure triggers the fallback. Other I/O errors fall to the outer catches
			// without trying the other host.
			try {
				response = client.execute(
						new HttpHost(alternateHost(), 9700), 
						request);
				
				//주서버 교체
				activeHostIndex = activeHostIndex == 0 ? 1 : 0;
				// Persisting the flip makes later calls and restarts start on the host that
				// worked. Example: index 0, the primary fails to resolve, the secondary answers,
				// so 1 is saved.
				settings.setMainAwdServerId(activeHostIndex);
				
			} 
			catch(ClientProtocolException e2) {
				Logger.error(this, Logger.callerInfo(), "ClientProtocolException-2", true);
				e2.printStackTrace();
			}
			catch(UnknownHostException e2) {
				// The index is unchanged here, so alternateHost() still names the host that just
				// failed.
				Logger.error(this, Logger.callerInfo(), "UnknownHostException-2 + (" + alternateHost() + ":9700)", true);
				e2.printStackTrace();
			}
			catch (IOException e2) {
				Logger.error(this, Logger.callerInfo(), "IOException-2", true);
				e2.printStackTrace();
			}
		}
    	catch(ClientProtocolException e) {
    		Logger.error(this, Logger.callerInfo(), "ClientProtocolException", true);
			e.printStackTrace();
		}
    	catch (IOException e) {
    		Logger.error(this, Logger.callerInfo(), "IOException", true);
			e.printStackTrace();
		}
    	
        // A null here means both hosts failed or a non-DNS error occurred, and callers receive
        // that null.
        if (response == null) {
        	Logger.error(this, Logger.callerInfo(), "fail to report: ", true);
        } 
        else {
        	Logger.log(this, Logger.callerInfo(), "complete to report: " + 
        			response.getStatusLine().getReasonPhrase(), true);
        }
        
        return response;
    }
    
}
