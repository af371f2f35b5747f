/*
 * Backs a pager of speaking-quiz pages, one per word in the list the activity hands in, in that
 * list's order. Each page is inflated when the pager asks for it. It shows the translation in the
 * language font and the word's picture, with DeviceChecker choosing between the tablet and phone
 * picture. The page is then added to the container, and destroyItem removes it again. The page
 * view itself is the key object, which isViewFromObject compares by identity.
 */
package com.fensalia.selmemex.adapters;

import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.QuizzesSpeakingActivity;
import com.fensalia.selmemex.data.Word;
import com.fensalia.selmemex.utils.DeviceChecker;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.SharedConstants;

import java.util.ArrayList;

/**
 * One page per word: its picture and its translation.
 */
public class QuizzesSpeakingAdapter extends PagerAdapter {

    private QuizzesSpeakingActivity mActivity;
    private ArrayList<Word> mWords;
    private Typeface mFont;

    public QuizzesSpeakingAdapter(QuizzesSpeakingActivity activity, ArrayList<Word> words) {
        mActivity = activity;
        // Kept by reference, so after changing the list the caller must call notifyDataSetChanged
        // for the pager to follow.
        mWords = words;
        mFont = Typeface.createFromAsset(activity.getAssets(), SharedConstants.FONT_PAWHUSKA);
    }

    @Override
    public int getCount() {
        return mWords.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching so it can be filled first and then added once below.
        View page = LayoutInflater.from(mActivity).inflate(R.layout.item_quizzes_speaking, container, false);
        Word word = mWords.get(position);
        TextView tvTranslation = (TextView) page.findViewById(R.id.tv_quizzes_speaking_translation);
        tvTranslation.setTypeface(mFont);
        tvTranslation.setText(word.getTranslation());
        ImageView ivPicture = (ImageView) page.findViewById(R.id.iv_quizzes_speaking_picture);
        // A picture that fails to load leaves the page with its translation only.
        try {
            // Tablets get the full picture; other devices get the phone version of the same
            // picture name.
            if (DeviceChecker.isTablet(mActivity)) {
                ivPicture.setImageBitmap(word.getPicture(mActivity));
            } else {
                ivPicture.setImageBitmap(word.getPictureForPhone(mActivity));
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        // The pager shows only pages that are in the container; destroyItem undoes this.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
