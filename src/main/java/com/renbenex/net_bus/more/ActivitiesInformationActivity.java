/*
 * Lists activity announcements for the saved city and opens the detail text of a tapped one. On
 * create, toGetActivities posts a "list" request for the current city id, and setListAdapter turns
 * the returned "list" array into Detail rows. A row tap reads that row's activity_info_id and
 * calls loadPromptDetail. That posts an "info" request to the same URL and, if the returned
 * "content" is non-empty, starts InformationDetailActivity with it. Both requests are signed over
 * their own parameters plus the normal header map.
 */
package com.renbenex.net_bus.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.adapter.DetailAdapter;
import com.renbenex.net_bus.bean.Detail;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动信息
 */
public class ActivitiesInformationActivity extends BaseActivity {
	/**
	 * Built only once a non-empty list arrives; until then the list view has no adapter.
	 */
	private DetailAdapter mActivityadpter;
	/**
	 * Row source for both the adapter and the click handler, so a click position indexes the same
	 * Detail the adapter shows.
	 */
	private List<Detail> mDetail_list ;
	private ListView showlv ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities);
		mDetail_list  = new ArrayList<Detail>();
		toGetActivities();
		showlv = (ListView) findViewById(R.id.detail_list_showlv);
		showlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3)
			{
				// The id is read from the model list, not the view, so it stays correct even if
				// the row view was recycled.
				String infoId = mDetail_list.get(position).getActivity_info_id();
				loadPromptDetail(infoId);
			}
		});
		
	}
	private void loadPromptDetail(String id)
	{
		showLoadDialog(mContext);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("act", "info");
		params.put("activity_info_id", id);
		// The header map is merged before signing, so the signature covers act, the id and the
		// headers together.
		params.putAll(mApplication.getHeadNomalMap());
		params.putAll(mApplication.getSigntureHeadMap(params));
		FastHttp.ajax(Url.ACTIVITY_INFO, params, new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}

			@Override
			public void callBack(ResponseEntity arg0) {
				endDialog();
				// Only status 0 reads the body, status 2 shows the generic error string, and any
				// other status is silently ignored after the dialog closes.
				switch (arg0.getStatus()) {
				case 0:
					if (arg0.getContentAsString() != null) {
						String json = arg0.getContentAsString();
						try {
							JSONObject res = new JSONObject(json);
							if (JSONHelper.isSuccess(json)) {
								// getString throws JSONException if "content" is absent, which
								// lands in the catch and shows its message in an alert.
								String s = res.getString("content");
								
								if (!TextUtils.isEmpty(s)) {
									startActivity(new Intent(mContext,
											InformationDetailActivity.class)
											.putExtra("content", s));
								} else {
									showToast("暂无详情");
								}
							} else {
								// On a failed result the server's failMsg text is shown; a missing
								// failMsg key also falls into the catch below.
								showAlertDialog(mContext, res
										.getString("failMsg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (e.getMessage() != null) {
								showAlertDialog(mContext, e.getMessage());
							}
						}
					}
					break;
				case 2:
					showToast(getString(R.string.error));
					break;
				default:
					break;
				}
			}
		});
	}
	private void toGetActivities() {
		showLoadDialog(mContext);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("act", "list");
		// The city id comes from shared preferences, so the list follows whichever city
		// ChangeCityActivity last saved.
		params.put("city_id", String.valueOf(mPhelper.getCityId()));
		params.putAll(mApplication.getHeadNomalMap());
		params.putAll(mApplication.getSigntureHeadMap(params));
		FastHttp.ajax(Url.ACTIVITY_INFO, params, new AjaxCallBack() {
			
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity arg0) {
				endDialog();
				switch (arg0.getStatus()) {
				case 0:
					if (arg0.getContentAsString() != null) {
						String json = arg0.getContentAsString();
						try {
							if (JSONHelper.isSuccess(json)) {
								JSONObject res = new JSONObject(json);
								setListAdapter(res);
							} else {
								showToast(getString(R.string.error));
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (e.getMessage() != null) {
								showAlertDialog(mContext, e.getMessage());
							}
						}
					}
					break;
				case 2:
					showToast(getString(R.string.error));
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Appends one Detail per element of "list", taking only activity_info_id and title. Any
	 * missing key throws JSONException, which the calling callback catches and shows as an alert.
	 * Because it appends rather than clears, a second call would duplicate the rows.
	 */
	protected void setListAdapter(JSONObject res) throws JSONException {
		JSONArray temp = res.getJSONArray("list");
		// An empty array leaves the list without an adapter, so nothing is shown and no message
		// appears.
		if (temp.length() > 0) {
			for (int i = 0; i < temp.length(); i++) {
				JSONObject ob = temp.getJSONObject(i);
				Detail d = new Detail();
				d.setActivity_info_id(ob.getString("activity_info_id"));
				d.setTitle(ob.getString("title"));
				mDetail_list.add(d);
			}
			mActivityadpter = new DetailAdapter(mContext, mDetail_list );
			showlv.setAdapter(mActivityadpter);
		}

	}
}
