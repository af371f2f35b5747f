/*
 * Shows the categories from the hosting activity's data in a grid, under a heading set in the
 * category font. Tapping a cell opens CategoryActivity with the cell position as "category_pos",
 * the extra CategoryFragment reads. onDestroy releases the adapter through its free method.
 */
package com.fensalia.selmemex.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.CategoryActivity;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.adapters.CategoryListAdapter;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.SharedConstants;

public class CategoryListFragment extends DefaultFragment implements AdapterView.OnItemClickListener {
    private GridView mGviewCategoryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView mCategoryListText = (TextView) getView().findViewById(R.id.catTextView);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), SharedConstants.FONT_TO_CATEGORY_ACTIVITY);
        // The heading uses the same font asset as the category screen's name.
        mCategoryListText.setTypeface(type);
        mGviewCategoryList = (GridView)getView().findViewById(R.id.category_list);
        try {
            // If the adapter cannot be built, an error dialog is shown and setup stops before the
            // click listener is attached.
            mGviewCategoryList.setAdapter(new CategoryListAdapter((DefaultActivity) getActivity()));
        }catch (NullPointerException e) {
            ((DefaultActivity)getActivity()).standardErrorDialog("Sorry, error occurred when loading data", getActivity());
            return;
        }
        mGviewCategoryList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        // The grid position is passed straight through as the category index.
        intent.putExtra("category_pos", position);
        Logger.v("Category mPosition in xml file - " + position);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After a loading failure no adapter was set
        if (mGviewCategoryList.getAdapter() != null) {
            ((CategoryListAdapter)mGviewCategoryList.getAdapter()).free();
        }
        // Drops the grid reference after its adapter has been freed.
        mGviewCategoryList = null;
    }
}
