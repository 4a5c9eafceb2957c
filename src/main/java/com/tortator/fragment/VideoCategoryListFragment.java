/*
 * Shows video category names as a plain string list, and a tap passes the chosen name to the host
 * activity to load that category's videos. Categories come from the constructor or later from
 * updateList; null means they are still loading. That loading state shows the loader, or offline a
 * no-network panel whose retry clears the back stack and requests the categories again. updateList
 * sets widget visibility, so the view must be made first.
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

import com.tortator.adapter.VideoCategoryItemAdapter;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.utils.Utility;

public class VideoCategoryListFragment extends Fragment implements AdapterView.OnItemClickListener{

    private DashBoard mActivity;
    /**
     * Null while loading; the same array backs the adapter and the click lookup.
     */
    private String[] mVideoCategories;
    private Button mBtnTryAgain;
    private ProgressBar mProgressBar;
    private ListView mListProducts;
    private TextView mTvNoResults;
    private VideoCategoryItemAdapter mItemAdapter;
    private LinearLayout mLlNoNetwork;
    private View mRootview;


    /**
     * The categories passed here are shown straight away in init(). The no-argument constructor
     * leaves the list null; the activity is taken again when the view is made.
     */
    public VideoCategoryListFragment(DashBoard activity, String[] videoCategories) {
        mActivity=activity;
        mVideoCategories = videoCategories;

    }

    public  VideoCategoryListFragment() {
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
        mListProducts=(ListView)mRootview.findViewById(R.id.list_items);

        mBtnTryAgain.setTypeface(DashBoard.mTfArial);
        mTvNoResults.setTypeface(DashBoard.mTfArial);

        mListProducts.setOnItemClickListener(this);

        // A zero-length array shows the no-results text instead of an empty list.
        if (mVideoCategories != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mLlNoNetwork.setVisibility(View.INVISIBLE);
            mItemAdapter = new VideoCategoryItemAdapter(mActivity, mVideoCategories);
            mListProducts.setAdapter(mItemAdapter);
            if (mVideoCategories.length > 0) {
                mListProducts.setVisibility(View.VISIBLE);
                mTvNoResults.setVisibility(View.INVISIBLE);
            } else {
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        } else {
            // Loading state: the loader shows until updateList, or offline the no-network panel.
            mProgressBar.setVisibility(View.VISIBLE);
            if (!Utility.isNetworkAvailable(mActivity))
                visibleNoNetworkLayout();
        }



    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes this array directly, which lines up with the rows because the adapter
        // is always built from the same array; for example, a tap on row 2 sends
        // mVideoCategories[2].
        mActivity.callVideoListAPI(mVideoCategories[position]);


    }





    /**
     * Hides the loader with GONE, so it also gives up its layout space, then rebuilds the adapter
     * from the new array.
     */
    public void updateList(String[] mVideoCategories) {
        mProgressBar.setVisibility(View.GONE);
        this.mVideoCategories = mVideoCategories;

        if (mVideoCategories != null) {
            mLlNoNetwork.setVisibility(View.INVISIBLE);
            mItemAdapter = new VideoCategoryItemAdapter(mActivity, mVideoCategories);
            mListProducts.setAdapter(mItemAdapter);
            if (mVideoCategories.length > 0) {
                mListProducts.setVisibility(View.VISIBLE);
                mTvNoResults.setVisibility(View.INVISIBLE);
            } else {
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        } else {
            // A null list with the network up shows the no-results text.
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
     * offline is ignored.
     */
    public void visibleNoNetworkLayout(){
        mProgressBar.setVisibility(View.INVISIBLE);
        mLlNoNetwork.setVisibility(View.VISIBLE);
        mTvNoResults.setVisibility(View.INVISIBLE);
        mListProducts.setVisibility(View.INVISIBLE);
        mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isNetworkAvailable(mActivity)) {
                    // Pops every back-stack entry, since a null name with INCLUSIVE clears them
                    // all, and then asks the activity for the video categories again.
                    mActivity.mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mActivity.callVideoAPI();
                }

            }
        });
    }
}
