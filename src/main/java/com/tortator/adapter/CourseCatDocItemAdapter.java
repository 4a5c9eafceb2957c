/*
 * Backs a list with one row per course category document entity, showing each entity's title in
 * the shared category item layout. getView inflates a row only when no reusable row is passed in.
 * It caches the row's child views in a ViewHolder stored as the row tag and sets the title again
 * on every call.
 */
package com.tortator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.model.CourseCatDocEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;

import java.util.ArrayList;

public class CourseCatDocItemAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<CourseCatDocEntity> mEntities;
	
	public CourseCatDocItemAdapter(Context context, ArrayList<CourseCatDocEntity> entities) {
		mContext = context;
		mEntities = entities;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so no row is requested until a list is supplied.
		return mEntities!=null?mEntities.size():0;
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
		// Reads the entity straight from the list because getItem returns null for every position;
		// position must be below getCount.
		CourseCatDocEntity item = mEntities.get(position);
		
		holder.txtCatName.setText(item.getTitle());	
		return row;
	}

	
	// Holds the views for adapter
	static class ViewHolder {
		ImageView imgIcon;
		TextView txtCatName;
	}

}
