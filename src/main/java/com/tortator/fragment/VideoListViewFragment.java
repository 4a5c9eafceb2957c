/*
 * Shows a list of videos inside the DashBoard activity, switching between a loading spinner, the
 * list, a "no results" text and a no-network panel with a retry button. The list arrives through
 * updateList, which builds a fresh adapter over it. init runs from onCreateView and reuses a list
 * already stored, so a recreated view shows it without waiting. Tapping a row opens VideoViewWeb
 * with that video's embed URL. Retry asks the activity to load the current playlist again.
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

import com.tortator.adapter.VideoItemsAdapter;
import com.tortator.model.VideoEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.resourcecenter.VideoViewWeb;
import com.tortator.utils.Constants;
import com.tortator.utils.Utility;

import java.util.ArrayList;

public class VideoListViewFragment extends Fragment implements AdapterView.OnItemClickListener {
    private DashBoard mActivity;
    private TextView mTvNoResults;
    private ListView mListProducts;
    private VideoItemsAdapter mItemAdapter;
    /**
     * Null until updateList supplies data; init treats null as still loading.
     */
    private ArrayList<VideoEntity> mVideoEntities;
    private View mRootview;
    private ProgressBar mProgressBar;
    private LinearLayout mLlNoNetwork;
    private Button mBtnTryAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        mRootview = inflater.inflate(R.layout.fragment_list, container, false);
        // The host must be a DashBoard, or this cast throws.
        mActivity = (DashBoard) getActivity();
        init();
        return mRootview;
    }

    /**
     * Needs mRootview to be inflated first, since every view is looked up from it.
     */
    public void init() {
        mProgressBar = (ProgressBar) mRootview.findViewById(R.id.progressBar);
        mLlNoNetwork = (LinearLayout) mRootview.findViewById(R.id.ll_no_network);
        mBtnTryAgain = (Button) mRootview.findViewById(R.id.btn_try_again);
        mTvNoResults = (TextView) mRootview.findViewById(R.id.txt_no_results);
        mListProducts = (ListView) mRootview.findViewById(R.id.list_items);

        mBtnTryAgain.setTypeface(DashBoard.mTfArial);
        mTvNoResults.setTypeface(DashBoard.mTfArial);
        mListProducts.setOnItemClickListener(this);

        // A list from an earlier updateList is shown at once, with no spinner.
        if (mVideoEntities != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mLlNoNetwork.setVisibility(View.INVISIBLE);
            mItemAdapter = new VideoItemsAdapter(mActivity, mVideoEntities);
            mListProducts.setAdapter(mItemAdapter);
            // An empty list shows the "no results" text instead of an empty ListView.
            if (mVideoEntities.size() > 0) {
                mListProducts.setVisibility(View.VISIBLE);
                mTvNoResults.setVisibility(View.INVISIBLE);
            } else {
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        } else {
            // No data yet, so the spinner stays up, unless the device is offline, in which case
            // the no-network panel replaces it.
            mProgressBar.setVisibility(View.VISIBLE);
            if (!Utility.isNetworkAvailable(mActivity))
                visibleNoNetworkLayout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent_video_web = new Intent(mActivity, VideoViewWeb.class);
        // position indexes the same list the adapter shows, so mVideoEntities is set whenever a
        // row can be tapped.
        intent_video_web.putExtra("url", mVideoEntities.get(position).getEmbedURL());
        intent_video_web.putExtra("flag", Constants.VIDEOS_PLAYLIST_RESPONSE);
        startActivity(intent_video_web);
    }

    public void updateList(ArrayList<VideoEntity> mData) {
        // The spinner is removed whatever the outcome, even for null data.
        mProgressBar.setVisibility(View.GONE);
        mVideoEntities = mData;

        if (mVideoEntities != null) {
            mLlNoNetwork.setVisibility(View.INVISIBLE);
            mItemAdapter = new VideoItemsAdapter(mActivity, mVideoEntities);
            mListProducts.setAdapter(mItemAdapter);
            if (mVideoEntities.size() > 0) {
                mListProducts.setVisibility(View.VISIBLE);
                mTvNoResults.setVisibility(View.INVISIBLE);
            } else {
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        } else if (!Utility.isNetworkAvailable(mActivity))
            visibleNoNetworkLayout();
        else {
            // Null data while the network is up is shown as "no results" rather than as the
            // offline panel.
            mLlNoNetwork.setVisibility(View.INVISIBLE);
            mListProducts.setVisibility(View.INVISIBLE);
            mTvNoResults.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides every other state so only the offline panel is visible.
     */
    public void visibleNoNetworkLayout() {
        mProgressBar.setVisibility(View.INVISIBLE);
        mLlNoNetwork.setVisibility(View.VISIBLE);
        mTvNoResults.setVisibility(View.INVISIBLE);
        mListProducts.setVisibility(View.INVISIBLE);

        // Set on each call, replacing any earlier listener on the button.
        mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while still offline does nothing and the panel stays.
                if (Utility.isNetworkAvailable(mActivity)) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mLlNoNetwork.setVisibility(View.INVISIBLE);
                    // Re-requests videos for the activity's current playlist; the spinner shows
                    // until data comes back.
                    mActivity.callOnlyVideoListAPI(mActivity.mPlayList);
                }
            }
        });
    }
}
