/*
 * Static helpers that ask the system services whether GPS, mobile data or any network is usable.
 * They keep no state and differ in which network types they consult and whether they require
 * connected, connecting or merely available.
 */
package co.dorlavel.anonymous.texting.network;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetworkUtility {

	private final static String LOG_TAG = NetworkUtility.class.getSimpleName();

	/**
	 * Needs a non-null context; reports only the GPS provider, not network-based location.
	 */
	public static boolean checkGPSEnable(final Context context) {
		final LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		boolean isGPSEnabled = false;
		// Getting GPS status
		isGPSEnabled = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		return isGPSEnabled;
	}

	/**
	 * Tries Wi-Fi, then mobile, then the active network, each needing available and
	 * connected-or-connecting, and the first match wins; only if none match is the mobile state
	 * read once more.
	 */
	public static boolean checkStatusNetwork(final Context context) {
		boolean bAvailableNetwork = false;
		ConnectivityManager conMgr;
		conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A missing connectivity service counts as no network.
		if (conMgr == null) {
			bAvailableNetwork = false;
		} else {
			NetworkInfo info = conMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null && info.isAvailable()
					&& info.isConnectedOrConnecting()) {
				bAvailableNetwork = true;
			} else {
				info = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (info != null && info.isAvailable()
						&& info.isConnectedOrConnecting()) {
					bAvailableNetwork = true;
				} else {
					info = conMgr.getActiveNetworkInfo();
					if (info != null && info.isAvailable()
							&& info.isConnectedOrConnecting()) {
						bAvailableNetwork = true;
					} else {
						// Devices without a mobile radio have no mobile network info
						final NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						// A null state fails both comparisons below and gives false.
						final State state = mobileInfo == null ? null : mobileInfo.getState();
						// Unlike the first mobile check, this ignores isAvailable and goes by the
						// state alone.
						if (state != State.CONNECTED
								&& state != State.CONNECTING) {
							bAvailableNetwork = false;
						} else {
							bAvailableNetwork = true;
						}
					}
				}
			}
		}

		return bAvailableNetwork;
	}

	/**
	 * True only when a mobile network exists and is connected; Wi-Fi is not consulted, so a device
	 * on Wi-Fi alone gives false.
	 */
	public static boolean isDataAvailable(Context context) {
		boolean dataAvaiable = true;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mobileInfo == null || !mobileInfo.isConnected()) {
			dataAvaiable = false;
		}

		return dataAvaiable;
	}

	/**
	 * Returns true on the first Wi-Fi, WiMAX or mobile entry that is connected; other types are
	 * skipped, and a null context gives false.
	 */
	public static boolean isInternetConnected(final Context context) {
		if (context != null) {
			final ConnectivityManager conMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo[] infos = conMgr.getAllNetworkInfo();
			for (final NetworkInfo info : infos) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					if (info.isConnected()) {
						return true;
					}
				}

				if (info.getType() == ConnectivityManager.TYPE_WIMAX) {
					if (info.isConnected()) {
						return true;
					}
				}


				if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (info.isConnected()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Like isDataAvailable but asks only isAvailable, so a mobile network that could connect but
	 * is not connected still gives true.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean networkAvaiable = true;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mobileInfo == null || !mobileInfo.isAvailable()) {
			networkAvaiable = false;
		}

		return networkAvaiable;
	}

}
