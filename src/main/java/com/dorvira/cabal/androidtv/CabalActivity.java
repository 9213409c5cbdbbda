/*
 * Main game activity on top of SDL. onCreate initializes the Xigncode client, Gamebase and terms
 * handling. The class bridges Gamebase login, account mapping, purchase, push, contact and
 * web-view calls for native code, and sends results back through CabalJNI calls. The launch status
 * from Gamebase.initialize decides whether login runs or an update or maintenance popup replaces
 * the game. Failures with codes 110 and 101 are retried on new threads after a two-second sleep.
 * Shared state includes the single popupWindow, the maintenance date and URL, the static
 * savedPushConfiguration used for push registration, and the AdjustFunnelPrefs preferences holding
 * push choices, ban info and language.
 */
package com.dorvira.cabal.androidtv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.event.data.PushMessage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.libsdl.app.SDLActivity;

/**
 * Implements XigncodeClientSystem.Callback so the Xigncode client can report detections and logs
 * and ask for packet sends through this activity.
 */
public class CabalActivity extends SDLActivity implements XigncodeClientSystem.Callback {

	static final int MAX_NUMBER_OF_REVIEWS_DISPLAYED = 3;
	static final long YEAR_FOR_MILLI_SEC = 1471228928L;
	private static final int RC_GPGS_SIGN_IN = 9001;
	private static final int RC_GPGS_GOOGLE_SIGN_IN = 9002;
	private static final int RC_GPGS_FACEBOOK_SIGN_IN = 9003;
	private static final String USER_PREFS_NAME = "userPrefsFile";

	private Typeface fontMedium;
	private Typeface fontBold;

	/**
	 * Static, so onDestroy and showGamebaseTerms share the helper made in onCreate; each onCreate
	 * replaces it.
	 */
	private static AgreeDbHelper agree_db;
	/**
	 * Push settings read by registerGamebasePush. onCreate sets them from saved preferences when
	 * the terms were already agreed, and ShowTermsRunnable sets them after the terms view; until
	 * then the field is null.
	 */
	static PushConfiguration savedPushConfiguration;

	/**
	 * Created together on the first ShowMaintenancePopUp call and not recreated while non-null, so
	 * the repeating runnables are scheduled once per activity instance.
	 */
	private Handler maintenanceCheckHandler;
	private Runnable maintenanceCheckRunnable;
	private Handler maintenanceUpdateHandler;
	private Runnable maintenanceUpdateRunnable;

	/**
	 * Maintenance end time and URL from the launch info on status 303 or 304, left null when no
	 * maintenance info came. onWindowFocusChanged shows the maintenance popup instead of the
	 * update popup when the date is non-null.
	 */
	private String maintenanceString = null;
	private Date maintenanceDate = null;
	private boolean sessionOpening = false;

	/**
	 * Static, so paymentGetCost sends the currency to native code once per process, even across
	 * activity instances.
	 */
	static boolean isSetCurrency = false;
			
	public static final String s_PartnerCode = "CABAL_M_MOBILE_SEA";
	public static final String s_ServiceID = "YOUR_SERVICE_ID";
	public static final String s_SecretKey = "YOUR_SECRET_KEY";
	public static final String s_Server = "Live";
	public static final String s_Theme = "Dark";
			
	/**
	 * Set by OpenMPSDK through onRegularOpenMPSDK. While false, onPause and onStop do not forward
	 * to native code.
	 */
	public boolean mpSDKOpen = false;
	/**
	 * Read by onWindowFocusChanged: a failure without the die flag makes every focus gain show a
	 * popup again.
	 */
	private boolean mpSDKFail = false;
	private boolean mpSDKDie = false;
	
	private String md_inmd;
	private String md_masterID;
	private String md_isLogin;
	private String md_Guest;
	private String md_appKey;

	/**
	 * The one popup on screen. ShowMaintenancePopUp and ShowAPKUpdatePopUp dismiss any existing
	 * popup before replacing it. UpdateMaintenancePopUp stops changing text once this is null.
	 */
	PopupWindow popupWindow = null;

	private FirebaseAuth firebaseAuth = null;
	private GoogleSignInClient googlePlaySignInClient = null;
	private FirebaseAnalytics firebaseAnalytics = null;
	private boolean paymentSDKInit = false;
	/**
	 * Bound to the looper of the thread that constructs the activity. makeToast can therefore be
	 * called from any thread, and the toast is shown on that looper. The text travels in the
	 * message bundle under "msg".
	 */
	private Handler toaster = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(getBaseContext(), msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
			super.handleMessage(msg);
		}
	};
	private String paymentToken = null;
	/**
	 * AdjustFunnelPrefs preferences, opened in onCreate. They hold the push flags, BanInfo and the
	 * language, and the field is null before onCreate runs.
	 */
	private SharedPreferences adjustFunnelpreference;

	/**
	 * Lets the callback classes reach the private preferences field, so callers must run after
	 * onCreate has opened it.
	 */
	static SharedPreferences getAdjustFunnelPreference(CabalActivity activity) { return activity.adjustFunnelpreference; }

	/**
	 * Maps facebook to the current account. On an already-mapped-to-other-member error it forces
	 * the mapping with the ticket from that error. Other failures and a failed forced mapping are
	 * ignored, and nothing is reported to native code.
	 */
	private static void addMappingForciblyFacebook(final Activity activity) {
		Gamebase.addMapping(activity, "facebook", new GamebaseDataCallback<AuthToken>() {
			@Override
			public void onCallback(AuthToken authToken, GamebaseException exception) {
				handleAddMappingResult(authToken, exception);
			}

			public void handleAddMappingResult(AuthToken authToken, GamebaseException exception) {
				if (Gamebase.isSuccess(exception)) {
					Log.d("CABAL", "Add Mapping successful");
					Gamebase.getUserID();
				} else {
					// 3302: already mapped to another member
					if (exception.getCode() == GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER) {
						ForcingMappingTicket ticket = ForcingMappingTicket.from(exception);
						Gamebase.addMappingForcibly(activity, ticket, new GamebaseDataCallback<AuthToken>() {
							@Override
							public void onCallback(AuthToken authToken, GamebaseException exception) {
								handleForcedMappingResult(authToken, exception);
							}

							public void handleForcedMappingResult(AuthToken authToken, GamebaseException exception) {
								if (Gamebase.isSuccess(exception)) {
									Log.d("CABAL", "Add Mapping Forcibly successful");
									Gamebase.getUserID();
								}
							}
						});
					}
				}
			}
		});
	}
	/**
	 * Maps facebook with a credential map that holds only the provider name. Codes 110 and 101
	 * retry through retryAddMappingWithCredential after two seconds on a new thread. An
	 * already-mapped error forces the mapping with a callback that does nothing, and other errors
	 * are logged. No path reports to native code.
	 */
	private static void addMappingWithCredential(final Activity activity) {
		Map<String, Object> credential = new HashMap<>();

		credential.put("provider_name", "facebook");

		Gamebase.addMapping(activity, credential, new GamebaseDataCallback<AuthToken>() {
			@Override
			public void onCallback(AuthToken authToken, GamebaseException exception) {
				handleAddMappingResult(authToken, exception);
			}

			public void handleAddMappingResult(AuthToken authToken, GamebaseException exception) {
				if (Gamebase.isSuccess(exception)) {
					Log.d("CABAL", "Add Mapping successful");
					Gamebase.getUserID();
				} else {
					// transient network errors: retry after 2 seconds
					if (exception.getCode() == 110 ||
							exception.getCode() == 101) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(2000);
									retryAddMappingWithCredential(activity);
								} catch (InterruptedException e) {}
							}
						});
						thread.start();
					} else if (exception.getCode() == GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER) {
						Log.e("CABAL", "Add Mapping failed- ALREADY_MAPPED_TO_OTHER_MEMBER");
						ForcingMappingTicket ticket = ForcingMappingTicket.from(exception);
						Gamebase.addMappingForcibly(activity, ticket, new GamebaseDataCallback<AuthToken>() {
							@Override
							public void onCallback(AuthToken authToken, GamebaseException exception) {}
						});
					} else if (exception.getCode() == GamebaseError.AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP) {
						Log.e("CABAL", "Add Mapping failed- ALREADY_HAS_SAME_IDP");
					} else {
						Log.e("CABAL", "Add Mapping failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
					}
				}
			}
		});
	}
	/**
	 * Tries to map facebook. When facebook is already mapped to another member, it uses the ticket
	 * from the error to switch the login to that member with changeLogin, rather than forcing the
	 * mapping. A failed changeLogin is ignored.
	 */
	private static void changeLoginFacebook(final Activity activity) {
		Gamebase.addMapping(activity, "facebook", new GamebaseDataCallback<AuthToken>() {
			@Override
			public void onCallback(AuthToken authToken, GamebaseException exception) {
				handleAddMappingResult(authToken, exception);
			}

			public void handleAddMappingResult(AuthToken authToken, GamebaseException exception) {
				if (Gamebase.isSuccess(exception)) {
					Log.d("CABAL", "Add Mapping successful");
					Gamebase.getUserID();
				} else {
					if (exception.getCode() == GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER) {
						ForcingMappingTicket ticket = ForcingMappingTicket.from(exception);
						Gamebase.changeLogin(activity, ticket, new GamebaseDataCallback<AuthToken>() {
							@Override
							public void onCallback(AuthToken authToken, GamebaseException exception) {
								handleChangeLoginResult(authToken, exception);
							}

							public void handleChangeLoginResult(AuthToken authToken, GamebaseException exception) {
								if (Gamebase.isSuccess(exception)) {
									Log.d("CABAL", "Change Login successful");
									Gamebase.getUserID();
								}
							}
						});
					}
				}
			}
		});
	}
	private String getDeviceIpAddress() {
		String ip = "";

		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		if(connectivityManager != null) {
			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifi != null && wifi.isConnected()) {
				ip = getWifiIp();
			}
		}

		if(TextUtils.isEmpty(ip)) {
			ip = getNetworkInterfaceIpAddress();
		}

		if(TextUtils.isEmpty(ip)) {
			ip = "127.0.0.1";
		}

		return ip;
	}

	/**
	 * Walks interfaces and their addresses in the order the platform returns them. It returns the
	 * first non-loopback IPv4 or IPv6 address with non-empty text, so an IPv6 address can win if
	 * it comes first. Any exception is logged and the empty string is returned, which makes the
	 * caller fall back.
	 */
	private String getNetworkInterfaceIpAddress() {
		String ip = "";

		try {
			Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (enumNetworkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
				Enumeration<InetAddress> enumInetAddresses = networkInterface.getInetAddresses();
				while (enumInetAddresses.hasMoreElements()) {
					InetAddress inetAddress = enumInetAddresses.nextElement();

					if (!inetAddress.isLoopbackAddress()) {
						if(inetAddress instanceof Inet4Address) {
							String hostAddress = inetAddress.getHostAddress();
							if(!TextUtils.isEmpty(hostAddress)) {
								return hostAddress;
							}
						}
						else if(inetAddress instanceof Inet6Address) {
							String hostAddress = inetAddress.getHostAddress();
							if(!TextUtils.isEmpty(hostAddress)) {
								return hostAddress;
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			Log.e("IP Address", "getLocalIpAddress", ex);
		}

		return ip;
	}

	/**
	 * Returns an empty string when Wi-Fi is off, which lets getDeviceIpAddress fall back to
	 * interface enumeration.
	 */
	private String getWifiIp() {
		WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);

		if(wifiManager!=null && wifiManager.isWifiEnabled()) {

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ip = wifiInfo.getIpAddress();
			// The int holds the first octet in its lowest byte, so the shifts read bytes from low
			// to high; for example, 0x0101A8C0 becomes 192.168.1.1.
			return String.format(Locale.US, "%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
		}

		return "";
	}

	/**
	 * Static accessors that the runnables and click listeners below use to read the maintenance
	 * fields.
	 */
	static Handler getMaintenanceCheckHandler(CabalActivity activity) { return activity.maintenanceCheckHandler; }

	static Runnable getMaintenanceCheckRunnable(CabalActivity activity) { return activity.maintenanceCheckRunnable; }

	static Date getMaintenanceDate(CabalActivity activity) { return activity.maintenanceDate; }

	static String getMaintenanceString(CabalActivity activity) { return activity.maintenanceString; }

	static Handler getMaintenanceUpdateHandler(CabalActivity activity) { return activity.maintenanceUpdateHandler; }

	static Runnable getMaintenanceUpdateRunnable(CabalActivity activity) { return activity.maintenanceUpdateRunnable; }

	static String getActivityIpAddress(CabalActivity activity) { return activity.getDeviceIpAddress(); }

	/**
	 * Static entry used by CredentialLoginRetryTask. The first argument supplies the instance, and
	 * the second is the Activity passed to Gamebase.login.
	 */
	static void loginWithCredential(CabalActivity activity, Activity cabalActivity) { activity.onLoginWithCredential(cabalActivity); }

	/**
	 * Logs in with a credential map naming only the facebook provider. A new
	 * CredentialLoginCallback gets the result, and its retry comes back here through
	 * loginWithCredential.
	 */
	private void onLoginWithCredential(final Activity activity) {
		Map<String, Object> credential = new HashMap<>();

		credential.put("provider_name", "facebook");

		Gamebase.login(activity, credential, new CredentialLoginCallback(this, activity));
	}

	/**
	 * Used by the retry thread in addMappingWithCredential; each retry builds a new request and a
	 * new callback.
	 */
	static void retryAddMappingWithCredential(final Activity activity) { addMappingWithCredential(activity); }

	static void retryRemoveMappingForFacebook(final Activity activity) { removeMappingForFacebook(activity); }

	/**
	 * Removes the facebook mapping. Codes 110 and 101 retry through retryRemoveMappingForFacebook
	 * after two seconds. The LOGGED_IN_IDP error, returned for the provider currently logged in
	 * with, is logged, as are other errors. Nothing is reported to native code.
	 */
	private static void removeMappingForFacebook(final Activity activity) {
		Gamebase.removeMapping(activity, "facebook", new GamebaseCallback() {
			@Override
			public void onCallback(GamebaseException exception) {
				if (Gamebase.isSuccess(exception)) {
					Log.d("CABAL", "Remove mapping successful");
				} else {
					if (exception.getCode() == 110 ||
							exception.getCode() == 101) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(2000);
									retryRemoveMappingForFacebook(activity);
								} catch (InterruptedException e) {}
							}
						});
						thread.start();
					} else if (exception.getCode() == GamebaseError.AUTH_REMOVE_MAPPING_LOGGED_IN_IDP) {
						Log.e("CABAL", "Remove Mapping failed- LOGGED_IN_IDP");
					} else {
						Log.e("CABAL", "Remove mapping failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
					}
				}
			}
		});
	}

	public void successGetUserProfile() {
		checkBlockUser();
	}
	public void loginCallBackSuccess(String sSessionAccept) {}
	
	public void loginCallBackFailed() {
	}

	public void showMPSDKWebViewVertical(String sInnerURL) {
	}

	/**
	 * Xigncode detection report. The type is shown in a toast as eight uppercase hex digits in
	 * brackets, followed by the message; for example, type 255 gives "[000000FF] ". onCreate also
	 * calls this with a failed init result code.
	 */
	@Override
    public void OnHackDetected(int hackType, String message) {
		makeToast(String.format("[%08X] ", hackType) + message);
    }
	
	@Override
    public int SendPacket(byte[] packet) {
        return 0;
    }
	
	@Override
    public void OnLog(String message) {
    }
	
    public void InitMPSDK() {
        Log.v("CABAL", "onCreate()");
    }
    
    public void OpenMPSDK() {
		onRegularOpenMPSDK();
    }

	/**
	 * Native code has opened its session: from here on, pause and stop are forwarded to it.
	 */
	private void onRegularOpenMPSDK() {
		mpSDKOpen = true;
	}

	/**
	 * Fetches purchases that were paid for but not yet consumed. Each one goes to native code as
	 * PaymentRequestResult with the payment sequence, product ID and purchase token, and
	 * RequestGamebaseConsumedItemResult "true" follows once the list is done. An empty list sends
	 * only the final call. On failure only a log line is written, and native code gets nothing.
	 */
	public void RequestItemListOfNotConsumed() {
		Gamebase.Purchase.requestItemListOfNotConsumed(this, PurchasableConfiguration.newBuilder().build(), new GamebaseDataCallback<List<PurchasableReceipt>>() {
			@Override
			public void onCallback(List<PurchasableReceipt> receiptList, GamebaseException exception) {
				if (Gamebase.isSuccess(exception)) {
					for (int i = 0; i < receiptList.size(); i++) {
						PurchasableReceipt receipt = receiptList.get(i);
						CabalJNI.CallVoidFuncSSS("PaymentRequestResult", receipt.paymentSeq, receipt.gamebaseProductId, receipt.purchaseToken);
					}
					CabalJNI.CallVoidFuncS("RequestGamebaseConsumedItemResult", "true");
				} else {
					Log.e("CABAL", "Request item list failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
				}
			}
		});
	}

	public void RequestPurchaseItemList() {
		RequestItemListOfNotConsumed();
	}

	private void RequestAutoRefundList() {
	}

	public void SetClipBoard(final String text) {
		// Posted to the main looper with zero delay, so the clipboard write and toast happen on
		// the main thread whichever thread native code calls from.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clipboardManager = (ClipboardManager) SDLActivity.getContext().getSystemService(CLIPBOARD_SERVICE);
				clipboardManager.setPrimaryClip(ClipData.newPlainText("Copy Text", text));
				makeToast(SDLActivity.getContext().getString(R.string.txt_copy_clipboard));
			}
		}, 0);
	}

	// Launch the in-app review flow once the review info has been obtained
	public void ShowAppReview() {
		// A failed request for review info ends silently, and the result of the launch is not
		// checked either.
		ReviewManager manager = ReviewManagerFactory.create(this);
		manager.requestReviewFlow().addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				manager.launchReviewFlow(this, task.getResult()).addOnCompleteListener(launchTask -> {});
			}
		});
	}

	/**
	 * Parses a JSON log description once at construction and posts it as a URL-encoded form on a
	 * background thread. The JSON needs logType, pos, a context array, and integer version,
	 * svrgroup, channel, charId, worldId and dungeonId. Fields are read in that order, so a parse
	 * failure is logged and leaves every later field at its default: null for strings, zero for
	 * ints.
	 */
	private class SendLogTask extends AsyncTask<Void, Void, Void> {
    	private int version;
    	private String logType;
    	private String[] context;
    	private int svrgroup;
    	private int channel;
    	private int charId;
    	private int worldId;
    	private int dungeonId;
    	private String pos;

        public SendLogTask(String param) {
            // Always eight slots, and unused ones stay null and are sent as empty values. More
            // than eight entries throw inside the loop, and the generic handler catches this,
            // leaving the integer fields at zero.
            context = new String[8];

        	try {
                JSONObject jsonObj = new JSONObject(new JSONTokener(param));
                logType = jsonObj.getString("logType");
                pos = jsonObj.getString("pos");

                JSONArray jsonArray = jsonObj.getJSONArray("context");
                for(int i = 0; i< jsonArray.length(); i++) {
                	// The cast requires each element to be a JSON string; any other type throws
                	// ClassCastException, which the generic handler below catches.
                	context[i] = (String) jsonArray.get(i);
                }

                version = jsonObj.getInt("version");
                svrgroup = jsonObj.getInt("svrgroup");
                channel = jsonObj.getInt("channel");
                charId = jsonObj.getInt("charId");
                worldId = jsonObj.getInt("worldId");
                dungeonId = jsonObj.getInt("dungeonId");
            }
            catch (JSONException e) {
            	Log.e("CABAL", "SendLogTask JSONException : " + e.toString());
                e.printStackTrace();
            }
            catch (Exception e) {
            	Log.e("CABAL", "SendLogTask Exception : " + e.toString());
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... none) {
            HttpURLConnection httpConn = null;
            StringBuffer sb = null;

            try {
            	String postKey;
            	sb = new StringBuffer();
            	sb.append(URLEncoder.encode("logtype", "UTF-8"));
        		sb.append("=");
        		sb.append(URLEncoder.encode(logType, "UTF-8"));

                sb.append("&");
        		sb.append(URLEncoder.encode("version", "UTF-8"));
        		sb.append("=");
        		sb.append(version);

                sb.append("&");
        		sb.append(URLEncoder.encode("nationcode", "UTF-8"));
        		sb.append("=");
        		sb.append(URLEncoder.encode("cm.android", "UTF-8"));

                sb.append("&");
        		sb.append(URLEncoder.encode("ipaddress", "UTF-8"));
        		sb.append("=");
        		// The device address is read here on the background thread, as getDeviceIpAddress
        		// may enumerate network interfaces.
        		sb.append(URLEncoder.encode(getActivityIpAddress(CabalActivity.this), "UTF-8"));

                sb.append("&");
        		sb.append(URLEncoder.encode("osinfo", "UTF-8"));
        		sb.append("=");
        		sb.append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));

        		Date currentTime = new Date(System.currentTimeMillis());
        		// SimpleDateFormat uses the device's default time zone, so logtime is local time
        		// without any zone marker.
        		DateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        		String strCurTime = simpleDate.format(currentTime);

                sb.append("&");
                sb.append(URLEncoder.encode("logtime", "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(strCurTime, "UTF-8"));

                sb.append("&");
                sb.append(URLEncoder.encode("svrgroup", "UTF-8"));
                sb.append("=");
                sb.append(svrgroup);

                sb.append("&");
                sb.append(URLEncoder.encode("channel", "UTF-8"));
                sb.append("=");
                sb.append(channel);

                sb.append("&");
                sb.append(URLEncoder.encode("charid", "UTF-8"));
                sb.append("=");
                sb.append(charId);

                sb.append("&");
                sb.append(URLEncoder.encode("wid", "UTF-8"));
                sb.append("=");
                sb.append(worldId);

                sb.append("&");
                sb.append(URLEncoder.encode("dgid", "UTF-8"));
                sb.append("=");
                sb.append(dungeonId);

                sb.append("&");
                sb.append(URLEncoder.encode("pos", "UTF-8"));
                sb.append("=");
                // String.valueOf turns a null pos into the text "null" instead of throwing.
                sb.append(URLEncoder.encode(String.valueOf(pos), "UTF-8"));

                // Keys are numbered from 1, so context[0] is sent as context1, and the form always
                // carries context1 through context8.
                for(int i =0 ; i<context.length; i++) {
                	sb.append("&");
                	postKey = "context" + (i + 1);
                  	sb.append(URLEncoder.encode(postKey, "UTF-8"));
            		sb.append("=");
            		sb.append(URLEncoder.encode(context[i] == null ? "" : context[i], "UTF-8"));
                }

                String strServerUrl = "http://logs.example/api/logs";
                String strBody = sb.toString();
                                
                URL serverUrl = new URL(strServerUrl);
                httpConn = (HttpURLConnection)serverUrl.openConnection();
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Accept-Charset", "UTF-8");
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                httpConn.setConnectTimeout(2000);

                OutputStream out = httpConn.getOutputStream();
            	out.write(strBody.getBytes("UTF-8"));
            	out.flush();
            	out.close();

                //Response 처리
                if(httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("CABAL", "SendLogTask::doInBackground HttpURLConnection Response "
                    		+ httpConn.getResponseCode() + " : " + httpConn.getResponseMessage());
                }
            } catch (UnsupportedEncodingException e) {
            	Log.e("CABAL", "SendLogTask::doInBackground UnsupportedEncodingException : " + e.toString());
                e.printStackTrace();
            } catch (MalformedURLException e) {
            	Log.e("CABAL", "SendLogTask::doInBackground MalformedURLException : " + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
            	Log.e("CABAL", "SendLogTask::doInBackground IOException : " + e.toString());
                e.printStackTrace();
            } finally {
            	if (null != httpConn) {
            		httpConn.disconnect();
            	}
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    public void checkBlockUser() {
       
    }
    
    public void sendLog(String param) {
    	// A new task is made per call, since an AsyncTask instance can run only once; param is the
    	// JSON described on SendLogTask.
    	new SendLogTask(param).execute();
	}

	public int setLocalPushNotification(String param) {
        // Reads the Time, Title and Message keys; the method returns -1 whether parsing succeeds
        // or fails.
        try {
            JSONObject jsonObj = new JSONObject(new JSONTokener(param));
            String strTime = jsonObj.getString("Time");
            String strTitle = jsonObj.getString("Title");
            String strMessage = jsonObj.getString("Message");
            
        	return -1;
        } catch (JSONException e) {
        	Log.e("CABAL", "setLocalPushNotification JSONException : " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
        	Log.e("CABAL", "setLocalPushNotification Exception : " + e.toString());
            e.printStackTrace();
        }
        
        return -1;
    }

    public void delLocalPushNotification(String param) {
	}

    public void loginGoogle() {
		Log.v("GameBase", "called loginGoogle");
		onLogin("google");
	}

	public void logout() {
		// Logs out of Gamebase. Success sends GooglePlaySyncResult "signout" to native code. Codes
		// 110 and 101 call logout again after two seconds on a new thread, and other errors are
		// only logged.
		Gamebase.logout(this, new GamebaseCallback() {
			@Override
			public void onCallback(GamebaseException exception) {
				if (Gamebase.isSuccess(exception)) {
					Log.d("CABAL", "Logout successful");
					CabalJNI.CallVoidFuncS("GooglePlaySyncResult", "signout");
				} else {
					if (exception.getCode() == 110 ||
							exception.getCode() == 101) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(2000);
									logout();
								} catch (InterruptedException e) { }
							}
						});
						thread.start();
					} else {
						Log.e("CABAL", "Logout failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
					}
				}
			}
		});
	}

	// paymentRequest call
	 public void paymentBuyItem(String PaymentSeq) {
		// Both requests are asynchronous, so the unconsumed list and the purchase result can reach
		// native code in either order.
		RequestItemListOfNotConsumed();
		purchaseItemByGameBase(PaymentSeq);
	 }

	/**
	 * Requests a purchase of the given Gamebase product ID. On success it logs an af_purchase
	 * event to AppsFlyer with price, currency, quantity 1 and IDs from the receipt, then sends
	 * PaymentPurchaseResultWithProductID. Error 4002 sends an empty PaymentPurchaseResult. Other
	 * errors are logged, and the unconsumed list is requested again so a pending receipt still
	 * reaches native code.
	 */
	public void purchaseItemByGameBase(final String productID) {
		Gamebase.Purchase.requestPurchase(this, productID, new GamebaseDataCallback<PurchasableReceipt>() {
			@Override
			public void onCallback(PurchasableReceipt receipt, GamebaseException exception) {
				handlePurchaseResult(receipt, exception);
			}

			public void handlePurchaseResult(PurchasableReceipt purchasableReceipt, GamebaseException exception) {
				if (Gamebase.isSuccess(exception)) {
					Log.e("CABAL", "Purchase item list success- itemseq: " + purchasableReceipt.paymentSeq +
							" productid: " + purchasableReceipt.purchaseToken + " payload: " + purchasableReceipt.payload);
					Map<String, Object> eventValues = new HashMap<>();
					// The price is sent as Float.toString text; for example, 4.99f gives "4.99"
					// and 1000f gives "1000.0".
					eventValues.put("af_revenue", Float.toString(purchasableReceipt.price));
					eventValues.put("af_currency", purchasableReceipt.currency);
					eventValues.put("af_quantity", 1);
					eventValues.put("af_content_id", purchasableReceipt.purchaseToken);
					eventValues.put("order_id", purchasableReceipt.paymentSeq);
					eventValues.put("af_receipt_id", purchasableReceipt.paymentId);
					AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "af_purchase", eventValues, new AppsFlyerRequestListener() {
						@Override
						public void onSuccess() {
							Log.d("CABAL", "Event sent successfully");
						}
						@Override
						public void onError(int errorCode, String errorDesc) {
							Log.d("CABAL", "Event failed to be sent:\n" +
									"Error code: " + errorCode + "\n"+
									"Error description: " + errorDesc);
						}
					});
					// The second value passed is the purchase token, whatever the call's name
					// says.
					CabalJNI.CallVoidFuncSS("PaymentPurchaseResultWithProductID", purchasableReceipt.paymentSeq, purchasableReceipt.purchaseToken);
				} else {
					// 4002: item already owned
					if (exception.getCode() == 4002) {
						CabalJNI.CallVoidFuncS("PaymentPurchaseResult", "");
						return ;
					}
					Log.e("CABAL", "Purchase item list failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
					RequestItemListOfNotConsumed();
				}
			}
		});
	}

	/**
	 * Looks up the price of one product and sends it to native code for slot idx through
	 * SetItemCost, or sends "error" when no item has that product ID. Each matching item sends its
	 * own SetItemCost call. A successful result must hold at least one item, because the currency
	 * is read from index 0 before the search and sent once per process through SetCurrency.
	 */
	public void paymentGetCost(final int idx, final String productID) {
		final String costString = Integer.toString(idx);
		Gamebase.Purchase.requestItemListPurchasable(this, new GamebaseDataCallback<List<PurchasableItem>>() {
			@Override
			public void onCallback(List<PurchasableItem> itemList, GamebaseException exception) {
				handleItemListResult(itemList, exception);
			}

			public void handleItemListResult(List<PurchasableItem> itemList, GamebaseException exception) {
				if (Gamebase.isSuccess(exception)) {
					PurchasableItem itemOne = (PurchasableItem)itemList.get(0);
					if (isSetCurrency == false)
					{
						Log.v("GameBase", "currency : " + itemOne.currency);
						CabalJNI.SetCurrency(itemOne.currency);
						isSetCurrency = true;
					}
					boolean get = false;
					for (int i = 0; i < itemList.size(); i++) {
						PurchasableItem purchasableItem = (PurchasableItem) itemList.get(i);
						if (purchasableItem.gamebaseProductId.equals(productID)) {
							String price = Float.toString(purchasableItem.price).substring(0, Float.toString(purchasableItem.price).length());
							price = price.replace(",", "");

							// Whole prices lose the decimal part, and others keep at most two
							// decimals, cut rather than rounded. For example, 1000.0f gives
							// "1000", 4.99f gives "4.99", 1.5f gives "1.5" because the cut is
							// capped at the string length, and 12.345f gives "12.34".
							int pos = price.indexOf(".");
							Log.v("GameBase", "paymentGetCost_eachItem " + i + " : " + purchasableItem.gamebaseProductId + " price " + Float.toString(purchasableItem.price));
							if (pos != -1) {
								if (purchasableItem.price % 1.0f == 0)
								{
									price = price.substring(0, pos);
									Log.v("GameBase", "paymentGetCost_eachItem_2 " + i + " : " + purchasableItem.gamebaseProductId + " price " + price);
								}
								else
								{
									price = price.substring(0, Math.min(pos + 3, Float.toString(purchasableItem.price).length()));
									Log.v("GameBase", "paymentGetCost_eachItem_3 " + i + " : " + purchasableItem.gamebaseProductId + " price " + price);
								}
							}
							CabalJNI.SetItemCost(idx, "" + price);
							get = true;
						}
					}
					if (get == false) {
						CabalJNI.SetItemCost(idx, "error");
					}
				} else {
					Log.e("CABAL", "Request item list failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
				}
			}
		});
	}

	public void paymentRestore() {
	}

    public void checkMaintenance() {
        
	}

	// Gamebase function
	public void onLogin(String provider) {
	// Starts a provider login whose result goes to LoginCallback; LoginRetryTask comes back here
	// for retries.
	Gamebase.login(this, provider, new LoginCallback(this, provider));
}
	public void AutoLogin() {
}
	/**
	 * Logs in again with the provider used last time, and onCreate calls it after an allowed
	 * launch status. Success runs the same steps as LoginCallback: it sets the Xigncode user info,
	 * sends LoginEGMP to native code and registers push. Codes 110 and 101 repeat this method
	 * after two seconds. A banned member stores its user ID under BanInfo, and other errors do
	 * nothing, not even a log.
	 */
	public void onLoginForLastLoggedInProvider() {
		Gamebase.loginForLastLoggedInProvider(this, new GamebaseDataCallback<AuthToken>() {
			@Override
			public void onCallback(AuthToken authToken, GamebaseException exception) {
				handleLoginResult(authToken, exception);
			}

			public void handleLoginResult(AuthToken authToken, GamebaseException exception) {
				if (Gamebase.isSuccess(exception)) {
					Log.d("Gamebase", "Last Login Success " + Gamebase.getUserID());
					XigncodeClient.getInstance().setUserInfo(Gamebase.getUserID());
					CabalJNI.CallVoidFuncSSS("LoginEGMP", Gamebase.getLastLoggedInProvider(), Gamebase.getUserID(), Gamebase.getAccessToken());
					registerGamebasePush();
				} else {
					if (exception.getCode() == 110 ||
							exception.getCode() == 101) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(2000);
									onLoginForLastLoggedInProvider();
								} catch (InterruptedException e) {}
							}
						});
						thread.start();
					} else if (exception.getCode() == GamebaseError.BANNED_MEMBER) {
						// 7: banned user
						BanInfo banInfo = BanInfo.from(exception);
						SharedPreferences.Editor editor = adjustFunnelpreference.edit();
						Log.d("Gamebase UserBanInfo", "BanInfo " + banInfo.userId);
						editor.putString("BanInfo", banInfo.userId);
						editor.commit();
					}
				}
			}
		});
	}

	/**
	 * Registers push with the saved configuration and logs the result. It does nothing while
	 * savedPushConfiguration is null, which lasts until the terms have been agreed in this
	 * process.
	 */
	public void registerGamebasePush() {
		// Copied to a local so the null check and the use see the same value even if
		// ShowTermsRunnable replaces the static field meanwhile.
		PushConfiguration pushConfiguration = savedPushConfiguration;
		if (pushConfiguration != null) {
			Gamebase.Push.registerPush(this, pushConfiguration, new GamebaseCallback() {
				@Override
				public void onCallback(GamebaseException exception) {
					if (Gamebase.isSuccess(exception)) {
						Log.d("CABAL", "registerPush success");
					} else {
						Log.e("CABAL", "registerPush failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
					}
				}
			});
		}
	}

	public void CheckAutoLogin() {
}
	public void CheckLogin(final String provider) {
}
	public void loginFacebook() {
		Log.v("GameBase", "called loginFacebook");
		onLogin("facebook");
	}
	public void loginGuest() {
		Log.v("GameBase", "called loginGuest");
		onLogin("guest");
	}
	public void loginApple() {
		Log.v("GameBase", "called loginApple");
		onLogin("appleid");
	}
	public void loginOneStore() {
	}

	public void loginThirdParty() {
		Log.v("GameBase PlaypassSDK", "called loginPlaypassSDK");
	}
	public void eventHandlerSample(Activity activity) {
		// Reacts only to the pushReceivedMessage category and ignores the rest. Bad JSON or a
		// missing isForeground or YourCustomKey entry is swallowed by the empty catch.
		Gamebase.addEventHandler(new GamebaseEventHandler() {
			@Override
			public void onReceive(GamebaseEventMessage message) {
				switch (message.category) {
					case "pushReceivedMessage":
						PushMessage pushMessage = PushMessage.from(message.data);
						if (pushMessage != null) {
							try {
								JSONObject extras = new JSONObject(pushMessage.extras);
								boolean isForeground = extras.getBoolean("isForeground");
								Object yourCustomKey = extras.get("YourCustomKey");
							} catch (Exception e) {
							}
						}
						break;
				}
			}
		});
	}
	public String getFilesDirPath() {
		return getFilesDir().getAbsolutePath();
	}
	public void showNotice(String sURL) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	public void showNoticeForce(String sURL) {
	}
	
	public void resisterCoupon(String sCoupon) {
	}
	
	public void showMPSDKWebView(String sInnerURL) {
	}

	/**
	 * True only when both firebaseAuth.b() and the last Google Sign-In account are non-null.
	 * firebaseAuth is assigned in onCreate, so this must not run before it.
	 */
	public boolean isGooglePlaySigned() {
		// Check for existing Google Sign In account, if the user is already signed in
		// the GoogleSignInAccount will be non-null.
		return this.firebaseAuth.b() != null && GoogleSignIn.getLastSignedInAccount(this) != null;
	}

	public void signInGooglePlay() {
	}

	public void syncThirdParty() {
		bindID();
	}

	private void signOutGameAccount() {
	}
	public void syncGooglePlay() {
	}
	public void printLog(String message) {
	}
	public void onWithdraw() {
		// Withdraws the Gamebase account. Codes 110 and 101 repeat the request after two seconds
		// on a new thread, and other errors are logged. Success only logs, so native code gets no
		// result.
		Gamebase.withdraw(this, new GamebaseCallback() {

			@Override
			public void onCallback(GamebaseException exception) {
				if (Gamebase.isSuccess(exception)) {
					Log.d("CABAL", "Withdraw successful");
				} else {
					if (exception.getCode() == 110 ||
							exception.getCode() == 101) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(2000);
									onWithdraw();
								} catch (InterruptedException e) {}
							}
						});
						thread.start();
					} else {
						Log.e("CABAL", "Withdraw failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
					}
				}
			}
		});
	}

	public void revokeAccount() {
		onWithdraw();
	}

	/**
	 * Wraps the text in a message bundle under "msg" and sends it to toaster, so a caller on any
	 * thread gets the toast shown on the handler's looper.
	 */
	public void makeToast(String msg) {
		Message hd = toaster.obtainMessage();
		Bundle b = new Bundle();
		b.putString("msg", msg);
		hd.setData(b);
		toaster.sendMessage(hd);
	}

	/**
	 * Replaces any current popup with the full-screen maintenance popup, styles its texts and
	 * wires two buttons. Close exits the process. Restart either relaunches the app when
	 * maintenance has ended, or opens the maintenance URL and exits. On the first call it also
	 * starts two main-looper loops, a ten-minute check that only reschedules itself and a
	 * one-second countdown refresh, then fills the countdown right away.
	 */
	public void ShowMaintenancePopUp() {
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(CabalActivity.LAYOUT_INFLATER_SERVICE);
		View customView = layoutInflater.inflate(R.layout.popup_maintanence, (ViewGroup)findViewById(R.id.popup_layout_maintenance));

		if(popupWindow!=null) {
			popupWindow.dismiss();
		}
		popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation(customView, Gravity.CENTER, 0, 0);

		TextView popupTitle  = (TextView) popupWindow.getContentView().findViewById(R.id.txt_maintenance_title);
		popupTitle.setTypeface(fontBold);
		TextView maintenanceContent  = (TextView) popupWindow.getContentView().findViewById(R.id.txt_maintenance_content);
		maintenanceContent.setTypeface(fontMedium);
		TextView maintenanceTime  = (TextView) popupWindow.getContentView().findViewById(R.id.txt_maintenance_time);
		maintenanceTime.setTypeface(fontMedium);

		Button buttonClose = (Button) customView.findViewById(R.id.btn_maintenance_close);
		buttonClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				System.exit(0);
			}
		});
		Button buttonRestart = (Button) customView.findViewById(R.id.btn_maintenance_restart);
		buttonRestart.setTypeface(fontMedium);
		buttonRestart.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow=null;
				// With no maintenance date the time left stays 0, which counts as ended and takes
				// the relaunch path.
				long maintenanceTimeLeft = 0;
				if(getMaintenanceDate(CabalActivity.this)!=null) {
					Date currentTime = new Date();
					maintenanceTimeLeft = getMaintenanceDate(CabalActivity.this).getTime() - currentTime.getTime();
				}

				if(maintenanceTimeLeft<=0) {
					// makeRestartActivityTask starts the launcher activity in a cleared task;
					// System.exit then ends this process.
					Intent mStartActivity = Intent.makeRestartActivityTask(getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName())
							.getComponent());
					getApplicationContext().startActivity(mStartActivity);
					System.exit(0);
				} else {
					// A missing or bad URL throws from parse or startActivity; the exception is
					// ignored, and the process still exits.
					try{
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getMaintenanceString(CabalActivity.this)));
						startActivity(i);
					} catch(Exception tE){

					}
					System.exit(0);
				}
			}
		});

		// Each runnable reposts itself through the static getters, so once started the loops keep
		// running; no code in this class removes them.
		if(maintenanceCheckHandler==null) {
			this.maintenanceCheckHandler = new Handler(Looper.getMainLooper());
			this.maintenanceUpdateHandler = new Handler(Looper.getMainLooper());
			this.maintenanceCheckRunnable = new Runnable() {
				@Override
				public void run() {
					getMaintenanceCheckHandler(CabalActivity.this).postDelayed(getMaintenanceCheckRunnable(CabalActivity.this), 600000);
				}
			};
			this.maintenanceUpdateRunnable = new Runnable() {
				@Override
				public void run() {
					UpdateMaintenancePopUp();
					getMaintenanceUpdateHandler(CabalActivity.this).postDelayed(getMaintenanceUpdateRunnable(CabalActivity.this), 1000);
				}
			};
			maintenanceCheckHandler.postDelayed(this.maintenanceCheckRunnable,1000);
			maintenanceUpdateHandler.postDelayed(this.maintenanceUpdateRunnable,1000);
		}
		UpdateMaintenancePopUp();
	}
	/**
	 * Rewrites the countdown text and the restart button label from the time left until
	 * maintenanceDate. It returns at once when no popup is shown, so the one-second loop keeps
	 * running without effect after the popup is gone.
	 */
	public void UpdateMaintenancePopUp() {
		if(popupWindow==null) {
			return;
		}
		long remainingMaintenanceTimeInMilliSec = 0;

		if(getMaintenanceDate(CabalActivity.this)!=null) {
			Date currentTime = new Date();
			remainingMaintenanceTimeInMilliSec = getMaintenanceDate(CabalActivity.this).getTime() - currentTime.getTime();
		}

		// Hours are not wrapped at 24, while minutes and seconds are taken modulo 60, and seconds
		// appear only when under an hour is left and they are non-zero. For example, 3,725,000 ms
		// shows 1 hour and 2 minutes with seconds hidden, and 125,000 ms shows 2 minutes and 5
		// seconds.
		long hours = remainingMaintenanceTimeInMilliSec / (1000 * 60 * 60);
		long minutes = (remainingMaintenanceTimeInMilliSec / (1000 * 60)) % 60;
		long seconds = (remainingMaintenanceTimeInMilliSec / 1000) % 60;
		StringBuilder adjString = new StringBuilder();

		// At zero or below, including when no date is set, the text becomes a fixed waiting
		// message and the button gets the restart label.
		if (remainingMaintenanceTimeInMilliSec <= 0) {
			adjString.append("서버 오픈 대기중");
			Button buttonRestart = (Button) popupWindow.getContentView().findViewById(R.id.btn_maintenance_restart);
			buttonRestart.setText(getString(R.string.txt_server_full_restart));
		} else {
			if(hours > 0) {
				adjString.append(hours + "시간 ");
			}
			if(minutes > 0) {
				adjString.append(minutes + "분 ");
			}
			if(seconds > 0 && hours == 0) {
				adjString.append(seconds + "초 ");
			}
			adjString.append("남았습니다.");
			Button buttonRestart = (Button) popupWindow.getContentView().findViewById(R.id.btn_maintenance_restart);
			buttonRestart.setText(getString(R.string.txt_server_full_reconnect));
		}

		TextView maintenanceTime  = (TextView) popupWindow.getContentView().findViewById(R.id.txt_maintenance_time);
		maintenanceTime.setText(adjString.toString());
	}

	/**
	 * Replaces any current popup with the full-screen update popup. Close exits the process. Yes
	 * opens this package's store page through the market scheme, falls back to the store web page
	 * when no app handles that scheme, and then exits.
	 */
	public void ShowAPKUpdatePopUp() {
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(CabalActivity.LAYOUT_INFLATER_SERVICE);
		View customView = layoutInflater.inflate(R.layout.popup_update, (ViewGroup)findViewById(R.id.popup_layout_update));

		if(popupWindow!=null) {
			popupWindow.dismiss();
		}

		popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation(customView, Gravity.CENTER, 0, 0);

		TextView popupTitle  = (TextView) popupWindow.getContentView().findViewById(R.id.txt_update_title);
		popupTitle.setTypeface(fontBold);
		TextView popupContent  = (TextView) popupWindow.getContentView().findViewById(R.id.txt_update_content);
		popupContent.setTypeface(fontMedium);

		Button buttonClose = (Button) customView.findViewById(R.id.btn_update_close);
		buttonClose.setTypeface(fontBold);
		buttonClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow=null;
				System.exit(0);
			}
		});
		Button buttonYes = (Button) customView.findViewById(R.id.btn_update_yes);
		buttonYes.setTypeface(fontBold);
		buttonYes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow=null;
				final String appPackageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					System.exit(0);
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					System.exit(0);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Native code is told on every start, unlike pause and stop, which wait for mpSDKOpen.
		CabalJNI.CallVoidFunc("OnCabalActivityStart");
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. Preferences, the terms database, fonts, config and Xigncode are all
		// set up before the SDL base onCreate. A non-zero Xigncode result is reported through
		// OnHackDetected and finishes the activity, yet the rest of onCreate still runs. After the
		// base call it starts Gamebase initialization, then either shows the terms or rebuilds
		// savedPushConfiguration.
		Log.v("Gamebase", "us");

		// Opened first because the terms and login callbacks read these preferences through
		// getAdjustFunnelPreference.
		adjustFunnelpreference = getSharedPreferences("AdjustFunnelPrefs", MODE_PRIVATE );

		PackageInfo packageInfo = null;

		// Uses the agree.db database at schema version 1 and replaces the static helper left by
		// any earlier instance.
		agree_db = new AgreeDbHelper(this, "agree.db", null, 1);

		this.fontBold = Typeface.createFromAsset(getAssets(), "fonts/spoqabold.ttf");
		this.fontMedium = Typeface.createFromAsset(getAssets(), "fonts/spoqaregular.ttf");

		//ConfigStore에 설정값 등 정보 Config 파일 셋업
		ConfigStore.getInstance().load(new File(ConfigStore.getConfigDir(),"internal.xml"));
		
		if (CabalLauncherActivity.sdkVersion >= 19) {
		    getWindow().getDecorView().setSystemUiVisibility(4870
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			final View decorView = getWindow().getDecorView();
			// The listener restores the full-screen flags whenever the system clears the
			// fullscreen bit.
			decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView. setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
					}
				}
			});
		}
		
		int resultCode = XigncodeClient.getInstance().initialize(this, "YOUR_XIGNCODE_LICENSE", "", this);
        if (resultCode != 0) {
            OnHackDetected(resultCode, "InitFail");
            this.finish();
        }
        
		super.onCreate(savedInstanceState);

		firebaseAuth = FirebaseAuth.getInstance();
		Gamebase.setDebugMode(false);

		try {
			packageInfo = CabalActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The app's version name is passed to Gamebase, and popups and ban popups are enabled so
		// Gamebase shows its own notices.
		GamebaseConfiguration configuration = GamebaseConfiguration.newBuilder("YOUR_GAMEBASE_APP_ID", packageInfo.versionName, "GG")
															   .enablePopup(true)
															   .enableBanPopup(true)
															   .build();

		// Launch status decides the flow. 200 to 205 go on to the last-provider login. 300 shows
		// the update popup and stops. 303 and 304 show the maintenance popup and stop. Any other
		// status finishes. On an initialize error, nothing further happens.
		Gamebase.initialize(this, configuration, new GamebaseDataCallback<LaunchingInfo>() {
			@Override
			public void onCallback(LaunchingInfo launchingInfo, GamebaseException exception) {
				handleLaunchingResult(launchingInfo, exception);
			}

			public void handleLaunchingResult(LaunchingInfo launchingInfo, GamebaseException exception) {
				if (Gamebase.isSuccess(exception)) {
					switch (launchingInfo.getStatus().getCode()) {
						// 200: launching succeeded
						case 200:
							break;
						case 201:
							Log.d("CABAL", "There is a new version of this application.");
							break;
						// 202-205: whitelisted users
						case 202:
						case 203:
						case 204:
						case 205:
							Log.d("CABAL", "You logged in because you are developer.");
							break;
						case 300:
							Log.d("CABAL", "You have to update this application.");
							ShowAPKUpdatePopUp();
							return ;
						case 303:
						case 304:
							Log.d("CABAL", "Under maintenance.");
							LaunchingInfo.Maintenance maintenance = launchingInfo.getMaintenanceInfo();
							if (maintenance != null) {
								// The Date constructor takes endDate as epoch milliseconds; the
								// countdown and the restart choice both read this field.
								maintenanceDate = new Date(maintenance.endDate);
								maintenanceString = maintenance.url;
							}
							ShowMaintenancePopUp();
							return ;
						default:
							finish();
							return ;
					}
					onLoginForLastLoggedInProvider();
				} else {
					Log.e("CABAL", "Initialize failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
					UpdateInfo updateInfo = UpdateInfo.from(exception);
				}
			}
		});

		// A stored 0 means the terms are not yet agreed, so the terms view is shown. Any other
		// value rebuilds the push configuration from the saved flags, and each flag defaults to
		// true when it was never stored.
		int agreeTerms = agree_db.getAgreeTerms();
		Log.d("Agree", "Agreeterms " + agreeTerms);
		if (agreeTerms == 0) {
			this.showGamebaseTerms(agree_db);
		}
		else {
			savedPushConfiguration = PushConfiguration.newBuilder()
					.enablePush(adjustFunnelpreference.getBoolean("enablePush", true))
					.enableAdAgreement(adjustFunnelpreference.getBoolean("adAgreement", true))
					.enableAdAgreementNight(adjustFunnelpreference.getBoolean("adagreementNight", true))
					.build();
		}
}

	public void showGamebaseTerms(AgreeDbHelper agreeDbHelper) {
		Log.d("GamebaseTerms", "showterms ");
		// The agreement value is read again here, and the view is shown from the posted runnable,
		// so the retry thread in ShowTermsRunnable can call this method.
		int agreeTerms = agreeDbHelper.getAgreeTerms();
		runOnUiThread(new ShowTermsRunnable(this, agreeTerms, agreeDbHelper));
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to Gamebase so that the login and other screens it started for a result
		// can complete.
		Gamebase.onActivityResult(requestCode, resultCode, data);
	}

	public void syncFacebook() {
		addMappingAccount("facebook");
	}
	public void syncGoogle() {
		Log.v("CABAL", "called syncGoogle");
		addMappingAccount("google");
	}
	//AddMapping
	public void addMappingAccount(String provider) {
		// Each call builds a new AddMappingCallback, which reports AccountSyncResult and retries
		// through this method.
		Gamebase.addMapping(this, provider, new AddMappingCallback(this, provider));
	}

	@Override
	public void onResume() {
		super.onResume();
		XigncodeClient.getInstance().onResume();
	}

	@Override
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(CabalLauncherActivity.sdkVersion >= 19 && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(4870
									   | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									   | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									   | View.SYSTEM_UI_FLAG_FULLSCREEN
									   | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		// While the session has failed without dying, each focus gain shows the maintenance popup
		// if a maintenance date exists, or the update popup otherwise. Each call replaces the
		// previous popup.
		if (mpSDKFail && !mpSDKDie) {
			if (maintenanceDate!=null) {
				ShowMaintenancePopUp();
			}else{
				ShowAPKUpdatePopUp();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		XigncodeClient.getInstance().onPause();
		if(mpSDKOpen) {
			CabalJNI.CallVoidFunc("OnCabalActivityPause");
		}
	}
	
	@Override
	public void onStop() {
		// Native code is told before the base onStop runs, the reverse of onPause, where the base
		// call comes first.
		if(mpSDKOpen) {
			CabalJNI.CallVoidFunc("OnCabalActivityStop");
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the terms database and the Xigncode client, then kills the whole process once the
		// activity is destroyed.
		super.onDestroy();

		agree_db.close();
		XigncodeClient.getInstance().cleanup();
		android.os.Process.killProcess(android.os.Process.myPid() );
	}

	public void appLanguageDataChange(String language) {
		// Writes Language into the same AdjustFunnelPrefs file that adjustFunnelpreference uses;
		// commit writes it synchronously.
		SharedPreferences mPrefs = getSharedPreferences("AdjustFunnelPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editorPrefs = mPrefs.edit();
		Log.v("CABAL", "Language" + language);
		editorPrefs.putString("Language", language);
		editorPrefs.commit();
	}

	public void trackAppsFlyerEvent(String param) {
		// Logs an AppsFlyer event from the TypeName, ParaName, TypeValue and Value keys. An empty
		// ParaName sends the event with no values. Otherwise one value goes under ParaName: it
		// stays text when TypeValue is exactly "String" and is parsed as an int for any other
		// TypeValue. For example, ParaName "lv", TypeValue "Int" and Value "12" send lv as the
		// Integer 12. A missing key or a non-numeric Value is caught and logged, and no event is
		// sent.
		try {
			JSONObject jsonObj = new JSONObject(new JSONTokener(param));

			String TypeName = jsonObj.getString("TypeName");
			String ParaName = jsonObj.getString("ParaName");
			String TypeValue = jsonObj.getString("TypeValue");
			String ValueString = jsonObj.getString("Value");
			int Value;
			Object m_EventValue = ValueString;
			AppsFlyerRequestListener listener = new AppsFlyerRequestListener() {
				@Override
				public void onSuccess() {
					Log.d("CABAL", "Event sent successfully");
				}
				@Override
				public void onError(int errorCode, String errorDesc) {
					Log.d("CABAL", "Event failed to be sent:\n" +
							"Error code: " + errorCode + "\n"+
							"Error description: " + errorDesc);
				}
			};
			if (ParaName.isEmpty()) {
				AppsFlyerLib.getInstance().logEvent(this, TypeName,null,listener);
			}
			else {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				if (!TypeValue.equals("String")) {
					Value = Integer.parseInt(ValueString);
					m_EventValue = Value;
				}
				eventValues.put(ParaName, m_EventValue);
				AppsFlyerLib.getInstance().logEvent(this, TypeName,eventValues,listener);
			}
		} catch (JSONException e) {
			Log.e("CABAL", "trackAppsFlyerEvent JSONException : " + e.toString());
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.e("CABAL", "trackAppsFlyerEvent Exception : " + e.toString());
			e.printStackTrace();
		}
	}

	public void signOutGooglePlay(){
	}

	public void resetSubPassword() {
	}

	public void showCSCenter(String memberNO) {
		// Opens the Gamebase contact screen on the UI thread, with the current Gamebase user ID as
		// the user name. Errors 6911 and 6913 are logged by name, and others by code and message.
		ContactConfiguration config = ContactConfiguration.newBuilder()
				.setUserName(Gamebase.getUserID())
				.build();
		runOnUiThread(new Runnable() {
			public void run() {
				Gamebase.Contact.openContact(CabalActivity.this, config, new GamebaseCallback() {
					@Override
					public void onCallback(GamebaseException exception) {
						if (Gamebase.isSuccess(exception)) {
							Log.d("CABAL", "close CSCenter");
						} else {
							if (exception.getCode() == 6911) {
								Log.e("CABAL", "show CSCenter failed - UI_CONTACT_FAIL_INVALID_URL");
							} else if (exception.getCode() == 6913) {
								Log.e("CABAL", "show CSCenter failed - UI_CONTACT_FAIL_ANDROID_DUPLICATED_VIEW");
							} else {
								Log.e("CABAL", "show CSCenter failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
							}
						}
					}
				});
			}
		});
	}

	public void showWebViewReal(String URL) {
		// Opens the URL in the Gamebase web view on the UI thread, whichever thread calls this.
		runOnUiThread(new Runnable() {
			public void run() {
				Gamebase.WebView.showWebView(CabalActivity.this, URL);
			}
		});
	}
	public void requestXignCodeCookie(String saltValue) {
		// Answers on the calling thread, passing the Xigncode cookie for the given salt to native
		// code through XignCodeCookieResult.
		String cookie = XigncodeClient.getInstance().getCookie2(saltValue);
		CabalJNI.CallVoidFuncS("XignCodeCookieResult", cookie);
	}
	public void bindID() {
	}
}
