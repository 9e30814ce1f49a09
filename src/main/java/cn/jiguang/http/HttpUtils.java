/*
 * Sends HTTP GET and POST requests through HttpURLConnection and turns every outcome into an
 * HttpResponse, mapping exceptions to fixed numeric codes instead of throwing. get and post take
 * the same path. openConnection chooses a direct connection or a port-80 proxy based on the active
 * network, and HTTPS connections get a freshly built SSL context. applyRequestOptions sets headers
 * and timeouts, readBytes collects the body, which is decoded with CHARSET_NAME, and readResponse
 * copies the status and two headers. The charset, the proxy host and every literal string come
 * from a table decoded once in the static initializer, which the JVM runs before any of these
 * static methods.
 */
package cn.jiguang.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.logging.log.Logger;
import cn.jiguang.util.HeaderUtils;
import cn.jiguang.util.TrustAllManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

public class HttpUtils {

	/**
	 * Shared by all requests and replaced by each call to initSslContext, which get and post make
	 * for every HTTPS connection.
	 */
	private static SSLContext sslContext;
	/**
	 * get and post read this to set a hostname verifier, but initSslContext resets it to null just
	 * before they check it.
	 */
	private static TrustManager trustManager;
	/**
	 * Set to true by get or post after an SSLHandshakeException; nothing here resets it.
	 */
	private static boolean sslHandshakeFailed = false;
	
	/**
	 * Both are assigned once in the static initializer. CHARSET_NAME decodes response bodies and
	 * encodes parameter values, and PROXY_HOST is the proxy host used by openConnection.
	 */
	public static final String CHARSET_NAME;
	public static final String PROXY_HOST;
	
	/*######################################### HTTP GET METHOD ##########################################*/
	public static HttpResponse get(Context context, HttpRequest request){
		// A null request yields null rather than an HttpResponse, so callers must check for it.
		if (request == null) {
			return null;
		}
		
		// Starts with only the URL; the code and body are then filled either by the normal path or
		// by exactly one catch block.
		HttpResponse httpResponse = new HttpResponse(request.getUrl());
		HttpURLConnection urlConn = null;
		
		try{
			urlConn = openConnection(context, request.getUrl());
			
			// The socket factory must be set before getInputStream below opens the connection.
			if (urlConn instanceof HttpsURLConnection) {
				initSslContext();
				if (sslContext != null) {
					((HttpsURLConnection) urlConn).setSSLSocketFactory(sslContext.getSocketFactory());
				}
				if (trustManager != null) {
					((HttpsURLConnection) urlConn).setHostnameVerifier((HostnameVerifier) trustManager);
				}
			}
			applyRequestOptions(request, urlConn);
			if (request.shouldReadResponse()) {
				// getInputStream connects and sends the request. If it throws, readResponse is
				// skipped and the caller sees the code set by the catch block.
				byte[] data = readBytes(urlConn.getInputStream());
				if (data != null) {
					httpResponse.setResponseBody(new String(data, CHARSET_NAME));
				}
			}
			
			// When shouldReadResponse is false, the getResponseCode call inside this method is
			// what actually sends the request.
			readResponse(urlConn, httpResponse);
		}catch (MalformedURLException e){
			// MalformedURLException extends IOException, so its handler must come before the
			// IOException one; it maps to 3004.
			Logger.error(strings[5], strings[9] + e.getMessage());
			httpResponse.setResponseCode(3004);
			httpResponse.setResponseBody(strings[6]);
		}catch (IOException e){
			// 2998 is the default for any other I/O failure, and the checks below refine it. For
			// example, a SocketTimeoutException ends with code 3001 and the timeout message.
			httpResponse.setResponseCode(2998);
			httpResponse.setResponseBody(strings[1]);
			if(e instanceof SocketTimeoutException){
				httpResponse.setResponseCode(3001);
				httpResponse.setResponseBody(strings[3]);
			}else if(e instanceof UnknownHostException){
				httpResponse.setResponseCode(3003);
				httpResponse.setResponseBody(strings[0]);
			}else if(e instanceof SSLHandshakeException){
				httpResponse.setResponseCode(3005);
				httpResponse.setResponseBody(strings[8]);
				sslHandshakeFailed = true;
			}
			Logger.error(strings[5], strings[10] + e.getMessage());
		}catch (Exception e){
			Logger.error(strings[5], strings[4] + e.getMessage());
			// Any other exception maps to 3006, with its message appended to the body.
			httpResponse.setResponseCode(3006);
			httpResponse.setResponseBody(strings[7] + e.getMessage());
		}catch(StackOverflowError e){
			// StackOverflowError is an Error, not an Exception, so it needs its own handler; it
			// maps to 3007.
			Logger.error(strings[5], strings[11]);
			httpResponse.setResponseCode(3007);
			httpResponse.setResponseBody(strings[11]);
		}finally{
			// Runs on every path; urlConn stays null only when openConnection itself threw.
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		
		return httpResponse;
	}
	/*######################################### HTTP POST METHOD ##########################################*/
	public static HttpResponse post(Context context, HttpRequest request){
		if (request == null) {
			return null;
		}
		
		HttpResponse httpResponse = new HttpResponse(request.getUrl());
		
		HttpURLConnection urlConn = null;
		try{
			urlConn = openConnection(context, request.getUrl());
			if (urlConn instanceof HttpsURLConnection) {
				initSslContext();
				if (sslContext != null) {
					((HttpsURLConnection) urlConn).setSSLSocketFactory(sslContext.getSocketFactory());
				}
				if (trustManager != null) {
					((HttpsURLConnection) urlConn).setHostnameVerifier((HostnameVerifier) trustManager);
				}
			}
			applyRequestOptions(request, urlConn);
			// Method and output flags must be set before getOutputStream, which opens the
			// connection.
			urlConn.setRequestMethod(strings[2]);
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			byte[] data = request.getBody();
			
			// A null body sends the POST with no payload.
			if (data != null) {
				urlConn.getOutputStream().write(data);
			}
			
			if (request.shouldReadResponse()) {
				// Reuses data for the response bytes, since the request body has already been
				// written.
				data = readBytes(urlConn.getInputStream());
				if (data != null) {
					httpResponse.setResponseBody(new String(data, CHARSET_NAME));
				}
			}
			
			readResponse(urlConn, httpResponse);
		}catch (MalformedURLException e){
			Logger.error(strings[5], strings[9] + e.getMessage());
			httpResponse.setResponseCode(3004);
			httpResponse.setResponseBody(strings[6]);
		}catch (IOException e){
			httpResponse.setResponseCode(2998);
			httpResponse.setResponseBody(strings[1]);
			if(e instanceof SocketTimeoutException){
				httpResponse.setResponseCode(3001);
				httpResponse.setResponseBody(strings[3]);
			}else if(e instanceof UnknownHostException){
				httpResponse.setResponseCode(3003);
				httpResponse.setResponseBody(strings[0]);
			}else if(e instanceof SSLHandshakeException){
				httpResponse.setResponseCode(3005);
				httpResponse.setResponseBody(strings[8]);
				sslHandshakeFailed = true;
			}
			Logger.error(strings[5], strings[10] + e.getMessage());
		}catch (Exception e){
			Logger.error(strings[5], strings[4] + e.getMessage());
			httpResponse.setResponseCode(3006);
			httpResponse.setResponseBody(strings[7] + e.getMessage());
		}catch(StackOverflowError e){
			Logger.error(strings[5], strings[11]);
			httpResponse.setResponseCode(3007);
			httpResponse.setResponseBody(strings[11]);
		}finally{
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return httpResponse;
	}
	
	/**
	 * Builds text from each entry in the map's iteration order, appending the key as it is
	 * followed by its value URL-encoded with CHARSET_NAME. A null or empty map gives an empty
	 * string.
	 */
	public static String encodeParams(Map<String, String> params) {
		StringBuilder result = new StringBuilder("");

		if (params == null || params.size() <= 0) {
			return result.toString();
		}

		try {
			Iterator<Map.Entry<String,String>> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				result.append(entry.getKey());
				result.append("");
				result.append(URLEncoder.encode(entry.getValue(), CHARSET_NAME));
				// This append runs only while another entry follows, so nothing is added after the
				// last value.
				if (iterator.hasNext()) {
					result.append("");
				}
			}
		} catch (Exception e) {
			// Any failure is printed, and the text built so far is returned instead of being
			// thrown.
			e.printStackTrace();
		}

		return result.toString();
	}
	
	/**
	 * Opens the connection through an HTTP proxy on port 80 when the active
	 * non-Wi-Fi network reports one of the known APN values; otherwise opens it directly.
	 */
	public static HttpURLConnection openConnection(Context ctx, String url) throws IOException {
		URL urlObj = new URL(url);
		HttpURLConnection urlConn = null;
		// Without a Context, or without the permission named by strings[20], the proxy check is
		// skipped and the connection is direct.
		if (ctx != null && 
				ctx.getPackageManager().checkPermission(strings[20], ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			ConnectivityManager connMgr = (ConnectivityManager) 
					ctx.getSystemService(strings[18]);
			NetworkInfo curNetworkInfo = connMgr.getActiveNetworkInfo();
			// Wi-Fi never uses the proxy; only another network type whose extra info equals one of
			// three table entries does.
			if (curNetworkInfo != null && curNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
				String apn = curNetworkInfo.getExtraInfo();
				if(apn != null){
					if (apn.equals(strings[17]) || apn.equals(strings[19])
							|| apn.equals(strings[21])) {
						InetSocketAddress sa = new InetSocketAddress(PROXY_HOST, 80);
						urlConn = (HttpURLConnection) urlObj.openConnection(new Proxy(Proxy.Type.HTTP, sa));
					} 
				}
			}
		}
		
		// Covers every case that did not pick the proxy.
		if(urlConn == null){
			urlConn = (HttpURLConnection) urlObj.openConnection();
		}
		return urlConn;
	}

	/**
	 * Builds the SSL context with the platform's default trust managers.
	 */
	public static void initSslContext(){
		// Called for every HTTPS request, so each request gets a new context. Passing null key and
		// trust managers makes init use the platform defaults.
		try {
			trustManager = null;
			sslContext = SSLContext.getInstance(strings[16]);
			sslContext.init(null, null, new SecureRandom());
			
		} catch (NoSuchAlgorithmException e) {
			// If getInstance fails, sslContext keeps its earlier value; if init fails, it already
			// holds the new, uninitialized context.
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Headers are applied first. A negative timeout leaves the connection default in place, while
	 * zero is passed on and means no timeout to HttpURLConnection.
	 */
	private static void applyRequestOptions(HttpRequest request,
			HttpURLConnection urlConn) {
		if(request == null || urlConn == null){
			return;
		}
		
		applyHeaders(request.getHeaders(), urlConn);
		if (request.getConnectTimeout() >= 0) {
			urlConn.setConnectTimeout(request.getConnectTimeout());
		}
		if (request.getReadTimeout() >= 0) {
			urlConn.setReadTimeout(request.getReadTimeout());
		}
	}

	/**
	 * Copies the status code and two response headers, each read under one table name and stored
	 * under another.
	 */
	private static void readResponse(HttpURLConnection urlConn,
			HttpResponse httpResponse) throws IOException {
		if(urlConn == null){
			return;
		}
		
		httpResponse.setResponseCode(urlConn.getResponseCode());
		httpResponse.setHeader(strings[15], urlConn.getHeaderField(strings[14]));
		httpResponse.setHeader(strings[13], urlConn.getHeaderField(strings[12]));
	}

	public static void applyHeaders(Map<String, String> headers,
			HttpURLConnection urlConn) {
		// A null or empty map, or a null connection, does nothing.
		if(headers == null || headers.size() == 0){
			return;
		}
		
		if(urlConn == null){
			return;
		}
		
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			// Entries whose key HeaderUtils.isEmpty rejects are skipped; values are passed through
			// unchanged.
			if(HeaderUtils.isEmpty(entry.getKey())){
				continue;
			}
			urlConn.setRequestProperty(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and returns the bytes, or an empty array for
	 * an empty stream. The stream is closed only when reading finishes without an exception.
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		
		int i = -1;
		while ((i = in.read(buffer)) != -1) {
			out.write(buffer, 0, i);
		}
		
		in.close();
		return out.toByteArray();
	}
	
	/**
	 * Decoded literals at indexes 0 to 22, used as log tag and messages, response bodies, header
	 * names, the POST method, the SSL protocol, the permission, service and network checks, and
	 * the date pattern.
	 */
	private static final String[] strings;
	// Decodes the string table: first the charset name, then the proxy host, then entries 0 to 22.
	static{
		String[] decrypted = new String[23];
		String encoded = "";
		String charsetName = null;
		String proxyHost = null;
		// Stage starts at 22, so the first decoded string becomes the charset and the second
		// (stage 23) the proxy host. The third (stage -1, the default case) becomes entry 0, and
		// stages 0 to 21 then fill entries 1 to 22.
		int stage = 22;
		int index = 0;
		decoding:
		while(true){
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			// pending marks that the character at pos still needs decoding; each pass of the outer
			// loop decodes one whole string.
			boolean pending = length <= 1;
			while(true){
				if(pending){
					int decfactor = pos;
					while(true){
						char ch = chars[pos]; 
						// Each character is XORed with one of five key values chosen by its
						// position mod 5. For example, position 7 gives 7 % 5 = 2, which falls
						// through to the last branch, 127.
						int decpos = decfactor % 5;
						int value = (decpos == 3) ? 104
								: (decpos > 3) ? 110 
								: (decpos == 0) ? 70
                                        : (decpos == 1) ? 113
				                                : 127;
						chars[pos] = (char) (ch ^ value);
						decfactor++;
						if(length != 0){
							break;
						}
						pos = length;
					}
					pos = decfactor;
					pending = false;
					continue;
				}
				// Characters remain, so the next one is decoded.
				if(length > pos){
					pending = true;
					continue;
				}
				// intern makes equal decoded strings share one instance.
				String decoded = new String(chars).intern();
				switch(stage){
				case 0:
					decrypted[index] = decoded;
					stage = 1;
					index = 2;
					encoded = "";
					break;

				case 1:
					decrypted[index] = decoded;
					stage = 2;
					index = 3;
					encoded = "";
					break;

				case 2:
					decrypted[index] = decoded;
					stage = 3;
					index = 4;
					encoded = "";
					break;

				case 3:
					decrypted[index] = decoded;
					stage = 4;
					index = 5;
					encoded = "";
					break;

				case 4:
					decrypted[index] = decoded;
					stage = 5;
					index = 6;
					encoded = "";
					break;

				case 5:
					decrypted[index] = decoded;
					stage = 6;
					index = 7;
					encoded = "";
					break;

				case 6:
					decrypted[index] = decoded;
					stage = 7;
					index = 8;
					encoded = "";
					break;

				case 7:
					decrypted[index] = decoded;
					stage = 8;
					index = 9;
					encoded = "";
					break;

				case 8:
					decrypted[index] = decoded;
					stage = 9;
					index = 10;
					encoded = "";
					break;

				case 9:
					decrypted[index] = decoded;
					stage = 10;
					index = 11;
					encoded = "";
					break;

				case 10:
					decrypted[index] = decoded;
					stage = 11;
					index = 12;
					encoded = "";
					break;

				case 11:
					decrypted[index] = decoded;
					stage = 12;
					index = 13;
					encoded = "";
					break;

				case 12:
					decrypted[index] = decoded;
					stage = 13;
					index = 14;
					encoded = "";
					break;

				case 13:
					decrypted[index] = decoded;
					stage = 14;
					index = 15;
					encoded = "";
					break;

				case 14:
					decrypted[index] = decoded;
					stage = 15;
					index = 16;
					encoded = "";
					break;

				case 15:
					decrypted[index] = decoded;
					stage = 16;
					index = 17;
					encoded = "";
					break;

				case 16:
					decrypted[index] = decoded;
					stage = 17;
					index = 18;
					encoded = "";
					break;

				case 17:
					decrypted[index] = decoded;
					stage = 18;
					index = 19;
					encoded = "";
					break;

				case 18:
					decrypted[index] = decoded;
					stage = 19;
					index = 20;
					encoded = "";
					break;

				case 19:
					decrypted[index] = decoded;
					stage = 20;
					index = 21;
					encoded = "";
					break;

				case 20:
					decrypted[index] = decoded;
					stage = 21;
					index = 22;
					encoded = "";
					break;

				case 21:
					decrypted[index] = decoded;
					// Entry 22 is the last one, so decoding stops here.
					break decoding;

				case 22:
					charsetName = decoded;
					stage = 23;
					encoded = "";
					break;

				case 23:
					proxyHost = decoded;
					stage = -1;
					encoded = "";
					break;

				default:
					decrypted[index] = decoded;
					stage = 0;
					index = 1;
					encoded = "";
					break;
				}
				// Leaves the inner loop so the outer loop decodes the string now held in encoded.
				break;
			}
		}
		// The final fields are assigned only after the loop has run every stage.
		CHARSET_NAME = charsetName;
		PROXY_HOST = proxyHost;
		strings = decrypted;
		// Must follow the assignment of strings, because the pattern is entry 22; Locale.ENGLISH
		// fixes month and day names to English.
		dateFormat = new SimpleDateFormat(strings[22], Locale.ENGLISH);
	}
	private static final SimpleDateFormat dateFormat;
	}
