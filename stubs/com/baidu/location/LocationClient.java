/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK, acting as the device's
 * location service.
 *
 * Each start() hands one BDLocation to every registered listener on the main thread, after the
 * caller has returned; it may be called from any thread. Listeners registered after start() but
 * before the fix is handed out get it too. stop() drops fixes not yet handed out. The option's
 * scan span is kept but not acted on: a started client gives no further fixes by itself.
 *
 * The fix is the device's last known location from android.location.LocationManager (gps, then
 * network, then passive), else the system property net_bus.location, "lat,lon,city", by default
 * "31.2304,121.4737,上海". The city name always comes from that property: there is no geocoding.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private static final String DEFAULT_LOCATION = "31.2304,121.4737,上海";

	private Context mContext;
	private LocationClientOption mOption;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mStarted;

	private final Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			BDLocationListener[] listeners;
			synchronized (mListeners) {
				listeners = mListeners.toArray(new BDLocationListener[mListeners.size()]);
			}
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	public void start() {
		mStarted = true;
		mHandler.post(mDeliver);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mDeliver);
	}

	public boolean isStarted() {
		return mStarted;
	}

	private BDLocation locate() {
		String[] setting = System.getProperty("net_bus.location", DEFAULT_LOCATION).split(",");
		String city = setting.length > 2 ? setting[2].trim() : null;
		try {
			LocationManager manager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			String[] providers = { LocationManager.GPS_PROVIDER,
					LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
			for (String provider : providers) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					return new BDLocation(last.getLatitude(), last.getLongitude(), city);
				}
			}
		} catch (Exception e) {
			// No location service or no permission: the machine's setting stands in.
		}
		return new BDLocation(Double.parseDouble(setting[0].trim()),
				Double.parseDouble(setting[1].trim()), city);
	}
}
