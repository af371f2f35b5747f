/*
 * Shows the quiz menu for one category and starts the listening, reading or speaking quiz the user
 * taps. The layout depends on the screen's aspect ratio. All three choices go through one click
 * handler, which passes the category index from the launching intent's "category_pos" extra,
 * unchanged, to the quiz activity it starts.
 */
package com.fensalia.selmemex.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.activities.QuizzesReadingActivity;
import com.fensalia.selmemex.activities.QuizzesSpeakingActivity;
import com.fensalia.selmemex.andengine.QuizzesListeningActivity;
import com.fensalia.selmemex.data.Category;
import com.fensalia.selmemex.utils.DeviceChecker;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.SharedConstants;

public class QuizzesFragment extends DefaultFragment implements View.OnClickListener {

    private TextView mTvQuizzesName, mTvListening, mTvSpeaking, mTvReading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 4:3 screens get their own layout, so both layouts need the view ids looked up in
        // onViewCreated.
        if (DeviceChecker.is4to3AspectRatio(getActivity())) {
            return inflater.inflate(R.layout.fragment_quizzes43, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_quizzes, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvQuizzesName = (TextView) getView().findViewById(R.id.tv_quizzes_name);
        // The category-screen font is loaded from assets and applied only to the title view.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), SharedConstants.FONT_TO_CATEGORY_ACTIVITY);
        mTvQuizzesName.setTypeface(font);
        mTvListening = (TextView) getView().findViewById(R.id.tv_quizzes_listening);
        mTvSpeaking = (TextView) getView().findViewById(R.id.tv_quizzes_speaking);
        mTvReading = (TextView) getView().findViewById(R.id.tv_quizzes_reading);
        mTvListening.setOnClickListener(this);
        mTvSpeaking.setOnClickListener(this);
        mTvReading.setOnClickListener(this);
        // Any failure reading or parsing the category is caught and only logged, so the menu stays
        // usable.
        try {
            int categoryNumber = getActivity().getIntent().getIntExtra("category_pos", -1);
            Category.parse(
                    ((DefaultActivity) getActivity()).getTalkFilesData().getCategories().item(categoryNumber));

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void onClick(View v) {
        Logger.i();
        // -1 is the default when the launching intent has no "category_pos". Taps then do nothing,
        // since no quiz can be opened without a category.
        int categoryNumber = getActivity().getIntent().getIntExtra("category_pos", -1);
        if (categoryNumber == -1) {
            return;
        }
        Intent intent = new Intent();
        // Every quiz activity receives the index under the same key this fragment read it from.
        intent.putExtra("category_pos", categoryNumber);
        switch (v.getId()) {
            case R.id.tv_quizzes_listening:
                intent.setClass(getActivity(), QuizzesListeningActivity.class);
                break;
            case R.id.tv_quizzes_reading:
                intent.setClass(getActivity(), QuizzesReadingActivity.class);
                break;
            case R.id.tv_quizzes_speaking:
                intent.setClass(getActivity(), QuizzesSpeakingActivity.class);
                break;
        }
        startActivity(intent);
    }
}
