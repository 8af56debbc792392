/*
 * Filters mObjects on the filter's background thread by case-sensitive substring match on
 * toString, then on the UI thread swaps the result into mShown, tells ChangeHeight which names are
 * showing and notifies the list. Every count, item and view is read from mShown, so nothing shows
 * before the first filter pass.
 */
package com.renbenex.net_bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 输入提示: 留下含有输入文字的条目, 并告诉ChangeHeight
 */
public class AutoCompleteAdapter<T> extends BaseAdapter implements Filterable {
	private LayoutInflater mInflater;
	private int mResource;
	private List<T> mObjects;
	private List<T> mShown = new ArrayList<T>();
	private ChangeHeight mChangeHeight;

	public AutoCompleteAdapter(Context context, int resource, List<T> objects) {
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mObjects = objects;
	}

	public void setChangeHeight(ChangeHeight changeHeight) {
		mChangeHeight = changeHeight;
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public T getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item layout's root must be a TextView, since each row is cast to one and shows the
		// item's toString.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
		}
		((TextView) convertView).setText(getItem(position).toString());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<T> list = new ArrayList<T>();
				// A null constraint, as when the text is cleared, yields no items rather than all.
				if (constraint != null) {
					// Iterates a copy because this runs off the UI thread while mObjects may
					// change.
					for (T item : new ArrayList<T>(mObjects)) {
						if (item.toString().contains(constraint)) {
							list.add(item);
						}
					}
				}
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mShown = (List<T>) results.values;
				if (mChangeHeight != null) {
					// Names go in a set, so items with equal text count once: two "1路" items give
					// a set of size one.
					Set<String> names = new HashSet<String>();
					for (T item : mShown) {
						names.add(item.toString());
					}
					mChangeHeight.changeHeight(names);
				}
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					// An empty result invalidates the data instead of reporting a change.
					notifyDataSetInvalidated();
				}
			}
		};
	}

	public interface ChangeHeight {
		public void changeHeight(Set<String> apkNameSet);
	}
}
