/*
 * Shows a list of course documents in one layout, which also holds a progress bar, a no-network
 * panel and a no-results message. Which of these is visible depends on whether data has arrived
 * and whether the network is up. The host DashBoard fetches the data and passes it in through
 * updateList. If data arrived before the view was rebuilt, init reuses the held list. Tapping a
 * row opens VideoViewWeb with that row's URL, and the retry button asks the activity to fetch
 * again using its stored category id.
 */
package com.tortator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortator.adapter.CourseCatDocItemAdapter;
import com.tortator.model.CourseCatDocEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.resourcecenter.VideoViewWeb;
import com.tortator.utils.Constants;
import com.tortator.utils.Utility;

import java.util.ArrayList;

public class CourseCatDocListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private View mRootview; 
	private DashBoard mActivity;	
	private ListView mListProducts;
	private ProgressBar mProgressBar;
	private LinearLayout mLlNoNetwork;
	private Button mBtnTryAgain;
	private TextView mTvNoResults;
	
	/**
	 * Null means no response yet, and an empty list means a response with no items. The field
	 * lives on the fragment, so it survives when the view is recreated.
	 */
	private ArrayList<CourseCatDocEntity> mEntities;
	private CourseCatDocItemAdapter mItemAdapter;

	@Nullable
	@Override	
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mRootview   = inflater.inflate(R.layout.fragment_list, container, false);
		// The cast assumes the host is a DashBoard; any other host throws ClassCastException here.
		mActivity = (DashBoard) getActivity();
		init();
		return mRootview;
	}

	public void init(){
		
		mProgressBar	= (ProgressBar)mRootview.findViewById(R.id.progressBar);
		mLlNoNetwork	= (LinearLayout)mRootview.findViewById(R.id.ll_no_network);
		mBtnTryAgain	= (Button)mRootview.findViewById(R.id.btn_try_again);
		mTvNoResults	= (TextView) mRootview.findViewById(R.id.txt_no_results);
        mListProducts	= (ListView) mRootview.findViewById(R.id.list_items);

        mBtnTryAgain.setTypeface(DashBoard.mTfArial);
        mTvNoResults.setTypeface(DashBoard.mTfArial);
        
        mListProducts.setOnItemClickListener(this);
        
        // Data is already held, so there is no spinner; the list or the no-results text is shown
        // straight away.
        if(mEntities != null){
			mProgressBar.setVisibility(View.INVISIBLE);
			mLlNoNetwork.setVisibility(View.INVISIBLE);
        	mItemAdapter = new CourseCatDocItemAdapter(mActivity, mEntities);
        	mListProducts.setAdapter(mItemAdapter);
        	
        	if(mEntities.size() > 0){
        		mListProducts.setVisibility(View.VISIBLE);
        		mTvNoResults.setVisibility(View.INVISIBLE);
        	}else{
        		mListProducts.setVisibility(View.INVISIBLE);
        		mTvNoResults.setVisibility(View.VISIBLE);
        	}
        }else{
        	// No data yet, so the spinner shows while waiting for updateList. If the device is
        	// offline, the no-network panel replaces the spinner at once.
        	mProgressBar.setVisibility(View.VISIBLE);
        	
        	if(!Utility.isNetworkAvailable(mActivity)){
        		visibleNoNetworkLayout();        		
        	}
        }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mEntities directly, which lines up with the rows because the
		// adapter was built from that same list.
		Intent intent = new Intent(mActivity, VideoViewWeb.class);
		intent.putExtra("url", mEntities.get(position).getUrl());
		intent.putExtra("flag", Constants.COURSES_CATEGORY_ID_RESPONSE);
		startActivity(intent);
	}
	
	/**
	 * Uses the views set in init, so it must only be called after onCreateView. The four outcomes
	 * are: a non-empty list shows the list, an empty list shows no-results, null while offline
	 * shows the no-network panel, and null while online shows no-results.
	 */
	public void updateList(ArrayList<CourseCatDocEntity> entities){
		mProgressBar.setVisibility(View.GONE);
		mEntities = entities;
		// The adapter is replaced on every call rather than updated, and this happens before the
		// null check.
		mItemAdapter = new CourseCatDocItemAdapter(mActivity, mEntities);
    	mListProducts.setAdapter(mItemAdapter);
    	
    	if(mEntities != null){
    		mLlNoNetwork.setVisibility(View.INVISIBLE);

        	if(mEntities.size() > 0){
        		mListProducts.setVisibility(View.VISIBLE);
        		mTvNoResults.setVisibility(View.INVISIBLE);
        	}else{
        		mListProducts.setVisibility(View.INVISIBLE);
        		mTvNoResults.setVisibility(View.VISIBLE);        		
        	}
        }else{
        	if(!Utility.isNetworkAvailable(mActivity)){
        		visibleNoNetworkLayout();    
        	}else{
        		mLlNoNetwork.setVisibility(View.INVISIBLE);
        		mListProducts.setVisibility(View.INVISIBLE);
        		mTvNoResults.setVisibility(View.VISIBLE);
        	}
        }
	}

	/**
	 * Hides everything except the panel. It also sets the retry listener again, replacing whatever
	 * listener a previous call attached.
	 */
	public void visibleNoNetworkLayout(){
		mProgressBar.setVisibility(View.INVISIBLE);
		mLlNoNetwork.setVisibility(View.VISIBLE);		
		mTvNoResults.setVisibility(View.INVISIBLE);
		mListProducts.setVisibility(View.INVISIBLE);

		mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While still offline a tap does nothing, so the panel stays up. Once online, the
				// panel gives way to the spinner and the result arrives later through updateList.
				if(Utility.isNetworkAvailable(mActivity)){
					mLlNoNetwork.setVisibility(View.INVISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
					// Reads the activity's mOnlineTrainingCatID at tap time, so the activity must
					// keep that field set to the category this list belongs to.
					mActivity.callCourseDocListOnlyAPi(mActivity.mOnlineTrainingCatID);
				}	 
			}
		});
	}
	
}
