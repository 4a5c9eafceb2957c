/*
 * Shows the list of course categories in the shared list layout. The same spinner, no-network and
 * no-results visibility rules apply, driven by whether data has arrived and by network state.
 * DashBoard loads the categories and passes them in through updateList. Tapping a category hands
 * its id and name back to the activity to load that category's documents. The retry button clears
 * the fragment back stack and asks the activity to load the courses again.
 */
package com.tortator.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortator.adapter.CourseItemAdapter;
import com.tortator.model.CourseEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.utils.Utility;

import java.util.ArrayList;

public class CoursesCategoryListFragment extends Fragment implements AdapterView.OnItemClickListener{

	private View mRootview; 
	private DashBoard mActivity;	
	private ListView mListProducts;
	private ProgressBar mProgressBar;
	private LinearLayout mLlNoNetwork;
	private Button mBtnTryAgain;
	private TextView mTvNoResults;
	
	/**
	 * Null means no response yet and empty means no categories. It is kept on the fragment, so a
	 * recreated view reuses it.
	 */
	private ArrayList<CourseEntity> mEntities;
	private CourseItemAdapter mItemAdapter;
	
	@Nullable
	@Override	
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mRootview   = inflater.inflate(R.layout.fragment_list, container, false);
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
                
        // In this branch the no-network panel keeps whatever visibility the layout gives it.
        if(mEntities != null){
			mProgressBar.setVisibility(View.INVISIBLE);
        	mItemAdapter = new CourseItemAdapter(mActivity, mEntities);
        	mListProducts.setAdapter(mItemAdapter);
        	
        	if(mEntities.size() > 0){
        		mListProducts.setVisibility(View.VISIBLE);
        		mTvNoResults.setVisibility(View.INVISIBLE);
        	}else{
        		mListProducts.setVisibility(View.INVISIBLE);
        		mTvNoResults.setVisibility(View.VISIBLE);
        	}
        }else{
        	mProgressBar.setVisibility(View.VISIBLE);

        	if(!Utility.isNetworkAvailable(mActivity)){
        		visibleNoNetworkLayout();        		
        	}
        }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id becomes a String by concatenation, so an id of 12 is passed as "12", together
		// with the row's name.
		mActivity.callCourseCatDocListAPI(mEntities.get(position).getId()+"", mEntities.get(position).getName());
	}

	public void updateList(ArrayList<CourseEntity> entities){
		// GONE rather than INVISIBLE, so once data arrives the spinner takes up no space.
		mProgressBar.setVisibility(View.GONE);
		mEntities = entities;

		// The adapter is only replaced for non-null data. A null response therefore leaves the
		// previous adapter attached, though the list is hidden.
		if(mEntities != null){
			mLlNoNetwork.setVisibility(View.INVISIBLE);
			mItemAdapter = new CourseItemAdapter(mActivity, mEntities);
	    	mListProducts.setAdapter(mItemAdapter);
	    	
        	if(mEntities.size() > 0){
        		mListProducts.setVisibility(View.VISIBLE);
        		mTvNoResults.setVisibility(View.INVISIBLE);
        	}else{
        		mListProducts.setVisibility(View.INVISIBLE);
        		mTvNoResults.setVisibility(View.VISIBLE);
        	}
        }else{
        	// With no data, being offline shows the retry panel. Being online means the load
        	// returned nothing usable, which is shown as no results.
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
	 * Each call attaches a new retry listener in place of the last one.
	 */
	public void visibleNoNetworkLayout(){
		mProgressBar.setVisibility(View.INVISIBLE);
		mLlNoNetwork.setVisibility(View.VISIBLE);		
		mTvNoResults.setVisibility(View.INVISIBLE);
		mListProducts.setVisibility(View.INVISIBLE);

		mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clear the back stack and reload the course list
				mActivity.mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// Unlike the document list's retry, no connectivity check is made here. The
				// back-stack pop is queued rather than run at once, and the course reload is
				// requested right after it.
				mActivity.callCourseAPI();
			}
		});
	}
	
}
