/*
 * Shows the recently uploaded documents as list rows. Each row gets its description and version,
 * plus badges: an archive icon and a "no notes" label (picked from whether the note URL or the
 * entity URL contains ".zip" or ".gz"), a saved-on-device marker, a new marker and a download
 * progress bar. Tapping the archive icon passes the row's entity to checkMailType, which opens the
 * email composer held in Constants. Tapping the new or saved marker toggles a tooltip through
 * showPopup. The tooltip state lives in the shared popup and mPreviousView fields, so a second tap
 * on the same marker closes it. updateList swaps the data, and dismissPopup closes any open
 * tooltip.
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

import com.tortator.manager.DocumentsDownloadManager;
import com.tortator.model.DocumentEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.utils.Constants;
import com.tortator.utils.Utility;

import java.util.ArrayList;

public class RecentlyUploadedFilesListAdapter extends BaseAdapter {
	Activity mContext;
	ArrayList<DocumentEntity> mEntities;
	/**
	 * Last marker view tapped, shared by both tooltip handlers; it is compared by identity to
	 * choose between closing the tooltip and showing a new one.
	 */
	View mPreviousView;
	/**
	 * The tooltip currently shown, or null once dismissed; showPopup replaces it on every call.
	 */
	PopupWindow popup;
	/**
	 * Ids of documents saved on the device; when null, the saved marker keeps whatever visibility
	 * the recycled row last had.
	 */
	private ArrayList<Integer> mSavedDocumentIds;
	private DocumentsDownloadManager mDocumentsDownloadManager;


	public RecentlyUploadedFilesListAdapter(Activity context,
			ArrayList<DocumentEntity> entities,	ArrayList<Integer> mSavedDocumentIds) {
		mContext = context;
		mEntities = entities;
		this.mSavedDocumentIds = mSavedDocumentIds;
		Log.v("dd", "mSavedDocumentIds " + mSavedDocumentIds);
	}

	@Override
	public int getCount() {
		// A null list is treated as zero rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		// A row is inflated only when there is no recycled view; the holder is stored in the tag
		// so reused rows skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.adapter_recently_upload_item, null);
			holder = new ViewHolder();
			holder.img_locally_saved1 = (ImageView) row.findViewById(R.id.img_locally_saved1);
			holder.img_new = (ImageView) row.findViewById(R.id.img_new);
			holder.img_zip = (ImageView) row.findViewById(R.id.img_zip);
			holder.txt_cat_name = (TextView) row.findViewById(R.id.txt_cat_name);
			holder.txt_no_notes = (TextView) row.findViewById(R.id.txt_no_notes);
			holder.txtDocVersion = (TextView) row.findViewById(R.id.txt_doc_version);
			holder.mProgressBar = (ProgressBar) row.findViewById(R.id.progressBar1); 
			holder.txt_cat_name.setTypeface(DashBoard.mTfArial);
			holder.txtDocVersion.setTypeface(DashBoard.mTfArial);
			holder.txt_no_notes.setTypeface(DashBoard.mTfArial);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Log.v("fddf","isNew "+ mEntities.get(position).getUrl()+" "+position);
		if(mEntities.get(position).getNote() != null){
			if(mEntities.get(position).getNote().getUrl() != null){						
				// The first test checks the note URL; the entity URL, which may be null, is checked
				// after it.
				String url = mEntities.get(position).getUrl();
				// With an archive note URL, the icon always shows and the label shows only if the
				// entity URL is also an archive. For example, note "a.zip" with url "b.pdf" shows
				// the icon and hides the label. With a non-archive note URL, the label hides and
				// the icon follows the entity URL.
				if(mEntities.get(position).getNote().getUrl().contains(".zip") || mEntities.get(position).getNote().getUrl().contains(".gz")){
					holder.img_zip.setVisibility(View.VISIBLE);
					if(url != null && (url.contains(".zip") || url.contains(".gz"))){
						holder.txt_no_notes.setVisibility(View.VISIBLE);
						holder.img_zip.setVisibility(View.VISIBLE);
					}else{
						holder.txt_no_notes.setVisibility(View.INVISIBLE);	
					}
				}else{
					holder.txt_no_notes.setVisibility(View.INVISIBLE);
					if(url != null && (url.contains(".zip") || url.contains(".gz"))){
						holder.img_zip.setVisibility(View.VISIBLE);
					}else{
						holder.img_zip.setVisibility(View.INVISIBLE);
					}
				}

			}else{
				// A note without a URL hides the icon and shows the label.
				holder.img_zip.setVisibility(View.INVISIBLE);
				holder.txt_no_notes.setVisibility(View.VISIBLE);
				Log.v("RecentlyAdap", "Note URL is null..");
			}
		}else{
			// With no note and no URL neither badge shows.
			if(mEntities.get(position).getUrl()!= null){
				// With no note, both badges follow whether the entity URL is an archive.
				if(mEntities.get(position).getUrl().contains(".zip") || mEntities.get(position).getUrl().contains(".gz")){
					holder.txt_no_notes.setVisibility(View.VISIBLE);	
					holder.img_zip.setVisibility(View.VISIBLE);
				}else{
					holder.txt_no_notes.setVisibility(View.INVISIBLE);
					holder.img_zip.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.txt_no_notes.setVisibility(View.INVISIBLE);
				holder.img_zip.setVisibility(View.INVISIBLE);
				Log.v("RecentlyAdap", "else URL is null..");
			}
		}
		holder.txt_cat_name.setText(mEntities.get(position).getDescription());
		holder.txtDocVersion.setText(mEntities.get(position).getVersion());
		// The listener is rebuilt on each bind so it captures this position rather than the one
		// the recycled view held before.
		holder.img_zip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("dfdf","position "+position);

				// A note with a URL is enough to mail, but checkMailType always sends the entity's
				// own URL, not the note's.
				if(mEntities.get(position).getNote() != null){
					if(mEntities.get(position).getNote().getUrl() != null){
						checkMailType(mEntities, position);
					}
				}else if(mEntities.get(position).getUrl()!= null
						&& (mEntities.get(position).getUrl().contains(".zip") || mEntities.get(position).getUrl().contains(".gz"))){
					checkMailType(mEntities, position);
				}else
					Log.v("dfdf","item.getUrl() "+mEntities.get(position).getUrl());
			}
		});
      
		if(mSavedDocumentIds!=null){
			if(mSavedDocumentIds.contains(mEntities.get(position).getId())){
				holder.img_locally_saved1.setVisibility(View.VISIBLE);
			}else{
				holder.img_locally_saved1.setVisibility(View.INVISIBLE);
			}
		}
		// "Y" in any letter case marks the row as new.
		if(mEntities.get(position).getIsNew().equalsIgnoreCase("Y")){
			holder.img_new.setVisibility(View.VISIBLE);
		}else{
			holder.img_new.setVisibility(View.INVISIBLE);
		}	

		holder.img_new.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int location[] = new int[2];
				v.getLocationInWindow(location);
				Point p = new Point();
				if(Utility.isTablet(mContext)){
					// The x is shifted left by 10 px on tablets and 20 px otherwise, and showPopup
					// then subtracts half the view width and adds its height. For example, a
					// phone, window location (300,500) and a 40x40 view: p is (280,500) and the
					// popup opens at (260,540).
					p.x = location[0]-10;					
				}else{
					p.x = location[0]-20;
				}
				
				p.y = location[1];
				// Tapping the same view again closes an open tooltip or reopens a closed one; a
				// different view always gets a new tooltip, and mPreviousView is updated
				// afterwards.
				if(v == mPreviousView){
					if(popup!=null){
						popup.dismiss();
						popup=null;
					}else{
						showPopup(p, "New upload", v);
					}
				}
				if(v != mPreviousView){
					showPopup(p, "New upload", v); 
				}

				mPreviousView = v;
			}			
		});

		holder.img_locally_saved1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				savedInDeviceTooltip(v);
			}
		});

		// Downloading ids are kept as strings, so the id is concatenated with "" before the
		// lookup.
		if(DashBoard.mDownloadingDocIds.contains(""+mEntities.get(position).getId()))
			holder.mProgressBar.setVisibility(View.VISIBLE);
		else
			holder.mProgressBar.setVisibility(View.INVISIBLE);
		return row;
	}

	private void checkMailType(ArrayList<DocumentEntity> entities,int position) {
		// Firmware or Software types (any case) get a subject made of the type_name string, the
		// type and the description in parentheses; all other types use the description alone.
		if(entities.get(position).getType().equalsIgnoreCase("Firmware")||
				entities.get(position).getType().equalsIgnoreCase("Software")){
			Constants.emailComposerListener.openEmailComposer(mContext.getString(R.string.type_name)+" "+entities.get(position).getType()+" ("+entities.get(position).getDescription()+")", entities.get(position).getUrl().toString());

		}else{
			Constants.emailComposerListener.openEmailComposer(entities.get(position).getDescription(), entities.get(position).getUrl().toString());
		}
	}

	static class ViewHolder {
		ImageView img_locally_saved1,img_new,img_zip;
		TextView txt_cat_name,txt_no_notes,txtDocVersion;
		ProgressBar mProgressBar;
	}


	/**
	 * Same toggle as the new marker, but it uses the screen location, shifts left by 30 px on
	 * tablets and does not shift on phones.
	 */
	public void savedInDeviceTooltip(View v){
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		Point p = new Point();
		if(Utility.isTablet(mContext)){
			p.x = location[0]-30;					
		}else{
			p.x = location[0];
		}
		p.y = location[1];
		if(v == mPreviousView){
			if(popup!=null){
				popup.dismiss();
				popup=null;
			}else{
				showPopup(p, "Saved On Device", v);
			}
		}
		if(v != mPreviousView){
			showPopup(p, "Saved On Device", v); 
		}

		mPreviousView = v;
	}


	public void showpopover(View v ,int check){
	}

	private void showPopup(Point p,String txt,View v){

		// The popup content is inflated into the activity's popup container when one is found.
		LinearLayout viewGroup = (LinearLayout) mContext.findViewById(R.id.popup);
		LayoutInflater layoutInflater 	= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout 					= layoutInflater.inflate(R.layout.popup_layout1, viewGroup);

		popup 							= new PopupWindow(mContext);
		popup.setBackgroundDrawable(new BitmapDrawable());

		popup.setContentView(layout);
		// Set content width and height
		popup.setWidth(LayoutParams.WRAP_CONTENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		// Closes the popup window when touch outside of it - when looses focus
		popup.setOutsideTouchable(true);
		// Show anchored to button
		int OFFSET_X 					= v.getWidth()/2;
		int OFFSET_Y 					= v.getHeight();
		popup.setBackgroundDrawable(new BitmapDrawable());
		Log.v("x and y", p.x+", "+p.y+", "+v.getWidth()+", "+v.getHeight());
		popup.showAtLocation(layout, Gravity.NO_GRAVITY,p.x-OFFSET_X,p.y+OFFSET_Y);

		TextView time1 					= (TextView) layout.findViewById(R.id.time);
		// The text is set after showing, on the already displayed content view.
		time1.setText(txt);
	}

	/**
	 * Only references are stored; the adapter renders whatever lists the caller passes.
	 */
	public void updateList(ArrayList<DocumentEntity> entities,ArrayList<Integer> savedDocumentIds) {
		mEntities = entities;
		mSavedDocumentIds = savedDocumentIds;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing when no tooltip is open, and clears the field so the next marker tap shows a
	 * fresh one.
	 */
	public void dismissPopup(){
		if(popup != null){
			popup.dismiss();
			popup = null;
		}
	}
}
