/*
 * Binds document entities to rows that show a description, a version and several markers: a zip
 * marker, a notes label, a saved or release-notes icon, a new-upload icon and a download progress
 * bar. getView sets each marker's visibility from whether the entity has a note, whether the note
 * and document urls contain ".zip" or ".gz", and whether the dashboard's previous title is
 * Firmware or Software. Clicks on the markers either open an email composer through
 * Constants.emailComposerListener or show a tooltip PopupWindow. The popup and mPreviousView
 * fields are shared by every row, so a second tap on the same marker closes its tooltip.
 * updateList swaps the data and redraws.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortator.fragment.TechDocListViewFragment;
import com.tortator.manager.DocumentsDownloadManager;
import com.tortator.model.DocumentEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.utils.Constants;
import com.tortator.utils.Utility;

import java.util.ArrayList;

public class DocumentItemListAdapter extends BaseAdapter {

	Activity mContext;
	ArrayList<DocumentEntity> mEntities;
	/**
	 * Ids of documents stored on the device; checked only when the dashboard's previous title is
	 * neither Firmware nor Software.
	 */
	private ArrayList<Integer> mSavedDocumentIds;
	/**
	 * Last marker view whose click was handled; both tooltip paths compare against it to decide
	 * between toggling the current tooltip and showing a new one.
	 */
	View mPreviousView;
	/**
	 * Entity of the most recently bound row, overwritten on each getView call, so it refers to the
	 * last row drawn and not to any clicked row.
	 */
	DocumentEntity item;
	/**
	 * Set on every bind from the dashboard title; the saved-icon click reads it to choose the
	 * tooltip text.
	 */
	private boolean isFirmWareOrSoftwareOpened = false;

    private DocumentsDownloadManager mDocumentsDownloadManager;
	public DocumentItemListAdapter(Activity context, ArrayList<DocumentEntity> entities, ArrayList<Integer> savedDocumentIds) {
		mContext = context;
		mEntities = entities;
		mSavedDocumentIds = savedDocumentIds;
		Log.v("DocList", "DocumentItemListAdapter");
	}

	@Override
	public int getCount() {
		Log.v("DocList", "getCount");
		
		// Besides counting, this shows the fragment's static header only while the tech support
		// inner title is Firmware or Software, so each count query refreshes the header.
		if(TechDocListViewFragment.mll_header!=null) {
			if(Constants.TECH_SUPPORT_INNER_TITLE.equalsIgnoreCase("Firmware") || Constants.TECH_SUPPORT_INNER_TITLE.equalsIgnoreCase("Software"))
				TechDocListViewFragment.mll_header.setVisibility(View.VISIBLE);
			else TechDocListViewFragment.mll_header.setVisibility(View.GONE);
		}
		else Log.v("DocumentItemListAdapter", "TechDocListViewFragment.mll_header is null..");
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
	public View getView(final int position, View v, ViewGroup parent) {

		View row = v;
		ViewHolder holder = null;
		// Child views are looked up only for a newly inflated row; a recycled row brings its
		// ViewHolder in the tag, so every marker below must be set again on each call.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.adapter_document_item, null);

			holder = new ViewHolder();
			holder.imgAlreadySaved = (ImageView) row.findViewById(R.id.img_locally_saved);
			holder.imgNewUpload = (ImageView) row.findViewById(R.id.img_new_upload);
			holder.txtDocName = (TextView) row.findViewById(R.id.txt_cat_name);
			holder.txtDocVersion = (TextView) row.findViewById(R.id.txt_doc_version);
			holder.txt_no_notes = (TextView) row.findViewById(R.id.txt_no_notes);
			holder.mProgressBar  = (ProgressBar) row.findViewById(R.id.progressBar1);
			holder.txtDocName.setTypeface(DashBoard.mTfArial);
			holder.txtDocVersion.setTypeface(DashBoard.mTfArial);
			holder.txt_no_notes.setTypeface(DashBoard.mTfArial);
			holder.img_zip = (ImageView) row.findViewById(R.id.img_zip);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		item = mEntities.get(position);
		holder.txtDocName.setText(item.getDescription());
		holder.txtDocVersion.setText(item.getVersion());
		// Every branch sets both markers, so a recycled row keeps nothing of its previous state.
		if(mEntities.get(position).getNote() != null) {
			// With a note url, an archive note shows the zip marker and shows the notes label only
			// if the document url is also an archive; otherwise the label is hidden and the zip
			// marker follows the document url. Example: a note url "a.zip" with a document url
			// "b.pdf" gives a visible zip marker and a hidden label.
			if(mEntities.get(position).getNote().getUrl()!=null) {
				// The outer test reads the note url; the inner ones read the document url, which must
				// be non-null here or contains throws.
				if(mEntities.get(position).getNote().getUrl().contains(".zip") || mEntities.get(position).getNote().getUrl().contains(".gz")) {
					holder.img_zip.setVisibility(View.VISIBLE);
					if(mEntities.get(position).getUrl().contains(".zip") || mEntities.get(position).getUrl().contains(".gz"))
						holder.txt_no_notes.setVisibility(View.VISIBLE);
					else holder.txt_no_notes.setVisibility(View.INVISIBLE);
				}
				else {
					holder.txt_no_notes.setVisibility(View.INVISIBLE);
					if(mEntities.get(position).getUrl().contains(".zip") || mEntities.get(position).getUrl().contains(".gz"))
						holder.img_zip.setVisibility(View.VISIBLE);
					else holder.img_zip.setVisibility(View.INVISIBLE);
				}
			}
			else {
				// A note without a url hides the zip marker and shows the notes label.
				holder.img_zip.setVisibility(View.INVISIBLE);
				holder.txt_no_notes.setVisibility(View.VISIBLE);
				Log.v("RecentlyAdap", "Note URL is null..");
			}
		}
		else if(mEntities.get(position).getUrl() != null) {
			// Without a note, one test on the document url drives both markers together.
			if(mEntities.get(position).getUrl().contains(".zip") || mEntities.get(position).getUrl().contains(".gz")) {
				holder.txt_no_notes.setVisibility(View.VISIBLE);
				holder.img_zip.setVisibility(View.VISIBLE);
			}
			else {
				holder.txt_no_notes.setVisibility(View.INVISIBLE);
				holder.img_zip.setVisibility(View.INVISIBLE);
			}
		}
		else {
			holder.txt_no_notes.setVisibility(View.INVISIBLE);
			holder.img_zip.setVisibility(View.INVISIBLE);
			Log.v("RecentlyAdap", "else URL is null..");
		}
		
		// mPreviousTitle is read from the activity cast to DashBoard, so this adapter needs a
		// DashBoard as its activity. In Firmware or Software lists the icon becomes the notes icon
		// and shows only when the notes label is hidden, so the two never appear together.
		if(((DashBoard)mContext).mPreviousTitle.equalsIgnoreCase("Firmware") || ((DashBoard)mContext).mPreviousTitle.equalsIgnoreCase("Software")) {
			isFirmWareOrSoftwareOpened = true;
			holder.imgAlreadySaved.setImageResource(R.drawable.notes_icon);
			
			if(holder.txt_no_notes.getVisibility()!= View.VISIBLE) {
				holder.imgAlreadySaved.setVisibility(View.VISIBLE);
			}
			else holder.imgAlreadySaved.setVisibility(View.INVISIBLE);
		}
		else {
			isFirmWareOrSoftwareOpened = false;
			// Outside those lists the icon marks documents whose id appears in the saved id list.
			if (mSavedDocumentIds.contains(item.getId())) {
				holder.imgAlreadySaved.setVisibility(View.VISIBLE);
			} else {
				holder.imgAlreadySaved.setVisibility(View.INVISIBLE);
			}
		}
		
		if (item.isNewlyUpload()) {
			holder.imgNewUpload.setVisibility(View.VISIBLE);
		} else {
			holder.imgNewUpload.setVisibility(View.INVISIBLE);
		}
		

		// A new listener is attached on each bind, so a recycled row's markers act for the
		// position bound last.
		holder.imgNewUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int location[] = new int[2];
				
				// Get the View's(the one that was clicked in the Fragment) location.
				v.getLocationInWindow(location);
				
				// Create a new point which will be deliver to the Popup.
				Point p = new Point();
				
				// Tooltip x is taken from the marker's window position and moved 10 pixels left on
				// tablets or 20 on phones; showPopup then moves it left by a further half of the
				// marker's width.
				if(Utility.isTablet(mContext))
					p.x = location[0] - 10;
				else p.x = location[0] - 20;
				p.y = location[1];
				
				//If same is pressed dismiss it and make popup object null. So that if user again clicks on the same objects it can be shown again
				if (v == mPreviousView) {
					if (popup != null) {
						popup.dismiss();
				    	popup = null;
					}
					else {
						showPopup(p, "New upload", v);
					}
				}
				
				//if user clicked other view then show the popover. 
				if (v != mPreviousView) {
					showPopup(p, "New upload", v);
				}
				
				// Recording the view only after both tests keeps the second test comparing against
				// the old value. A first tap on a marker shows its tooltip, a second tap on the
				// same marker dismisses it, and a third tap shows it again.
				mPreviousView = v;

			}
		});

		holder.img_zip.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Uses the position captured during this bind to pick the entity whose url is
				// mailed.
				checkMailType(mEntities, position);
			}
		});
		holder.imgAlreadySaved.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				String type = "Saved On Device";
				
				// Text follows the mode set during binding: "Release Notes" in Firmware or
				// Software lists, otherwise "Saved On Device".
				if(isFirmWareOrSoftwareOpened) type = "Release Notes";
				savedInDeviceTooltip(v, type);
			}

		});
		
        // The dashboard's shared downloading set holds ids as strings, so the numeric id is turned
        // into a string before the lookup.
        if (DashBoard.mDownloadingDocIds.contains(item.getId() + ""))
            holder.mProgressBar.setVisibility(View.VISIBLE);
        else
            holder.mProgressBar.setVisibility(View.INVISIBLE);
		
		
		return row;
	}

	/**
	 * Firmware and Software entries get a subject built from the type_name string, the type and
	 * the description in parentheses, for example "<type_name> Firmware (X)" for description X.
	 * Other types use the description alone. Both pass the document url, so the type and the url
	 * must be non-null.
	 */
	private void checkMailType(ArrayList<DocumentEntity> mEntities,int position) {
		if(mEntities.get(position).getType().equalsIgnoreCase("Firmware") || mEntities.get(position).getType().equalsIgnoreCase("Software")) {
			Constants.emailComposerListener.openEmailComposer(mContext.getString(R.string.type_name)+" "+mEntities.get(position).getType() + " ("+ mEntities.get(position).getDescription()+")", mEntities.get(position).getUrl().toString());
		}else {
			Constants.emailComposerListener.openEmailComposer(mEntities.get(position).getDescription(), mEntities.get(position).getUrl().toString());
		}
	}

	/**
	 * Unlike the new-upload handler, this uses the marker's screen position and moves x 30 pixels
	 * left on tablets and not at all on phones. It shares the same show-and-dismiss toggle through
	 * mPreviousView and popup.
	 */
	public void savedInDeviceTooltip(View v, String type) {
		int location[] = new int[2];
		v.getLocationOnScreen(location);
		
		// Create a new point which will be deliver to the Popup.
		Point p = new Point();
		if(Utility.isTablet(mContext))
			p.x = location[0] - 30;
		else p.x = location[0];
		p.y = location[1];
		
		//If same is pressed dismiss it and make popup object null. So that if user again clicks on the same objects it can be shown again
		if (v == mPreviousView) {
			if (popup != null) {
				popup.dismiss();
		    	popup = null;
			}
			else {
				showPopup(p, type, v);
			}
		}
		
		//if user clicked other view then show the popover. 
		if (v != mPreviousView) {
			showPopup(p, type, v);
		}
		
		mPreviousView = v;
	}
	
	public void showpopover(View v, int flag) {
		
	}

	/**
	 * Latest tooltip created by showPopup, or null after a toggle or dismissPopup has dismissed
	 * it; the toggles test it for null to decide between showing and dismissing.
	 */
	PopupWindow popup;

	/**
	 * This method will show popover
	 * 
	 * @param p
	 *            point
	 * @param text
	 *            text which has to be shown on popover
	 * @param v 
	 *            view the popover is anchored to
	 */
	private void showPopup(Point p, String text, View v) {

		// Inflate the popup_layout1.xml
		LinearLayout viewGroup = (LinearLayout) mContext
				.findViewById(R.id.popup);

		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = layoutInflater.inflate(R.layout.popup_layout1, viewGroup);

		// Creating the PopupWindow
		popup = new PopupWindow(mContext);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setContentView(layout);
		popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		
		// Places the tooltip under the marker, moving x left by half the marker's width and y down
		// by its height. Example: a 40 by 40 marker at (200, 500) on a tablet, via
		// savedInDeviceTooltip, gives p = (170, 500) and shows at (150, 540).
		int OFFSET_X =   v.getWidth()/2;
		
		int OFFSET_Y = v.getHeight();

		popup.setBackgroundDrawable(new BitmapDrawable());

		Log.v("x and y", p.x + ", " + p.y + ", " + v.getWidth() + ", "
				+ v.getHeight());
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x - OFFSET_X, p.y
				+ OFFSET_Y);

		// Set the tool tip text
		TextView time1 = (TextView) layout.findViewById(R.id.time);
		// The TextView belongs to the content view of the window just shown, so setting the text
		// after showAtLocation still changes the visible tooltip.
		time1.setText(text);
	}

	/**
	 * Replaces both lists by reference and rebinds every visible row, so the saved icons follow
	 * the new id list.
	 */
	public void updateList(ArrayList<DocumentEntity> mEntities, ArrayList<Integer> savedDocumentIds) {
		this.mEntities = mEntities;
		mSavedDocumentIds = savedDocumentIds;
		notifyDataSetChanged();
	}

	/**
	 * Does nothing when no tooltip is held; clearing the field makes the next tap on the same
	 * marker show a tooltip again.
	 */
	public void dismissPopup() {
		if (popup != null) {
			popup.dismiss();
	    	popup = null;
		}
	}
	// Holds the views for adapter
	static class ViewHolder {
		/**
		 * Child views looked up once per inflated row and reused through the row tag.
		 */
		ImageView imgAlreadySaved,  imgNewUpload;
		TextView txtDocName, txtDocVersion,txt_no_notes;
		ProgressBar mProgressBar ;
		ImageView img_zip;
	}

}
