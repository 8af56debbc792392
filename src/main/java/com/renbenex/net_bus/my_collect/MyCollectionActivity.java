/*
 * Shows the user's saved favourites, read from two SharedPreferences stores ("store_line" and
 * "store_stand"), in a panel with two list pages switched by tabs and a ViewFlipper. Both
 * ListViews share one adapter that renders the `names` list. Each tab click refills `names` from
 * `line` or `stand` and flips to page 0 or 1. The delete button builds a multi-choice dialog from
 * `names`. The dialog's confirm button removes the checked keys from memory and from the store
 * that matches the current page. Tapping a saved station pair parses its stored value into two
 * ChangeStand objects, puts them on the application object and opens ChangeResultActivity.
 */
package com.renbenex.net_bus.my_collect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainApplication;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.ChangeStand;
import com.renbenex.net_bus.circuit_query.ChangeResultActivity;
import com.renbenex.net_bus.utils.SharedPreferencesHelp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MyCollectionActivity extends BaseActivity {
	private RelativeLayout bus;
	private RelativeLayout stoping;
	private RelativeLayout traffic;
	private RelativeLayout life;
	private LinearLayout contain;
	private View view;
	private ImageView buscollect_delete;
	/**
	 * Rows currently shown by the adapter; always a copy of either `line` or `stand`, so it must
	 * be refilled and followed by notifyDataSetChanged whenever the tab or data changes.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> line = new ArrayList<String>();
	private ArrayList<String> stand = new ArrayList<String>();

	/** 当前的View是哪一个，点击的哪一个就是哪一个显示 */
	private int show = R.id.bus;

	private ListView linecollect_list;
	private ListView standcollect_list;

	private MyAdapter myAdapter;

	/**
	 * Every entry of "store_stand"; the click handler reads values from it by key, so it must stay
	 * in step with `stand`.
	 */
	private Map<String, Object> map;
	private Map<String, Object> map2;

	private MainApplication myApplication;

	private LinearLayout linecollect_text;
	private LinearLayout standcollect_text;
	private ImageView lineCursor;
	private ImageView standCursor;
	private ViewFlipper changecollect_flipper;
	/**
	 * Index of the flipper page in view: 0 for the lines page, 1 for the stations page; the
	 * confirm button uses it to pick which list and store to delete from.
	 */
	private int mCurrentLayoutState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.mycollection);

		WindowManager windowManager = (WindowManager) getApplication()
				.getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenHeight = display.getHeight();
		// Scales the panel height to the display, e.g. a 1280-pixel-tall screen gives 1.6 and a
		// panel of (int)(370 * 1.6) = 592 px.
		roate_h = (double) screenHeight / 800;

		// One builder is reused for every delete dialog; its title and items are replaced on each
		// delete click, while this confirm listener is set once.
		builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Deletion only happens under the bus header; for other headers, or with nothing
				// checked, the dialog just closes.
				if (select.size() > 0) {
					switch (show) {

					case R.id.bus:
						if (mCurrentLayoutState == 0) {

							// `select` holds display strings, which are the preference keys
							// themselves, so the same set removes rows from memory and from
							// storage.
							line.removeAll(select);
							names.removeAll(select);
							myAdapter.notifyDataSetChanged();
							SharedPreferencesHelp.removeSharedPreferences(
									"store_line", select,
									MyCollectionActivity.this);

						} else {

							names.removeAll(select);
							stand.removeAll(select);
							myAdapter.notifyDataSetChanged();
							SharedPreferencesHelp.removeSharedPreferences(
									"store_stand", select,
									MyCollectionActivity.this);

						}
						break;
					}
				}
				dialog.dismiss();
			}
		});
		bus = (RelativeLayout) findViewById(R.id.bus);
		traffic = (RelativeLayout) findViewById(R.id.traffic);
		stoping = (RelativeLayout) findViewById(R.id.stoping);
		life = (RelativeLayout) findViewById(R.id.life);
		bus.setOnClickListener(showOnClickListener);
		traffic.setOnClickListener(showOnClickListener);
		stoping.setOnClickListener(showOnClickListener);
		life.setOnClickListener(showOnClickListener);
		contain = (LinearLayout) findViewById(R.id.contain);
		view = LayoutInflater.from(this).inflate(R.layout.mycollection_item,
				null);
		
		// Index 1 places the panel directly after the first child of `contain`; the header
		// listener later moves it to other indexes.
		contain.addView(view, 1, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (370 * roate_h)));
	
		buscollect_delete = (ImageView) findViewById(R.id.buscollect_delete);
		buscollect_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cleared on every open so ticks from an earlier dialog do not carry into this
				// one.
				select.clear();

				// Snapshot of the rows on screen, so the indexes the dialog reports map to these
				// exact strings even if `names` changes afterwards.
				stands = new String[names.size()];
				names.toArray(stands);
				boolean[] isCheck = new boolean[stands.length];
				for (int i = 0; i < stands.length; i++) {
					isCheck[i] = false;
				}
				// Adds or drops the tapped row's text in `select` as its box is ticked or
				// unticked.
				OnMultiChoiceClickListener multiChoiceListener = new OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						if (isChecked) {
							select.add(stands[which]);
						} else {
							select.remove(stands[which]);
						}
					}

				};
				switch (show) {

				case R.id.bus:
					builder.setTitle("智慧公交");
					break;

				case R.id.traffic:
					builder.setTitle("智慧交通");

					break;

				case R.id.stoping:
					builder.setTitle("智慧停车");

					break;

				case R.id.life:
					builder.setTitle("智慧生活");

					break;

				default:
					break;
				}
				builder.setMultiChoiceItems(stands, isCheck, multiChoiceListener);
				builder.show();

			}
		});

		myApplication = (MainApplication) getApplication();

		// Only the keys become rows; the stored values are read later, when a station pair is
		// tapped.
		map = SharedPreferencesHelp.getAllByBasesName("store_stand",
				MyCollectionActivity.this);
		stand.addAll(map.keySet());
		map2 = SharedPreferencesHelp.getAllByBasesName("store_line",
				MyCollectionActivity.this);
		line.addAll(map2.keySet());
		// The lines page is shown first, so the displayed list starts as a copy of the lines.
		names.addAll(line);

		linecollect_list = (ListView) findViewById(R.id.linecollect_list);
		standcollect_list = (ListView) findViewById(R.id.standcollect_list);
		myAdapter = new MyAdapter(MyCollectionActivity.this);
		standcollect_list.setAdapter(myAdapter);
		// Both lists share one adapter, so either list shows whichever of `line` or `stand` was
		// last copied into `names`.
		linecollect_list.setAdapter(myAdapter);

		standcollect_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ChangeStand preStand = new ChangeStand();
				ChangeStand endStand = new ChangeStand();
				// `position` indexes `stand`, which matches the rows only while the stations tab
				// has filled `names`. The value is expected as two comma-separated halves of four
				// underscore-separated fields each, e.g. "a_b_c_d,e_f_g_h" gives start (a, b, c,
				// d) and end (e, f, g, h); fewer parts throw ArrayIndexOutOfBoundsException.
				String[] values = map.get(stand.get(position)).toString()
						.split(",");
				String[] values2 = values[0].split("_");
				preStand.setLatitude(values2[0]);
				preStand.setLongitude(values2[1]);
				preStand.setStation_dir(values2[2]);
				preStand.setStation_name(values2[3]);
				values2 = values[1].split("_");
				endStand.setLatitude(values2[0]);
				endStand.setLongitude(values2[1]);
				endStand.setStation_dir(values2[2]);
				endStand.setStation_name(values2[3]);
				// The result screen is given no extras, so the two stations are handed over
				// through the application object and must be set before startActivity.
				myApplication.setPerStand(preStand);
				myApplication.setEndStabd(endStand);

				Intent intent2 = new Intent(MyCollectionActivity.this,
						ChangeResultActivity.class);
				startActivity(intent2);

			}

		});
		lineCursor = (ImageView) super.findViewById(R.id.cursor01);
		standCursor = (ImageView) super.findViewById(R.id.cursor02);
		linecollect_text = (LinearLayout) super.findViewById(R.id.linecollect_text);
		linecollect_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				names.clear();
				names.addAll(line);
				myAdapter.notifyDataSetChanged();
				lineCursor.setVisibility(View.VISIBLE);
				standCursor.setVisibility(View.GONE);
				// Both tab handlers swap the data first and then animate, so the page that slides
				// in already shows the right rows.
				switchLayoutStateTo(0);
			}
		});
		standcollect_text = (LinearLayout) super.findViewById(R.id.standcollect_text);
		standcollect_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				names.clear();
				names.addAll(stand);
				myAdapter.notifyDataSetChanged();
				lineCursor.setVisibility(View.GONE);
				standCursor.setVisibility(View.VISIBLE);
				switchLayoutStateTo(1);
			}
		});
		changecollect_flipper = (ViewFlipper) super.findViewById(R.id.changecollect_flipper);
	
	}

	/**
	 * Steps one page at a time toward `switchTo` and picks the slide direction for each step. For
	 * example, going from 1 to 0 decrements to 0, slides the new page in from the left and the old
	 * one out to the right, then calls showPrevious. With two pages, this loop runs at most once.
	 */
	public void switchLayoutStateTo(int switchTo) {
		System.out.println("switchTo" + switchTo);
		while (mCurrentLayoutState != switchTo) {
			if (mCurrentLayoutState > switchTo) {
				mCurrentLayoutState--;
				changecollect_flipper.setInAnimation(inFromLeftAnimation());
				changecollect_flipper.setOutAnimation(outToRightAnimation());
				changecollect_flipper.showPrevious();
			} else {
				mCurrentLayoutState++;
				changecollect_flipper.setInAnimation(inFromRightAnimation());
				changecollect_flipper.setOutAnimation(outToLeftAnimation());
				changecollect_flipper.showNext();
			}
		}
	}

	/**
	 * Starts one parent width to the right (+1.0) and ends in place; it slides for 500 ms and
	 * speeds up as it goes.
	 */
	protected Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Moves from in place to one parent width to the left (-1.0), pairing with
	 * inFromRightAnimation when moving forward.
	 */
	protected Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Mirror of inFromRightAnimation, used when stepping back to a lower page.
	 */
	protected Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**
	 * Pairs with inFromLeftAnimation so the old page leaves to the right while the new one enters
	 * from the left.
	 */
	protected Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Reads `names` from the activity on every call, so it has no copy of its own to keep in sync.
	 */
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
			ViewHolder holder;
			// Inflates a row only when there is no recycled view; a recycled one keeps its
			// ViewHolder in the tag, which skips the findViewById lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = flater.inflate(R.layout.choosestands_list, null);
				holder.stands_name = (TextView) convertView
						.findViewById(R.id.stands_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.stands_name.setText(names.get(position));
			// Rows alternate backgrounds, e.g. position 0 gets list_02 and position 1 gets
			// list_01. Both branches set a background because a recycled view may still carry the
			// other one.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.list_02);
			} else {
				convertView.setBackgroundResource(R.drawable.list_01);
			}
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView stands_name;

	}

	/**
	 * Display strings ticked in the open delete dialog; it is filled by the multi-choice listener
	 * and read by the confirm button.
	 */
	Set<String> select = new HashSet<String>();
	String[] stands;

	AlertDialog.Builder builder;
	/**
	 * Stays 1 until onCreate computes it from the display height.
	 */
	double roate_h = 1;

	/** 当前界面的切换事件 **/
	View.OnClickListener showOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.bus:
				// Clicking the header that is already showing does nothing, so a second tap does
				// not reload or re-add the panel.
				if (show != R.id.bus) {
					// The lines page is shown again with its cursor, as names below holds the lines.
					mCurrentLayoutState = 0;
					changecollect_flipper.setDisplayedChild(0);
					lineCursor.setVisibility(View.VISIBLE);
					standCursor.setVisibility(View.GONE);
					// A View can have only one parent, so it must be removed before being added
					// again, or addView throws IllegalStateException.
					contain.removeView(view);
					view.setVisibility(View.VISIBLE);
					contain.addView(
							view,
							1,
							new LayoutParams(LayoutParams.MATCH_PARENT,
									(int) (370 * roate_h)));
					// Both lists are reloaded from storage instead of reused, because the other
					// headers clear `line` and `names` in memory.
					line.clear();
					stand.clear();
					names.clear();

					map = SharedPreferencesHelp.getAllByBasesName(
							"store_stand", MyCollectionActivity.this);
					stand.addAll(map.keySet());
					map2 = SharedPreferencesHelp.getAllByBasesName(
							"store_line", MyCollectionActivity.this);
					line.addAll(map2.keySet());
					names.addAll(line);

					myAdapter.notifyDataSetChanged();

					show = R.id.bus;
				}

				break;

			case R.id.traffic:
				if (show != R.id.traffic) {
					mCurrentLayoutState = 0;
					contain.removeView(view);
					// Under the other headers the panel is hidden but still moved to sit after
					// that header, at a fixed 300 px height instead of the scaled one.
					view.setVisibility(View.GONE);
					contain.addView(view, 3, new LayoutParams(
							LayoutParams.MATCH_PARENT, 300));

					line.clear();
					// `stand` is left untouched here; the bus header reloads it from storage
					// anyway.
					names.clear();

					myAdapter.notifyDataSetChanged();

					show = R.id.traffic;
				}

				break;
			case R.id.stoping:
				if (show != R.id.stoping) {
					mCurrentLayoutState = 0;
					contain.removeView(view);
					view.setVisibility(View.GONE);
					contain.addView(view, 5, new LayoutParams(
							LayoutParams.MATCH_PARENT, 300));

					line.clear();
					names.clear();

					myAdapter.notifyDataSetChanged();

					show = R.id.stoping;
				}

				break;
			case R.id.life:
				if (show != R.id.life) {
					mCurrentLayoutState = 0;
					contain.removeView(view);
					view.setVisibility(View.GONE);
					contain.addView(view, 7, new LayoutParams(
							LayoutParams.MATCH_PARENT, 300));

					line.clear();
					names.clear();

					myAdapter.notifyDataSetChanged();

					show = R.id.life;
				}

				break;

			default:
				break;
			}
		}
	};
}
