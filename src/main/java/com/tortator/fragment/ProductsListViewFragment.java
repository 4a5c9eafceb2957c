/*
 * Shows product groups, each a string key with its list of products, and on a click sorts that
 * group by name and passes it to the activity. Data comes through updateList; until then init
 * shows the progress bar, or the no-network layout when offline. The try-again button clears the
 * whole fragment back stack and asks the activity to load the products again.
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

import com.tortator.adapter.ProductsItemAdapter;
import com.tortator.model.ProductsEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.utils.MyLinkedMap;
import com.tortator.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProductsListViewFragment extends Fragment implements AdapterView.OnItemClickListener {

    private DashBoard mActivity;
    private View mRootview;
    private ListView mListProducts;
    private TextView mTvNoResults;
    private MyLinkedMap<String, ArrayList<ProductsEntity>> mEntities;
    private ProductsItemAdapter mItemAdapter;
    private ProgressBar mProgressBar;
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


        // Non-null only when this instance's view is rebuilt after updateList has run, so the
        // stored map is shown without waiting.
        if (mEntities != null) {

            mProgressBar.setVisibility(View.INVISIBLE);

            mLlNoNetwork.setVisibility(View.INVISIBLE);

            mItemAdapter = new ProductsItemAdapter(mActivity,mEntities);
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
            if (!Utility.isNetworkAvailable(mActivity)) {
                visibleNoNetworkLayout();
            }

        }

    }

    /**
     * Sorts the clicked group's list in place, ignoring case, so "beta", "Alpha" becomes "Alpha",
     * "beta"; the map holds the sorted list afterwards, and every name in the group must be
     * non-null.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //Sort the list
        Collections.sort( mEntities.getValue(position),new Comparator<ProductsEntity>() {
            public int compare(ProductsEntity s1, ProductsEntity s2) {
                return s1.getName().compareToIgnoreCase(s2.getName());
            }
        });

        mActivity.callProductCategoryViewFragment(mEntities.getValue( position), mEntities.getKey( position));
    }
    /**
     * Receives the groups and builds a new adapter on each call, hiding the progress bar first. A
     * null map shows the no-network layout when offline and the empty-results text otherwise.
     */
    public void updateList(MyLinkedMap<String, ArrayList<ProductsEntity>> entities) {

        mProgressBar.setVisibility(View.GONE);

        mEntities = entities;
        if (mEntities != null) {

            mLlNoNetwork.setVisibility(View.INVISIBLE);

            mItemAdapter = new ProductsItemAdapter(mActivity, mEntities);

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

        // An offline click does nothing.
        mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isNetworkAvailable(mActivity)) {

                    mProgressBar.setVisibility(View.VISIBLE);

                    // Passing null with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so
                    // the products are requested again from the root screen.
                    mActivity.mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mActivity.callProductsAPI();
                }

            }
        });

    }





}
