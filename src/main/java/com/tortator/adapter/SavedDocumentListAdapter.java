/*
 * Shows the saved documents as list rows: name, version, a favorite star, a new-version marker and
 * a progress bar for ids found in DashBoard.mDownloadingDocIds. Tapping the star writes the flag
 * through DocumentsDownloadManager.updateIsFavofDocument. The icon and the entity change only when
 * the returned row id is positive. In the favorites window (SavedDocumentsFragment.whichWindow ==
 * 1), the adapter also reloads favorites and calls the fragment's updateFavDocList. Tapping the
 * new-version marker toggles a tooltip through showPopup, sharing the popup and mPreviousView
 * fields across rows.
 */
package com.tortator.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortator.fragment.SavedDocumentsFragment;
import com.tortator.manager.DocumentsDownloadManager;
import com.tortator.model.DocumentEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.utils.Utility;

import java.util.ArrayList;

public class SavedDocumentListAdapter extends BaseAdapter{

	View mPreviousView;
	PopupWindow popup;
	private Context mContext;
	private ArrayList<DocumentEntity> mEntities;
	private DocumentsDownloadManager mDocumentsDownloadManager;
	/**
	 * Fragment told to refresh its favorites list after star taps in the favorites window.
	 */
	private SavedDocumentsFragment mDocumentsFragment;

	public SavedDocumentListAdapter(Context context,
			ArrayList<DocumentEntity> entities,
			DocumentsDownloadManager documentsDownloadManager,
			SavedDocumentsFragment documentsFragment) {
		mContext = context;
		mEntities = entities;
		mDocumentsDownloadManager = documentsDownloadManager;
		mDocumentsFragment = documentsFragment;
	}

	@Override
	public int getCount() {
		// The list must be non-null here; there is no null guard.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.adapter_saveddocument_item, null);
			holder = new ViewHolder();
			holder.imgIsFav = (ImageView) row.findViewById(R.id.img_fav_document);
			holder.imgNewVersion = (ImageView) row.findViewById(R.id.img_new_version);
			holder.txtDocName = (TextView) row.findViewById(R.id.txt_cat_name);
			holder.txtDocVersion = (TextView) row.findViewById(R.id.txt_doc_version);
			holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar1);
			holder.txtDocName.setTypeface(DashBoard.mTfArial);
			holder.txtDocVersion.setTypeface(DashBoard.mTfArial);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Captured as final so the listeners change the entity this row was bound to.
		final DocumentEntity item = mEntities.get(position);


		// Ids are matched as strings against the downloading set.
		if(DashBoard.mDownloadingDocIds.contains(""+item.getId())){
			holder.progressBar.setVisibility(View.VISIBLE);
		}else{
			holder.progressBar.setVisibility(View.INVISIBLE);
		}

		// This branch only logs and changes no views.
		if(mEntities.get(position).getNote() != null){
			if(mEntities.get(position).getNote().getUrl() != null){
				Log.v("dfdf", "item getNote "+mEntities.get(position).getNote().getUrl());
			}
		}else{
			if(mEntities.get(position).getUrl()!= null && mEntities.get(position).getUrl().contains(".zip"))
				Log.v("dfdf", "item "+mEntities.get(position).getUrl());
			else
				Log.v("dfdf", "item.getUrl() is null ");
		}


		holder.txtDocName.setText(item.getDescription());
		holder.txtDocVersion.setText(item.getVersion());

		if (item.isFavorite())
			holder.imgIsFav.setImageResource(R.drawable.favorite_selected);
		else
			holder.imgIsFav.setImageResource(R.drawable.favorite_default);

		holder.imgIsFav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isFavorite()) {
					long rowID = mDocumentsDownloadManager
							.updateIsFavofDocument(false, item.getId());
					// A positive row id counts as success; in the favorites window the unmarked
					// document drops out because the list is reloaded from getFavDocuments.
					if (rowID > 0) {
						((ImageView) v)
						.setImageResource(R.drawable.favorite_default);
						item.setFavorite(false);
						if (SavedDocumentsFragment.whichWindow == 1) {
							mEntities = mDocumentsDownloadManager
									.getFavDocuments();
							updateList(mEntities);
						}
					} else {
						Utility.showToast(
								mContext,
								mContext.getResources().getString(R.string.fav_unmark_failed));
					}
				} else {

					long rowID = mDocumentsDownloadManager
							.updateIsFavofDocument(true, item.getId());

					if (rowID > 0) {
						((ImageView) v)
						.setImageResource(R.drawable.favorite_selected);
						item.setFavorite(true);
					} else {
						Utility.showToast(mContext, mContext.getResources()
								.getString(R.string.fav_mark_failed));

					}
				}

				// The fragment is notified in the favorites window after both mark and unmark,
				// whether or not the update succeeded.
				if (SavedDocumentsFragment.whichWindow == 1)
					mDocumentsFragment.updateFavDocList();

			}
		});

		if (item.isNewVersionAvailable()) {
			// On each bind of a row with a new version, DashBoard.setVisible runs only when the
			// context is a DashBoard showing a SavedDocumentsFragment.
			if(mContext instanceof DashBoard){
				DashBoard dashBoard = ((DashBoard)mContext);
				if(dashBoard.getVisibleFragment() instanceof SavedDocumentsFragment){
					dashBoard.setVisible();
				}
			}
			holder.imgNewVersion.setVisibility(View.VISIBLE);
		}else {
			holder.imgNewVersion.setVisibility(View.INVISIBLE);
		}

		holder.imgNewVersion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int OVERLAY_X=60;
				int location[] = new int[2];
				v.getLocationInWindow(location);
				Point p = new Point();

				// The shift is 30 px on tablets and 60 px otherwise, and showPopup then subtracts
				// the full view width. For example, a phone, location (400,200) and a 50x50 view:
				// p is (340,200) and the popup opens at (290,250).
				if(Utility.isTablet(mContext))
					p.x = location[0]-OVERLAY_X/2;
				else 
					p.x = location[0]-OVERLAY_X;

				p.y = location[1];										
				// Tapping the same marker toggles the tooltip; a different marker always opens a
				// new one.
				if(v == mPreviousView){
					if(popup!=null){
						popup.dismiss();
						popup=null;
					}else{
						showPopup(p, "New version available", v);
					}
				}
				if(v != mPreviousView){
					showPopup(p, "New version available", v); 
				}
				mPreviousView = v;
			}
		});

		return row;
	}

	static class ViewHolder {
		ImageView  imgNewVersion;
		TextView txtDocName, txtDocVersion;
		ImageView imgIsFav;
		ProgressBar progressBar;
	}
	public void updateList(ArrayList<DocumentEntity> documentEntities) {
		mEntities = documentEntities;
		this.notifyDataSetChanged();
	}

	private void showPopup(Point p, String txt, View v) {
		// The context must be an Activity, or this cast fails.
		LinearLayout viewGroup = (LinearLayout) ((Activity) mContext)
				.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.popup_layout1, viewGroup);

		popup = new PopupWindow(mContext);
		popup.setBackgroundDrawable(new BitmapDrawable());

		popup.setContentView(layout);
		popup.setWidth(LayoutParams.WRAP_CONTENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		int OFFSET_X = v.getWidth();
		int OFFSET_Y = v.getHeight();
		popup.setBackgroundDrawable(new BitmapDrawable());
		Log.v("x and y", p.x + ", " + p.y + ", " + v.getWidth() + ", "
				+ v.getHeight());
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x - OFFSET_X, p.y
				+ OFFSET_Y);

		TextView time1 = (TextView) layout.findViewById(R.id.time);
		time1.setText(txt);

	}

	public void dismissPopup() {
		// Clears the field so the next marker tap starts a fresh tooltip.
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}

	}

}
