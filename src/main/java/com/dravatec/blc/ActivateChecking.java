/*
 * Handles serial-key licensing against a remote HTTP service. A stored key is read from the
 * blue_filter_pref preferences, and CheckSerialKey checks a candidate key's format before sending
 * it with the device IMEI, turning the reply text into a result code. Report, Passkick and Addin
 * send identifiers through postData, while getLinkBuy and getLinkAuthen only build URL strings.
 * Every network call runs on an AsyncTask that the calling thread waits on for up to 30 seconds.
 */
package com.dravatec.blc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ActivateChecking {

	/**
	 * Used for preferences, account and telephony lookups; every device-identity helper below
	 * reads through it.
	 */
	Context mContext;
	
	/**
	 * Keeps the last mapped server result across CheckSerialKey calls on this instance, and stays
	 * -1 until a check completes without an exception.
	 */
	int checkSerialResult = -1;

	private SharedPreferences sharedpreferences;

	public ActivateChecking(Context context) {
		mContext = context;
	}

	/**
	 * Returns the saved activation key, or an empty string when none was stored or reading
	 * preferences threw, so callers never receive null.
	 */
	public String GetSerialKey() {
		String serial_key_return = "";
		try {
			sharedpreferences = mContext.getSharedPreferences(
					"blue_filter_pref", Context.MODE_PRIVATE);
			serial_key_return = sharedpreferences.getString(
					"ACTIVE_SERIAL_KEY", "");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return serial_key_return;
	}

	public boolean IsSerialExist() {
		boolean isSerialExist = true;
		if (GetSerialKey().equals(""))
			isSerialExist = false;
		return isSerialExist;
	}


	/**
	 * Returns 1 for a rejected or malformed key, 2 when the server could not be reached or replied
	 * with anything unexpected, and 3 when it answered OK. Only a key of exactly 20 ASCII letters
	 * and digits is sent; a 19-character key returns 1 without any request.
	 */
	public int CheckSerialKey(final String serialKey) {
		// Invalid format counts as a false serial
		int checkResult = 1;

		if (serialKey != null && serialKey.length() == 20
				&& serialKey.matches("^([A-Za-z]|[0-9])+$")) {
			AsyncTask<String, Void, String> checkSerialTask = new AsyncTask<String, Void, String>() {

				protected String doInBackground(String... arg0) {
					return postDataSerial(serialKey, getImei());
				}

				protected void onPostExecute(String result) {

				}
			};
			try {

				// Blocks the caller for up to 30 seconds; a timeout or interruption lands in the
				// catch below.
				String result = checkSerialTask.execute(null, null, null).get(
						30000, TimeUnit.MILLISECONDS);

				if (result == null) {// Check fail
					checkSerialResult = 2;
				} else if (result.equals("OK")) {// Check OK
					checkSerialResult = 3;
				} else if (result.equals("NG")) {//Check false
					checkSerialResult = 1;
				} else {// Check fail
					checkSerialResult = 2;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// If waiting threw, checkSerialResult was not updated, so this returns the value left
			// by an earlier call on this instance, or -1 on the first call.
			checkResult = checkSerialResult;

		}
		return checkResult;
	}

	/**
	 * Sends a GET to the serial-check endpoint with soft, key and, when available, imei as UTF-8
	 * form-encoded query parameters, plus a Basic Authorization header. Returns the raw body
	 * whatever the status code, or null if anything throws, which CheckSerialKey maps to 2.
	 */
	private String postDataSerial(String serialKey, String imeiNo) {
		String strResponseBody = null;

		String url = "https://www.vendor-portal.example/serialcheck.php?";
		Calendar c = Calendar.getInstance();
		HttpClient httpclient;
		HttpUriRequest httpGet = null;

		httpclient = new DefaultHttpClient();
		try { 

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Add your data
			nameValuePairs.add(new BasicNameValuePair("soft", "blc"));
			nameValuePairs.add(new BasicNameValuePair("key",serialKey));
			if (imeiNo != null)
				nameValuePairs.add(new BasicNameValuePair("imei", imeiNo));

			String addr = URLEncodedUtils.format(nameValuePairs, "utf-8");
			url += addr;
			httpGet = new HttpGet(url);
			Log.i("request url", c.getTime() + url);

			// header send
			String basic = "API_USER:API_PASSWORD";
			String header = Base64.encodeToString(basic.getBytes(),
					Base64.NO_WRAP);
			httpGet.addHeader("Authorization", "Basic " + header);

			// Execute HTTP GET request
			HttpResponse response = httpclient.execute(httpGet);
			strResponseBody = EntityUtils.toString(response.getEntity());

			Log.d("Check serial Response:", c.getTime() + strResponseBody);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strResponseBody;
	}

	@SuppressLint("SimpleDateFormat")
	private boolean saveAuthenticatedDate() {
		boolean result = false;
		try {
			sharedpreferences = mContext.getSharedPreferences(
					"blue_filter_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences.edit();

			Calendar today = Calendar.getInstance();
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
			String strDate = dateformat.format(today.getTime());
			editor.putString("ACTIVE_DATE_AUTHENTICATED_KEY",
					strDate);
			if (editor.commit()) {
				Log.d("Activate Check", "Saved date: " + strDate);
			} else {
				Log.d("Activate Check", "Saved fail");
			}
			result = true;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends the key with whatever email, IMEI and IMSI are available via postData; returns 0 only
	 * for the exact body OK, and 1 for any other reply, a failure or a timeout.
	 */
	public int Report(final String serialKey) {
		final String pkUrl = "https://www.vendor-portal.example/addin.php" + "?";

		final List<NameValuePair> lstParams = new ArrayList<NameValuePair>();

		// Add your data
		lstParams.add(new BasicNameValuePair("soft", "blc"));
		lstParams.add(new BasicNameValuePair("key", serialKey));

		String emailNo = getEmail();
		if (emailNo != null)
			lstParams.add(new BasicNameValuePair("email", emailNo));

		String imeiNo = getImei();
		if (imeiNo != null)
			lstParams.add(new BasicNameValuePair("imei", imeiNo));

		String imsiNo = getImsi();
		if (imsiNo != null)
			lstParams.add(new BasicNameValuePair("imsi", imsiNo));

		String strResult = postData(pkUrl, lstParams);
		if (strResult != null && strResult.equals("OK")) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Sends the line number and available identifiers to the same endpoint as Report, but ignores
	 * the reply and always returns -1 once postData returns.
	 */
	public int Addin() {
		final String pkUrl = "https://www.vendor-portal.example/addin.php" + "?";

		final List<NameValuePair> lstParams = new ArrayList<NameValuePair>();

		// Add your data
		lstParams.add(new BasicNameValuePair("soft", "blc"));
		// Unlike the other identifiers, the phone number is added even when getTelNo returns null.
		lstParams.add(new BasicNameValuePair("no", getTelNo()));

		String emailNo = getEmail();
		if (emailNo != null)
			lstParams.add(new BasicNameValuePair("email", emailNo));

		String imeiNo = getImei();
		if (imeiNo != null)
			lstParams.add(new BasicNameValuePair("imei", imeiNo));

		String imsiNo = getImsi();
		if (imsiNo != null)
			lstParams.add(new BasicNameValuePair("imsi", imsiNo));

		postData(pkUrl, lstParams);
		return -1;
	}

	/**
	 * Joins values as given, with no URL encoding. The no and email parameters are always present,
	 * empty when unknown, while imei and imsi are dropped when null.
	 */
	public String getLinkBuy() {
		String result = "https://www.vendor-portal.example/addin.php";
		String soft = "?soft=blc";
		String no = getTelNo();
		if (no == null)
			no = "&no=";
		else
			no = "&no=" + no;
		String email = getEmail();
		if (email == null)
			email = "&email=";
		else
			email = "&email=" + email;
		String imei = getImei();
		if (imei == null)
			imei = "";
		else
			imei = "&imei=" + imei;
		String imsi = getImsi();
		if (imsi == null)
			imsi = "";
		else
			imsi = "&imsi=" + imsi;
		return result + soft + no + email + imei + imsi;
	}

	/**
	 * Same pattern as getLinkBuy for the report page, carrying the serial key held by
	 * ManagerActivity instead of the phone number.
	 */
	public String getLinkAuthen() {
		String result = "https://www.vendor-portal.example/report.php";
		String soft = "?soft=blc";
		String key = ManagerActivity.getSerialKey();
		// Clears the shared key right after reading it, so only the first call after it is set
		// includes a key parameter.
		ManagerActivity.setSerialKey(null);
		if (key == null)
			key = "";
		else
			key = "&key=" + key;
		String email = getEmail();
		if (email == null)
			email = "&email=";
		else
			email = "&email=" + email;
		String imei = getImei();
		if (imei == null)
			imei = "";
		else
			imei = "&imei=" + imei;
		String imsi = getImsi();
		if (imsi == null)
			imsi = "";
		else
			imsi = "&imsi=" + imsi;
		return result + soft + key + email + imei + imsi;
	}

	public int Passkick(final String serialKey) {
		final String pkUrl = "https://www.vendor-portal.example/passkick.php" + "?";

		final List<NameValuePair> lstParams = new ArrayList<NameValuePair>();

		// Add your data
		lstParams.add(new BasicNameValuePair("soft", "blc"));
		lstParams.add(new BasicNameValuePair("key", serialKey));

		String emailNo = getEmail();
		if (emailNo != null)
			lstParams.add(new BasicNameValuePair("email", emailNo));

		String imeiNo = getImei();
		if (imeiNo != null)
			lstParams.add(new BasicNameValuePair("imei", imeiNo));

		String imsiNo = getImsi();
		if (imsiNo != null)
			lstParams.add(new BasicNameValuePair("imsi", imsiNo));

		String strResult = postData(pkUrl, lstParams);
		if (strResult != null && strResult.equals("OK")) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Sends an HTTP POST whose parameters are UTF-8 encoded into the query string, with no body.
	 * Returns the response body, or null on a request exception, interruption, execution failure
	 * or the 30-second timeout.
	 */
	private String postData(final String link,final List<NameValuePair> lstParams) {
		String result = null;
		AsyncTask<String, Void, String> asynPost = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String strResponseBody = null;
				Calendar c = Calendar.getInstance();
				HttpClient httpclient;
				try {
					String addr = URLEncodedUtils.format(lstParams, "utf-8");
					String url = link + addr;
					Log.d("Request", c.getTime() + url);

					httpclient = new DefaultHttpClient();
					HttpUriRequest httpGet = new HttpPost(url);

					// header send
					String basic = "API_USER:API_PASSWORD";
					String header = Base64.encodeToString(basic.getBytes(),
							Base64.NO_WRAP);
					httpGet.addHeader("Authorization", "Basic " + header);

					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httpGet);
					strResponseBody = EntityUtils.toString(response.getEntity());

					Log.d("Response Request Data: ", c.getTime()
							+ strResponseBody);
					return strResponseBody;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};

		try {
			result = asynPost.execute(null, null, null).get(30000,
					TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the name of the first device account matching the platform email pattern, or null
	 * when none looks like an address.
	 */
	private String getEmail() {
		String possibleEmail = null;
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(mContext).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				possibleEmail = account.name;
				break;
			}
		}
		return possibleEmail;
	}

	/**
	 * The IMSI, line-number and IMEI helpers each query TelephonyManager and may return null when
	 * the value is unavailable.
	 */
	private String getImsi() {
		String imsi = null;
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = mTelephonyMgr.getSubscriberId();
		return imsi;
	}

	private String getTelNo() {
		String telNo = null;
		TelephonyManager tMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		telNo = tMgr.getLine1Number();
		return telNo;
	}

	private String getImei() {
		String imeiId = null;
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		imeiId = (telephonyManager).getDeviceId();
		return imeiId;
	}
}
