/*
 * Shows document categories, each a string key with its list of documents, and opens the documents
 * of a clicked category through the activity. Data arrives only through updateList, so on first
 * creation init shows the progress bar, or the no-network layout when offline. When the view is
 * created again after updateList has run, init shows the kept map at once. The try-again button
 * asks the activity for the categories again and shows the progress bar while waiting.
 */
package com.tortator.fragment;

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

import com.tortator.adapter.DocumentListCategoryAdapter;
import com.tortator.model.DocumentEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.utils.MyLinkedMap;
import com.tortator.utils.Utility;

import java.util.ArrayList;

public class DocumentsListCategoryViewFragment extends Fragment implements AdapterView.OnItemClickListener{

    private DashBoard mActivity;
    private View mRootview;
    private ListView mListProducts;
    private TextView mTvNoResults;
    private ProgressBar mProgressBar;
    /**
     * Category key to its documents; the position-based getKey and getValue link list rows to
     * entries.
     */
    private MyLinkedMap<String, ArrayList<DocumentEntity>> mEntities;
    private DocumentListCategoryAdapter mItemAdapter;
    private Button mBtnTryAgain;
    private LinearLayout mLlNoNetwork;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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


        // Non-null only when the view is rebuilt after updateList has already run on this
        // instance.
        if (mEntities != null) {

            mProgressBar.setVisibility(View.INVISIBLE);

            mLlNoNetwork.setVisibility(View.INVISIBLE);

            mItemAdapter = new DocumentListCategoryAdapter(mActivity, mEntities);

            mListProducts.setAdapter(mItemAdapter);

            if (mEntities.size() > 0) {

                mListProducts.setVisibility(View.VISIBLE);

                mTvNoResults.setVisibility(View.INVISIBLE);
            } else {
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        } else {

            mProgressBar.setVisibility(View.VISIBLE);
            if (!Utility.isNetworkAvailable(mActivity))
                visibleNoNetworkLayout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Passes the entry at the clicked row; mEntities is non-null here because an adapter, and
        // so any row, exists only after one was built from it.
        mActivity.callDocumentsFragment(mEntities.getValue(position),mEntities.getKey(position));
    }



    /**
     * Receives the categories and builds a new adapter on each call; the progress bar is hidden in
     * every case. A null map shows the no-network layout when offline and the empty-results text
     * when online.
     */
    public void updateList(MyLinkedMap<String, ArrayList<DocumentEntity>> entities) {

        mProgressBar.setVisibility(View.GONE);

        mEntities = entities;
        if (mEntities != null) {

            mLlNoNetwork.setVisibility(View.INVISIBLE);

            mItemAdapter = new DocumentListCategoryAdapter(mActivity, mEntities);

            mListProducts.setAdapter(mItemAdapter);

            if (mEntities.size() > 0) {

                mListProducts.setVisibility(View.VISIBLE);

                mTvNoResults.setVisibility(View.INVISIBLE);
            } else {
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }

        } else {
            if (!Utility.isNetworkAvailable(mActivity)) {
                visibleNoNetworkLayout();
            }else{
                mLlNoNetwork.setVisibility(View.INVISIBLE);
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        }
    }

    public void visibleNoNetworkLayout() {

        mProgressBar.setVisibility(View.GONE);

        mLlNoNetwork.setVisibility(View.VISIBLE);

        mTvNoResults.setVisibility(View.INVISIBLE);

        mListProducts.setVisibility(View.INVISIBLE);

        // An online click swaps the no-network layout for the progress bar and requests categories
        // for the activity's mProductCategoryID; an offline click does nothing.
        mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isNetworkAvailable(mActivity)) {

                    mLlNoNetwork.setVisibility(View.INVISIBLE);

                    mProgressBar.setVisibility(View.VISIBLE);

                    mActivity.callOnlyDocumentTypeAPI(mActivity.mProductCategoryID);
                }
            }
        });

    }
}
