/*
 * Shows sales and marketing categories in a list; tapping one asks the host DashBoard to load
 * document types for that category's ID and description. Categories arrive through updateList, and
 * init also draws them when they were set before this view was created. Each of these builds a new
 * CategoryItemAdapter from the list. A no-network panel offers Try Again, which clears the back
 * stack and asks the activity to reload product types.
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

import com.tortator.adapter.CategoryItemAdapter;
import com.tortator.model.CategoryEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.utils.Utility;

import java.util.ArrayList;

public class SalesAndMarketingViewFragment extends Fragment implements AdapterView.OnItemClickListener{


    private View mRootview;
    private DashBoard mActivity;
    private ListView mListProducts;
    private Button mBtnTryAgain;
    public ProgressBar mProgressBar;
    public LinearLayout mLlNoNetwork;
    private TextView mTvNoResults;
    private ArrayList<CategoryEntity> mEntities;
    private CategoryItemAdapter mItemAdapter;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public SalesAndMarketingViewFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mRootview = inflater.inflate(R.layout.fragment_list, container, false);
        mActivity = (DashBoard) getActivity();
        init();
        return mRootview;
    }

    public void init() {
        mProgressBar = (ProgressBar) mRootview.findViewById(R.id.progressBar);
        mLlNoNetwork = (LinearLayout) mRootview.findViewById(R.id.ll_no_network);
        mBtnTryAgain = (Button) mRootview.findViewById(R.id.btn_try_again);
        mTvNoResults = (TextView) mRootview.findViewById(R.id.txt_no_results);
        mListProducts = (ListView) mRootview.findViewById(R.id.list_items);
        mBtnTryAgain.setTypeface(DashBoard.mTfArial);
        mTvNoResults.setTypeface(DashBoard.mTfArial);
        mListProducts.setOnItemClickListener(this);
        // mEntities outlives the view, so a re-created view, for example after returning from the
        // back stack, redraws the kept list without a spinner.
        if(mEntities!=null){
            mProgressBar.setVisibility(View.INVISIBLE);
            mLlNoNetwork.setVisibility(View.INVISIBLE);
            mItemAdapter = new CategoryItemAdapter(mActivity,mEntities);
            mListProducts.setAdapter(mItemAdapter);
            if(mEntities.size()>0){
                mListProducts.setVisibility(View.VISIBLE);
                mTvNoResults.setVisibility(View.INVISIBLE);
            }else{
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }

        }else{
            // No data yet: the spinner shows until updateList runs, unless the device is offline.
            mProgressBar.setVisibility(View.VISIBLE);
            if(!Utility.isNetworkAvailable(mActivity)){
                visibleNoNetworkLayout();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The ID is passed as a string; position indexes mEntities, the same list the adapter was
        // built from.
        mActivity.callSalesDocumentsTypeIdAPI(""+mEntities.get(position).getId(), mEntities.get(position).getDescription());
    }

    /**
     * Replaces the adapter on every call. A null list shows the no-network panel when offline, or
     * the no-results text otherwise.
     */
    public void updateList(ArrayList<CategoryEntity> entities){
        mProgressBar.setVisibility(View.INVISIBLE);
        mEntities = entities;
        if(mEntities!=null){
            mLlNoNetwork.setVisibility(View.INVISIBLE);
            mItemAdapter = new CategoryItemAdapter(mActivity,mEntities);
            mListProducts.setAdapter(mItemAdapter);
            if(mEntities.size()>0){
                mListProducts.setVisibility(View.VISIBLE);
                mTvNoResults.setVisibility(View.INVISIBLE);
            }else{
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        }else{
            if(!Utility.isNetworkAvailable(mActivity))
                visibleNoNetworkLayout();
            else{
                mLlNoNetwork.setVisibility(View.INVISIBLE);
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the progress bar with INVISIBLE, so it keeps its space. Try Again does nothing while
     * offline; otherwise it clears the back stack and asks the activity to fetch product types
     * again.
     */
    public void visibleNoNetworkLayout() {
        mProgressBar.setVisibility(View.INVISIBLE);
        mLlNoNetwork.setVisibility(View.VISIBLE);
        mTvNoResults.setVisibility(View.INVISIBLE);
        mListProducts.setVisibility(View.INVISIBLE);

        mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isNetworkAvailable(mActivity)) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mActivity.mFragmentManager.popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mActivity.callProductTypesWebService();
                }
            }
        });

    }
}
