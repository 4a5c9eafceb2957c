package com.tortator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.model.CourseEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;

import java.util.ArrayList;

/**
 * One row per online-training CourseEntity, showing its name.
 */
public class CourseItemAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CourseEntity> mEntities;
	
	public CourseItemAdapter(Context context, ArrayList<CourseEntity> entities) {
		mContext = context;
		mEntities = entities;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mEntities != null ? mEntities.size() : 0;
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
	public View getView(int position, View v, ViewGroup parent) {

		View row = v;
		ViewHolder holder = null;
		// Rows are recycled; the holder is built once per inflated row and stored as its tag.
		if (row == null) {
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
		// Only the name is rebound on reuse; the icon view is never set.
		holder.txtCatName.setText(mEntities.get(position).getName());
		return row;
	}

	// Holds the views for adapter
	static class ViewHolder {
		ImageView imgIcon;
		TextView txtCatName;
	}

}
