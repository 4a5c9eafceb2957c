/*
 * Lists technical support categories; a tap stores the category's description in
 * Constants.TECH_SUPPORT_INNER_TITLE and asks the host activity to load that category's documents
 * by id. The list arrives through updateList, which needs onCreateView to have run because it sets
 * widget visibility. Until then the view shows a loader, or offline a no-network panel. That
 * panel's retry clears the back stack and reloads the product types from the start.
 */
package com.tortator.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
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
import com.tortator.utils.Constants;
import com.tortator.utils.Utility;

import java.util.ArrayList;

public class TechnicalSupportViewFragment extends Fragment implements AdapterView.OnItemClickListener{
    private DashBoard mActivity;
    private ArrayList<CategoryEntity> mEntities;
    private Button mBtnTryAgain;
    public ProgressBar mProgressBar;
    private ListView mListProducts;
    /**
     * tv_header_tap is looked up in init() but not otherwise read here.
     */
    private TextView mTvNoResults,tv_header_tap;


    private CategoryItemAdapter mItemAdapter;
    private LinearLayout mLlNoNetwork;
    private View mRootview;

    /**
     * The activity comes from this constructor, and again from the host when the view is made, so
     * a fragment rebuilt through the no-argument constructor has it too.
     */
    public TechnicalSupportViewFragment(DashBoard activity) {
        mActivity=activity;
    }

    public  TechnicalSupportViewFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootview=inflater.inflate(R.layout.fragment_list,container,false);
        mActivity = (DashBoard) getActivity();
        init();

        return mRootview;
    }

    public void init() {
        mProgressBar=(ProgressBar)mRootview.findViewById(R.id.progressBar);
        mLlNoNetwork=(LinearLayout)mRootview.findViewById(R.id.ll_no_network);
        mBtnTryAgain=(Button)mRootview.findViewById(R.id.btn_try_again);
        mTvNoResults=(TextView)mRootview.findViewById(R.id.txt_no_results);
        tv_header_tap=(TextView) mRootview.findViewById(R.id.tv_header_tap);

        mListProducts=(ListView)mRootview.findViewById(R.id.list_items);

        mBtnTryAgain.setTypeface(DashBoard.mTfArial);
        mTvNoResults.setTypeface(DashBoard.mTfArial);

        mListProducts.setOnItemClickListener(this);
        Log.v("dff","Constants.TECH_SUPPORT_INNER_TITLE... "+Constants.TECH_SUPPORT_INNER_TITLE);


        // If this view is made again while the instance still holds entities from an earlier
        // updateList, they are shown at once without a new request. An empty list shows the
        // no-results text.
        if (mEntities != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mLlNoNetwork.setVisibility(View.INVISIBLE);
            mItemAdapter = new CategoryItemAdapter(mActivity, mEntities);
            mListProducts.setAdapter(mItemAdapter);
            if (mEntities.size() > 0) {
                mListProducts.setVisibility(View.VISIBLE);
                mTvNoResults.setVisibility(View.INVISIBLE);
            } else {
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        } else {
            // No entities yet: the loader stays until updateList, and offline the no-network panel
            // takes its place.
            mProgressBar.setVisibility(View.VISIBLE);
            if (!Utility.isNetworkAvailable(mActivity))
                visibleNoNetworkLayout();
        }



    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The description is stored globally and passed with the id, which is sent as a string,
        // for example id 12 becomes "12".
        Constants.TECH_SUPPORT_INNER_TITLE=mEntities.get(position).getDescription();
        mActivity.callTechDocumentsTypeIdAPI(""+mEntities.get(position).getId(),mEntities.get(position).getDescription());

    }


    /**
     * Builds a new adapter on every call, unlike the document list, which reuses its adapter. Null
     * entities show the no-network panel when offline and the no-results text when online.
     */
    public void updateList(ArrayList<CategoryEntity> mEntities) {
        mProgressBar.setVisibility(View.INVISIBLE);
        this.mEntities = mEntities;
        mItemAdapter = new CategoryItemAdapter(mActivity, mEntities);
        mListProducts.setAdapter(mItemAdapter);
        if (mEntities != null) {
            mLlNoNetwork.setVisibility(View.INVISIBLE);
            if (mEntities.size() > 0) {
                mListProducts.setVisibility(View.VISIBLE);
                mTvNoResults.setVisibility(View.INVISIBLE);
            } else {
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        } else {
            if (!Utility.isNetworkAvailable(mActivity))
                visibleNoNetworkLayout();
            else {
                mLlNoNetwork.setVisibility(View.INVISIBLE);
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }

        }


    }
    /**
     * Hides the loader, list and no-results text and arms the retry button; a tap while still
     * offline does nothing.
     */
    public void visibleNoNetworkLayout(){
        mProgressBar.setVisibility(View.INVISIBLE);
        mLlNoNetwork.setVisibility(View.VISIBLE);
        mTvNoResults.setVisibility(View.INVISIBLE);
        mListProducts.setVisibility(View.INVISIBLE);
        mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utility.isNetworkAvailable(mActivity)) {

                    mProgressBar.setVisibility(View.VISIBLE);
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so
                    // the retry restarts from the product types instead of reloading this list
                    // alone.
                    mActivity.mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mActivity.callProductTypesWebService();
                }

            }
        });
    }
}
