/*
 * Lists the keys of an ordered map from category names to document lists, one row per key, in the
 * shared category item layout. getView reuses a passed-in row and its cached ViewHolder, or
 * inflates a new one, and sets the row text to the key at that position; the document lists
 * themselves are never read here. A null map counts as zero rows.
 */
package com.tortator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.model.DocumentEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.utils.MyLinkedMap;

import java.util.ArrayList;

public class DocumentListCategoryAdapter extends BaseAdapter {

	private Context mContext;
	private MyLinkedMap<String, ArrayList<DocumentEntity>> mEntities;
	
	public DocumentListCategoryAdapter(Context context, MyLinkedMap<String, ArrayList<DocumentEntity>> productsCategory) {
		mContext = context;
		mEntities = productsCategory;
	}

	@Override
	public int getCount() {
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
		// Row text comes from the map key at this position, so row order follows the order getKey
		// gives.
		holder.txtCatName.setText(mEntities.getKey(position));
		return row;
	}

	// Holds the views for adapter
	static class ViewHolder {
		ImageView imgIcon;
		TextView txtCatName;
	}

}
