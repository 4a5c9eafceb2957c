/*
 * Draws the side menu; each row shows a menu entity's name, an icon chosen by matching phrases in
 * that name, and either selected or default colours. mPosition holds the selected row, and
 * updateSelection changes it and redraws. getView draws the row at mPosition with the selected
 * icon set, green text and the selection background. Every other row gets the default icon, white
 * text and a transparent background. getCount reads the list size directly, so the list must be
 * non-null.
 */
package com.tortator.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortator.model.MenuEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;

import java.util.ArrayList;

public class MenuItemAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MenuEntity> mEntities;
	/**
	 * Index of the selected row; it starts at 0, so the first row is drawn as selected until
	 * updateSelection is called.
	 */
	private int mPosition;
	
	public MenuItemAdapter(Context context, ArrayList<MenuEntity> entities) {
		mContext = context;
		mEntities = entities;
	}

	@Override
	public int getCount() {
		return mEntities.size();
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
			row = inflater.inflate(R.layout.adapter_menu_item, null);

			holder = new ViewHolder();
			holder.imgIcon = (ImageView) row.findViewById(R.id.img_icon);
			holder.txtMenuName = (TextView) row.findViewById(R.id.txt_menu_name);
			holder.rl = (RelativeLayout) row.findViewById(R.id.rl1);
			holder.txtMenuName.setTypeface(DashBoard.mTfArial);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		holder.txtMenuName.setText(mEntities.get(position).getName());
		Log.v("dfdf", "mEntities.get(position).getName() " + mEntities.get(position).getName() + " " + position + " " + mPosition);
		// Each test is a separate substring check run in order, so a name containing several
		// phrases ends up with the icon of the last match. A name matching none keeps whatever
		// icon the reused row already held. Example: "Saved Documents" on the selected row gets
		// saved_document_s.
		if (mPosition == position) {
			if (mEntities.get(position).getName().contains("Recently Uploaded Files")) {
				holder.imgIcon.setImageResource(R.drawable.recently_uploaded_s);
			}
			if (mEntities.get(position).getName().contains("Products")) {
				holder.imgIcon.setImageResource(R.drawable.products_s);
			}
			if (mEntities.get(position).getName().contains("Sales & Marketing")) {
				holder.imgIcon.setImageResource(R.drawable.sales_marketing_s);
			}
			if (mEntities.get(position).getName().contains("Technical Support")) {
				holder.imgIcon.setImageResource(R.drawable.technical_support_s);
			}
			if (mEntities.get(position).getName().contains("Online Training")) {
				holder.imgIcon.setImageResource(R.drawable.online_training_s);
			}

			if (mEntities.get(position).getName().contains("Videos")) {
				holder.imgIcon.setImageResource(R.drawable.videos_s);
			}
			
			if (mEntities.get(position).getName().contains("Saved Documents")) {
				holder.imgIcon.setImageResource(R.drawable.saved_document_s);
			}
			if (mEntities.get(position).getName().contains("Search Documents")) {
				holder.imgIcon.setImageResource(R.drawable.search_document_s);
			}
			// Colours are set in both branches, so a recycled row that was once selected returns
			// to white text and a transparent background.
			holder.txtMenuName.setTextColor(mContext.getResources().getColor(R.color.color_selection_green));
			holder.rl.setBackgroundResource(R.drawable.menu_selection);
		} else {
			if (mEntities.get(position).getName().contains("Recently Uploaded Files")) {
				holder.imgIcon.setImageResource(R.drawable.recently_uploaded_d);
			}
			if (mEntities.get(position).getName().contains("Products")) {
				holder.imgIcon.setImageResource(R.drawable.products_d);
			}
			if (mEntities.get(position).getName().contains("Sales & Marketing")) {
				holder.imgIcon.setImageResource(R.drawable.sales_marketing_d);
			}
			if (mEntities.get(position).getName().contains("Technical Support")) {
				holder.imgIcon.setImageResource(R.drawable.technical_support);
			}
			if (mEntities.get(position).getName().contains("Online Training")) {
				holder.imgIcon.setImageResource(R.drawable.online_training_d);
			}

			if (mEntities.get(position).getName().contains("Videos")) {
				holder.imgIcon.setImageResource(R.drawable.videos_d);
			}
			
			if (mEntities.get(position).getName().contains("Saved Documents")) {
				holder.imgIcon.setImageResource(R.drawable.saved_document_d);
			}
			if (mEntities.get(position).getName().contains("Search Documents")) {
				holder.imgIcon.setImageResource(R.drawable.search_document_d);
			}
			holder.txtMenuName.setTextColor(Color.WHITE);
			holder.rl.setBackgroundColor(Color.TRANSPARENT);
		} 
		return row;
	}
	
	/**
	 * notifyDataSetChanged redraws every visible row, which is how the previously selected row
	 * loses its highlight.
	 */
	public void updateSelection(int position) {
		mPosition=position;
		notifyDataSetChanged();
	}

	// Holds the views for adapter
	static class ViewHolder {
		/**
		 * Child views cached once per inflated row and reached again through the row tag.
		 */
		ImageView imgIcon;
		TextView txtMenuName;
		RelativeLayout rl;
	}
}
