/*
 * Shows each string of a category array as one row of adapter_category_item, with the text in the
 * Arial typeface from DashBoard. The icon view is looked up for the holder, but nothing is ever
 * assigned to it.
 */
package com.tortator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;

public class VideoCategoryItemAdapter extends BaseAdapter {
	Context mContext;
	String[] mVideoCategories;

	public VideoCategoryItemAdapter(Context context,
			String[] videoCategories) {
		mContext = context;
		mVideoCategories = videoCategories;
	}

	@Override
	public int getCount() {
		// The array must be non-null; its length is the row count.
		return mVideoCategories.length;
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
		View row = convertView;
		ViewHolder holder = null;
		// A row is inflated only when there is none to recycle; the holder is cached in the view
		// tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.adapter_category_item, null);
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) row.findViewById(R.id.img_icon);
			holder.txtCatName = (TextView) row.findViewById(R.id.txt_cat_name);
			holder.txtCatName.setTypeface(DashBoard.mTfArial);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Each element's text goes straight into the row, so an empty array shows no rows.
		holder.txtCatName.setText(mVideoCategories[position]);
		return row;
	}
	static class ViewHolder {
		ImageView imgIcon;
		TextView txtCatName;
	}

}
