/*
 * Shows a list of products given to the constructor and hands the id and name of a clicked product
 * to the activity. A null or empty list shows the no-results text, and this screen has no network
 * or retry handling.
 */
package com.tortator.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortator.adapter.ProductsCategoryItemAdapter;
import com.tortator.model.ProductsEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;

import java.util.ArrayList;

public class ProductCatergoryViewFragment extends Fragment implements AdapterView.OnItemClickListener {

    private DashBoard mActivity;
    private View mRootview;
    private ListView mListProducts;
    private TextView mTvNoResults;
    private ArrayList<ProductsEntity> mEntities;
    private ProductsCategoryItemAdapter mItemAdapter;

    private ProgressBar mProgressBar;


    public ProductCatergoryViewFragment() {
    }

    /**
     * The entities are kept only in this field, so a fragment re-created through the empty
     * constructor shows the no-results text.
     */
    public ProductCatergoryViewFragment(ArrayList<ProductsEntity> entities ) {

        mEntities = entities;

    }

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

        mTvNoResults = (TextView) mRootview.findViewById(R.id.txt_no_results);

        mListProducts = (ListView) mRootview.findViewById(R.id.list_items);

        mListProducts.setOnItemClickListener(this);

        mTvNoResults.setTypeface(DashBoard.mTfArial);

        mProgressBar.setVisibility(View.INVISIBLE);


        if (mEntities != null) {

            mItemAdapter = new ProductsCategoryItemAdapter(mActivity, mEntities);
            mListProducts.setAdapter(mItemAdapter);

            if (mEntities.size() > 0) {

                mListProducts.setVisibility(View.VISIBLE);

                mTvNoResults.setVisibility(View.INVISIBLE);
            } else {
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        } else {

            mListProducts.setVisibility(View.INVISIBLE);
            mTvNoResults.setVisibility(View.VISIBLE);

        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes mEntities directly, since the adapter was built from the same list.
        mActivity.getProductCategory(mEntities.get(position).getId(), mEntities.get(position).getName());
    }

}
