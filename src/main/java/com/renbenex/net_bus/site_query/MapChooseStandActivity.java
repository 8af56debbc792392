/*
 * Fills one StandOverlay with markers from the application's parsed station list, centers on the
 * first marker placed, and lets the overlay's tap handler end the activity with the station title.
 * The map view's pause, resume and destroy are driven from the matching activity callbacks.
 */
package com.renbenex.net_bus.site_query;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.ChangeStand;

/**
 * Shows the current city's stations on the map. Tapping one returns its name in the "name" extra
 * with RESULT_OK; leaving with back returns no data.
 */
public class MapChooseStandActivity extends BaseActivity {
	MapView mMapView;
	StandOverlay mOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapchoosestand);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		mOverlay = new StandOverlay(getResources().getDrawable(
				R.drawable.icon_marka_h), mMapView);
		GeoPoint first = null;
		Set<String> names = new HashSet<String>();
		// Null until a station list has been loaded, which gives an empty map with no centering.
		List<ChangeStand> stands = mApplication.getAllStation();
		if (stands != null) {
			for (ChangeStand stand : stands) {
				// One marker per station name; entries without usable coordinates are skipped.
				if (names.contains(stand.station_name))
					continue;
				try {
					double lat = Double.parseDouble(stand.latitude);
					double lon = Double.parseDouble(stand.longitude);
					// GeoPoint takes microdegrees: latitude 30.5 becomes 30500000, with any
					// fraction cut by the int cast.
					GeoPoint p = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
					mOverlay.addItem(new OverlayItem(p, stand.station_name, ""));
					// Recorded only after the coordinates parse, so a later duplicate with valid
					// coordinates can still place the marker.
					names.add(stand.station_name);
					if (first == null)
						first = p;
				} catch (Exception e) {
				}
			}
		}
		mMapView.getOverlays().add(mOverlay);
		if (first != null)
			mMapView.getController().animateTo(first);
		mMapView.refresh();
	}

	class StandOverlay extends ItemizedOverlay {

		public StandOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			Intent data = new Intent();
			// The title is the station name given in addItem, so the returned name matches the
			// station list.
			data.putExtra("name", item.getTitle());
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
	}

	@Override
	protected void onPause() {
		// Each lifecycle step is forwarded to the map view before the activity's own handling.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}
}
