/*
 * Shows one category, chosen by the "category_pos" intent extra, with its name in a custom font
 * and its image. Three buttons all go through onClick, which opens games, word practice or quizzes
 * and passes the same position on, so the next screen loads the same category. The layout is
 * picked by screen aspect ratio before anything else runs.
 */
package com.fensalia.selmemex.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.activities.GamesListActivity;
import com.fensalia.selmemex.activities.QuizzesActivity;
import com.fensalia.selmemex.activities.WordPracticeActivity;
import com.fensalia.selmemex.data.Category;
import com.fensalia.selmemex.utils.DeviceChecker;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.SharedConstants;

public class CategoryFragment extends DefaultFragment implements View.OnClickListener {
    private ImageView mIvCategoryImage;
    private TextView mTvCategoryName;
    private int mCategoryPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 4:3 screens get their own layout; both layouts need the view ids that onViewCreated
        // looks up.
        if (DeviceChecker.is4to3AspectRatio(getActivity())){
            return inflater.inflate(R.layout.fragment_category43, container, false);
        }
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Category category;
        try {
            // "category_pos" defaults to -1 when absent. Any exception in this block is logged and
            // shown in the error dialog, which goes back.
            mCategoryPos = getActivity().getIntent().getIntExtra("category_pos", -1);
            // Looks the category up by position in the activity's talk data.
            category = Category.parse(((DefaultActivity) getActivity()).getTalkFilesData().getCategories().item(mCategoryPos));
            Logger.i("Category pos = " + mCategoryPos + " name = " + category.getName() + " image " + category.getImage());
            mTvCategoryName = (TextView)getView().findViewById(R.id.tv_category_name);
            mIvCategoryImage = (ImageView)getView().findViewById(R.id.iv_category_image);

            // All three buttons share this fragment as listener; onClick tells them apart by id.
            getView().findViewById(R.id.ib_category_game).setOnClickListener(this);
            getView().findViewById(R.id.ib_category_learn).setOnClickListener(this);
            getView().findViewById(R.id.ib_category_quizzes).setOnClickListener(this);

            mTvCategoryName.setText(category.getName());
            Typeface type = Typeface.createFromAsset(getActivity().getAssets(), SharedConstants.FONT_TO_CATEGORY_ACTIVITY);
            mTvCategoryName.setTypeface(type);
            Bitmap bitmap = category.getImage(getActivity());
            mIvCategoryImage.setImageBitmap(bitmap);
        }catch (Exception e) {
            Logger.e(e);
            ((DefaultActivity) getActivity()).standardErrorDialog("Sorry, error occurred when loading data", getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // mCategoryPos is forwarded unchanged, including -1 if the extra was missing.
        intent.putExtra("category_pos", mCategoryPos);
        Logger.i("Category pos = " + mCategoryPos);
        // Only the target activity class differs between the three buttons.
        switch (v.getId()) {
            case R.id.ib_category_game:
                intent.setClass(getActivity(), GamesListActivity.class);
                break;
            case R.id.ib_category_learn:
                intent.setClass(getActivity(), WordPracticeActivity.class);
                break;
            case R.id.ib_category_quizzes:
                intent.setClass(getActivity(), QuizzesActivity.class);
                break;
        }
        startActivity(intent);
    }
}
