/*
 * Shows three cultural-note entries (audio, video and images), each made of a text label and an
 * image button, and opens the matching list activity when either view of an entry is tapped. The
 * layout is inflated in onCreateView; onViewCreated then looks up the six views, gives the three
 * labels a shared bold font and registers the fragment as their click listener. onClick routes
 * each tap by view id.
 */
package com.fensalia.selmemex.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.AudioCulturalNotesListActivity;
import com.fensalia.selmemex.activities.ImagesCulturalNotesListActivity;
import com.fensalia.selmemex.activities.VideoCulturalNotesListActivity;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.SharedConstants;

public class CulturalNotesFragment extends DefaultFragment implements View.OnClickListener {


    private TextView mTvAudio;
    private TextView mTvVideo;
    private TextView mTvImages;
    private ImageButton mIbtnAudio;
    private ImageButton mIbtnVideo;
    private ImageButton mIbtnImages;


    public CulturalNotesFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the fragment manager, which
        // places the returned view in the container itself.
        return inflater.inflate(R.layout.fragment_cultural_notes, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view produced by onCreateView, so these lookups read the same tree
        // as the view parameter.
        mTvAudio = (TextView) getView().findViewById(R.id.tv_language_audio);
        mTvVideo = (TextView) getView().findViewById(R.id.tv_language_video);
        mTvImages = (TextView) getView().findViewById(R.id.tv_language_images);
        mIbtnAudio = (ImageButton) getView().findViewById(R.id.ibtn_language_audio);
        mIbtnVideo = (ImageButton) getView().findViewById(R.id.ibtn_language_video);
        mIbtnImages = (ImageButton) getView().findViewById(R.id.ibtn_language_images);

        // One Typeface is loaded from the assets each time the view is created and shared by all
        // three labels.
        Typeface typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), SharedConstants.FONT_TO_CATEGORY_ACTIVITY);
        mTvAudio.setTypeface(typefaceBold);
        mTvVideo.setTypeface(typefaceBold);
        mTvImages.setTypeface(typefaceBold);

        // The fragment is the single listener for all six views, so onClick must tell them apart
        // by id.
        mTvAudio.setOnClickListener(this);
        mTvVideo.setOnClickListener(this);
        mTvImages.setOnClickListener(this);
        mIbtnAudio.setOnClickListener(this);
        mIbtnVideo.setOnClickListener(this);
        mIbtnImages.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Logger.i();

        // Each label and its button share a case, so either opens the same activity; any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.tv_language_audio:
            case R.id.ibtn_language_audio:
                Intent intentAudio = new Intent(getActivity(), AudioCulturalNotesListActivity.class);
                startActivity(intentAudio);
                break;
            case R.id.tv_language_video:
            case R.id.ibtn_language_video:
                Intent intentVideo = new Intent(getActivity(), VideoCulturalNotesListActivity.class);
                startActivity(intentVideo);
                break;
            case R.id.tv_language_images:
            case R.id.ibtn_language_images:
                Intent intentImages = new Intent(getActivity(), ImagesCulturalNotesListActivity.class);
                startActivity(intentImages);
                break;
        }
    }
}
