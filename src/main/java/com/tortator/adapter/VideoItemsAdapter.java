/*
 * Shows a list of VideoEntity objects as rows of adapter_category_item, one row per entity,
 * displaying only its title in the Arial typeface from DashBoard. Rows are recycled through the
 * ViewHolder kept in each view's tag.
 */
package com.tortator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.model.VideoEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;

import java.util.ArrayList;

public class VideoItemsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<VideoEntity> mVideoEntities;

	public VideoItemsAdapter(Context mContext,
			ArrayList<VideoEntity> mVideoEntities) {
		this.mContext = mContext;
		this.mVideoEntities = mVideoEntities;

	}

	@Override
	public int getCount() {
		// The list must be non-null; its size is the row count.
		return mVideoEntities.size();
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
		// A row is inflated only when there is none to recycle; otherwise the cached holder is
		// reused.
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

		// The entity is read by position, so the list must not shrink between getCount and
		// getView.
		VideoEntity entity = mVideoEntities.get(position);
		holder.txtCatName.setText(entity.getTitle());
		return row;
	}

	static class ViewHolder {
		ImageView imgIcon;
		TextView txtCatName;
	}

}
