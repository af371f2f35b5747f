/*
 * Shows three difficulty choices for one category and starts the game screen with the chosen
 * level. onCreateView picks a layout by screen aspect ratio. onViewCreated reads the category
 * position from the host activity's intent, resolves the category only to log its name, sets this
 * fragment as click listener on the three level views and applies an asset font to the title.
 * onClick passes that same position and the level to GameActivity, so the position is only valid
 * once onViewCreated has run.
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
import com.fensalia.selmemex.activities.GameActivity;
import com.fensalia.selmemex.data.Category;
import com.fensalia.selmemex.utils.DeviceChecker;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.SharedConstants;

public class GamesListFragment extends DefaultFragment implements View.OnClickListener{

    /**
     * Index of the category in the host activity's category list, read from the "category_pos"
     * extra; it is -1 when the extra is absent. It is passed unchanged to the game screen.
     */
    private int mCategoryPos;

    private TextView mTvGameLevelEasy;
    private TextView mTvGameLevelMedium;
    private TextView mTvGameLevelHard;

    private TextView mTvGameTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The 4:3 layout is used only when DeviceChecker reports that ratio; every other screen
        // gets the default layout.
        if(DeviceChecker.is4to3AspectRatio(getActivity()))
            return inflater.inflate(R.layout.fragment_games_list43, container, false);
        else return inflater.inflate(R.layout.fragment_games_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One catch covers all setup: if resolving the category or any lookup throws, the error is
        // logged and the later listeners and the font are never applied.
        try {
            mCategoryPos = getActivity().getIntent().getIntExtra("category_pos", -1);
            // The parsed category is used only for the log line below and is not kept.
            Category category = Category.parse(((DefaultActivity) getActivity()).getTalkFilesData().getCategories().item(mCategoryPos));
            Logger.i("Category pos = " + mCategoryPos + " name = " +category.getName());

            mTvGameLevelEasy = (TextView) getView().findViewById(R.id.tv_game_level_easy);
            mTvGameLevelMedium = (TextView) getView().findViewById(R.id.tv_game_level_medium);
            mTvGameLevelHard = (TextView) getView().findViewById(R.id.tv_game_level_hard);
            mTvGameLevelEasy.setOnClickListener(this);
            mTvGameLevelMedium.setOnClickListener(this);
            mTvGameLevelHard.setOnClickListener(this);
            mTvGameTitle = (TextView) getView().findViewById(R.id.tv_games_name);
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), SharedConstants.FONT_TO_CATEGORY_ACTIVITY);
            mTvGameTitle.setTypeface(font);

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), GameActivity.class);
        // The position is added before the switch, so it travels with every level.
        intent.putExtra("category_pos", mCategoryPos);
        Logger.i("Category pos = " + mCategoryPos);
        // Only the three level views register this listener, so one case always matches; the level
        // is sent as the string from the LEVEL constant's toString.
        switch (v.getId()){
            case R.id.tv_game_level_easy:
                intent.putExtra("level", GameActivity.LEVEL.EASY.toString());
                break;
            case R.id.tv_game_level_medium:
                intent.putExtra("level", GameActivity.LEVEL.MEDIUM.toString());
                break;
            case R.id.tv_game_level_hard:
                intent.putExtra("level", GameActivity.LEVEL.HARD.toString());
                break;
        }
        startActivity(intent);
    }

}
