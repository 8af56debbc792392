/*
 * Lists saved bus lines and saved stand pairs on two pages of a ViewFlipper, with both lists
 * sharing one adapter over names. onCreate loads the store_line and store_stand entries, sorts
 * each by the time stored after "___" in its value, newest first, and fills line and stand. The
 * radio buttons refill names from one of these lists and flip the page, with mCurrentLayoutState
 * tracking which page shows. The delete icon opens a multi-choice dialog over names, and its
 * confirm button removes the checked items from the lists and the preference store. Tapping a line
 * opens bus info with its stored value, and tapping a stand pair parses its stored value into
 * start and end stands and opens ChangeResultActivity2.
 */
package com.renbenex.net_bus.my_collect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainApplication;
import com.renbenex.net_bus.NomalControl;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.ChangeStand;
import com.renbenex.net_bus.circuit_query.BusInfoActivity;
import com.renbenex.net_bus.plan.ChangeResultActivity2;
import com.renbenex.net_bus.utils.SPhelper;
import com.renbenex.net_bus.utils.SharedPreferencesHelp;
import com.renbenex.net_bus.utils.TimeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BusCollectionActivity extends BaseActivity {
	private ListView standcollect_list;
	private ListView linecollect_list;
	private TextView buscollectblack_text;
	private RadioButton standcollect_text;
	private RadioButton linecollect_text;
	private ImageView buscollect_delete;
	private MyAdapter myAdapter;
	/**
	 * Rows shown by the adapter for the current page, rebuilt from line or stand on each page
	 * switch.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	// 所有线路名
	private ArrayList<String> line = new ArrayList<String>();
	// 所有站点名
	private ArrayList<String> stand = new ArrayList<String>();
	private ArrayList<String> stand2 = new ArrayList<String>();
	/**
	 * Snapshot of names taken when the delete dialog opens; the dialog's item index points into
	 * it.
	 */
	String[] stands;

	/**
	 * Page shown by the flipper: 0 for lines, which is also the start page, and 1 for stands. The
	 * delete code reads it to pick a list and a store.
	 */
	private int mCurrentLayoutState;
	private ViewFlipper changecollect_flipper;
	/**
	 * Items checked in the open delete dialog; a set, so checking the same item again keeps one
	 * copy.
	 */
	Set<String> select = new HashSet<String>();
	AlertDialog.Builder builder;
	private Map<String, Object> map;
	private Map<String, Object> map2;
	private MainApplication myApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.buscollection);
		initBottom();
		// One builder is shared by every delete dialog: the confirm button is set once here, and
		// the items are replaced on each tap of the delete icon.
		builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (select.size() > 0) {
							// mCurrentLayoutState picks the target: 0 is the line page and deletes
							// from store_line, and any other value deletes from store_stand.
							if (mCurrentLayoutState == 0) {
								line.removeAll(select);
								// names is removed from as well because on the line page it holds
								// a copy of line.
								names.removeAll(select);
								myAdapter.notifyDataSetChanged();
								SharedPreferencesHelp.removeSharedPreferences(
										"store_line", select,
										BusCollectionActivity.this);
							} else {
								// On this page select holds the full stand names, and names their
								// shown part before the first comma.
								for (String s : select) {
									names.remove(s.split(",")[0]);
								}
								stand.removeAll(select);
								myAdapter.notifyDataSetChanged();
								SharedPreferencesHelp.removeSharedPreferences(
										"store_stand", select,
										BusCollectionActivity.this);
							}

						}
						dialog.dismiss();

					}
				});

		buscollect_delete = (ImageView) findViewById(R.id.buscollect_delete);
		buscollect_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing first keeps checks from an earlier dialog out of this deletion.
				select.clear();
				stands = new String[names.size()];
				names.toArray(stands);
				boolean[] isCheck = new boolean[stands.length];
				for (int i = 0; i < stands.length; i++)
					isCheck[i] = false;

				DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// On the stand page names holds each stand entry cut at its first comma,
						// in the same order as stand, so the full entry is taken by index. For
						// example, for the entry "A,B" the row shows "A" and select gets "A,B",
						// the key removed from store_stand.
						String item = mCurrentLayoutState == 0 ? stands[which] : stand.get(which);
						if (isChecked)
							select.add(item);
						else
							select.remove(item);

					}
				};
				builder.setMultiChoiceItems(stands, isCheck, multiChoiceListener);
				builder.show();

			}
		});
		myApplication = (MainApplication) this.getApplication();
		map = SPhelper.getAllByBasesName("store_stand", this);
		Map<String, Object> map3 = SharedPreferencesHelp.getAllByBasesName("store_stand", this);
		// 按收藏时间排序
		TreeMap<Long, HashMap<String, Object>> mapTree = new TreeMap<Long, HashMap<String, Object>>();
		for (String key : map3.keySet()) {
			HashMap<String, Object> maps = new HashMap<String, Object>();
			maps.put("Station", key);
			// Each stored value must hold "___" followed by a time that TimeHandler can read;
			// without "___", index 1 is out of range and onCreate throws.
			String time = map3.get(key).toString().split("___")[1];
			maps.put("Time", time);
			// The time in milliseconds is the TreeMap key, so ascending key order is oldest saved
			// first.
			long l = TimeHandler.getInstance(time).getTimeInMillis();
			Log.e("cw", "time " + l + " " + key);
			// Entries kept in the same millisecond get the next free key, so none is lost.
			while (mapTree.containsKey(l)) l++;
			mapTree.put(l, maps);
		}

		// Walking the keys in descending order puts the newest first; for keys 1000 and 2000, the
		// entry at 2000 is added first.
		for (Long key : mapTree.descendingKeySet()) {
			stand.add(mapTree.get(key).get("Station").toString());
		}
		map2 = SPhelper.getAllByBasesName("store_line", this);
		// Saved lines are sorted the same way as stands, with the same step past equal times.
		TreeMap<Long, HashMap<String, Object>> mapTree_line = new TreeMap<Long, HashMap<String, Object>>();
		for (String key_line : map2.keySet()) {
			HashMap<String, Object> maps_line = new HashMap<String, Object>();
			maps_line.put("Station", key_line);
			String time = map2.get(key_line).toString().split("___")[1];
			maps_line.put("Time", time);
			long l = TimeHandler.getInstance(time).getTimeInMillis();
			Log.e("cw", "time " + l + " " + key_line);
			while (mapTree_line.containsKey(l)) l++;
			mapTree_line.put(l, maps_line);
		}

		for (Long key_line : mapTree_line.descendingKeySet()) {
			line.add(mapTree_line.get(key_line).get("Station").toString());
		}
		// names starts with the lines to match page 0, where mCurrentLayoutState begins.
		names.addAll(line);
		linecollect_list = (ListView) findViewById(R.id.linecollect_list);
		standcollect_list = (ListView) findViewById(R.id.standcollect_list);
		myAdapter = new MyAdapter(this);

		// Both lists use one adapter, so each shows names; only the visible page's list matters.
		standcollect_list.setAdapter(myAdapter);
		linecollect_list.setAdapter(myAdapter);

		linecollect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				// On the line page, positions in the list match positions in line, so the line's
				// stored value is looked up by its name.
				NomalControl.startBusInfoActivity(mContext,
						map2.get(line.get(position)).toString(), mApplication);

			}
		});
		standcollect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				ChangeStand myStand = new ChangeStand();
				ChangeStand endStand = new ChangeStand();
				// The stored value holds two comma-separated parts, start then end, each with
				// underscore-separated latitude, longitude, direction and name. For example
				// "30_120_1_A,31_121_0_B" gives a start at 30, 120, direction 1, named A.
				String[] dataString = map.get(stand.get(
						position)).toString().split(",");
				String[] startFields = dataString[0].split("_");
				myStand.setLatitude(startFields[0]);
				myStand.setLongitude(startFields[1]);
				myStand.setStation_dir(startFields[2]);
				myStand.setStation_name(startFields[3]);

				String[] endFields = dataString[1].split("_");
				endStand.setLatitude(endFields[0]);
				endStand.setLongitude(endFields[1]);
				endStand.setStation_dir(endFields[2]);
				endStand.setStation_name(endFields[3]);

				// Both stands are set on the application object before the next activity starts.
				myApplication.setPerStand(myStand);
				myApplication.setEndStabd(endStand);
				Intent intent = new Intent(BusCollectionActivity.this,
						ChangeResultActivity2.class);
				startActivity(intent);

			}
		});

		linecollect_text = (RadioButton) super
				.findViewById(R.id.linecollect_text);
		linecollect_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// names is refilled and the adapter told before the page flips, so the new page
				// shows the right rows.
				names.clear();
				names.addAll(line);
				myAdapter.notifyDataSetChanged();
				switchLayoutStateTo(0);

			}
		});
		standcollect_text = (RadioButton) super
				.findViewById(R.id.standcollect_text);
		standcollect_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				names.clear();

				for (int i = 0; i < stand.size(); i++) {
					// Only the text before the first comma is shown, matching the part that delete
					// removes from names.
					names.add(stand.get(i).split(",")[0]);
				}
				myAdapter.notifyDataSetChanged();
				switchLayoutStateTo(1);
			}
		});
		changecollect_flipper = (ViewFlipper) super
				.findViewById(R.id.changecollect_flipper);

	}

	/**
	 * Takes the station at index + 1 from the up or down list of mApplication.mInfo, picked by
	 * up1, so mInfo must be loaded and index + 1 in range. The index is passed unchanged, and
	 * direction is "1" for up and "0" for down.
	 */
	public void startBusInfoActivity(int index, boolean up1, String json) {
		Intent intents = new Intent(mContext, BusInfoActivity.class);
		if (up1) {
			intents.putExtra("name", mApplication.mInfo.upStations.get(
					index + 1).getStation_name());
		} else
			intents.putExtra("name", mApplication.mInfo.downStations.get(
					index + 1).getStation_name());
		intents.putExtra("up", up1);
		intents.putExtra("index", index);
		intents.putExtra("json", json);
		if (up1)
			intents.putExtra("stationId", mApplication.mInfo.upStations.get(
					index + 1).getStation_id());
		else
			intents.putExtra("stationId", mApplication.mInfo.downStations.get(
					index + 1).getStation_id());
		if (up1)

			intents.putExtra("station", mApplication.mInfo.upStations
					.get(index + 1));

		else
			intents.putExtra("station", mApplication.mInfo.downStations
					.get(index + 1));

		if (up1)
			intents.putExtra("direction", "1");
		else
			intents.putExtra("direction", "0");
		startActivity(intents);
	}

	/**
	 * Caches the row's TextView so a reused row needs no new lookup.
	 */
	public final class ViewHolder {
		public TextView stands_name;

	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater flater;

		public MyAdapter(Context context) {
			this.flater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Rows are inflated only when there is no view to reuse; otherwise the holder saved in
			// the tag is used.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = flater.inflate(R.layout.choosestand_list, null);
				viewHolder.stands_name = (TextView) convertView
						.findViewById(R.id.stands_name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.stands_name.setText(names.get(position));

			return convertView;
		}
	}

	/**
	 * Moves one page per step until the state matches, updating the state before each flip. For
	 * example, going from 0 to 1 makes one showNext, sliding in from the right and out to the
	 * left; an equal target does nothing.
	 */
	public void switchLayoutStateTo(int switchTo) {
		System.out.println("switchTo" + switchTo);
		while (mCurrentLayoutState != switchTo) {
			if (mCurrentLayoutState > switchTo) {
				mCurrentLayoutState--;
				// 左侧滑入动画
				changecollect_flipper.setInAnimation(inFromLeftAnimation());
				// 右侧滑出动画
				changecollect_flipper.setOutAnimation(outToRightAnimation());
				changecollect_flipper.showPrevious();
			} else {
				mCurrentLayoutState++;
				// 右侧滑入动画
				changecollect_flipper.setInAnimation(inFromRightAnimation());
				// 左侧滑出动画
				changecollect_flipper.setOutAnimation(outToLeftAnimation());
				changecollect_flipper.showNext();
			}
		}
	}

	/**
	 * Slides a view from one parent width to the right into place over 500 ms, speeding up as it
	 * goes.
	 */
	protected Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Slides a view from its place out one parent width to the left over 500 ms.
	 */
	protected Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Slides a view from one parent width to the left into place over 500 ms.
	 */
	protected Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**
	 * Slides a view from its place out one parent width to the right over 500 ms.
	 */
	protected Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
}
