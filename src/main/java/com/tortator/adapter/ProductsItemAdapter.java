/*
 * Shows the keys of an ordered map from names to products lists, one row per key, in the category
 * item layout. Rows are inflated through the activity's layout inflater only when no reusable row
 * is passed in, and their child views are cached in a ViewHolder tag. The products lists
 * themselves stay unread, and getCount treats a null map as empty.
 */
package com.tortator.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.model.ProductsEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.utils.MyLinkedMap;

import java.util.ArrayList;

public class ProductsItemAdapter extends BaseAdapter {
	
	private Activity mActivity;
	private MyLinkedMap<String, ArrayList<ProductsEntity>> mEntities;
	
	public ProductsItemAdapter(Activity activity, MyLinkedMap<String, ArrayList<ProductsEntity>> productsMap) {
		mActivity = activity;
		mEntities = productsMap;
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
			LayoutInflater inflater = (LayoutInflater) mActivity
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
		// The key at the row's position is the only value bound, so changes inside that key's list
		// leave the row unchanged.
		holder.txtCatName.setText(mEntities.getKey(position));
		return row;
	}

	// Holds the views for adapter
	static class ViewHolder {
		ImageView imgIcon;
		TextView txtCatName;
	}
}
