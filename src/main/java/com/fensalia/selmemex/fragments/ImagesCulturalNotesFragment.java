/*
 * Shows one image cultural note: its picture scaled to a fixed height, its name, and its text as
 * HTML in a WebView; tapping the picture opens the full-screen activity. The note index comes from
 * the "images_notes_pos" extra of the host activity's intent and is kept in mPosition so onClick
 * can forward it. mAnchorView, saved in onCreateView, is the root for every lookup in
 * onViewCreated.
 */
package com.fensalia.selmemex.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.activities.ImagesCulturalNotesFullScreen;
import com.fensalia.selmemex.data.ImageCulturalNotes;

public class ImagesCulturalNotesFragment extends DefaultFragment implements View.OnClickListener{

    private TextView mTvLabelImageCulturalNotes;
    private ImageView mIvImageCulturalNotes;
    private ImageCulturalNotes mImageCulturalNotes;
    /**
     * Index into the host activity's image data; -1 means the extra was absent.
     */
    private int mPosition;
    private View mAnchorView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onViewCreated can find the child views through it.
        mAnchorView = inflater.inflate(R.layout.fragment_images_cultural_notes, container, false);
        return mAnchorView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPosition = getActivity().getIntent().getIntExtra("images_notes_pos", -1);
        // Without a position nothing is parsed or bound: an error dialog is shown, and the picture
        // gets no click listener.
        if(mPosition == -1) {
            ((DefaultActivity) getActivity()).standardErrorDialog("Sorry, error occurred when loading data", getActivity());
            return;
        }
        mImageCulturalNotes = ImageCulturalNotes.parse(((DefaultActivity) getActivity()).getImageCulturalNotesFilesData().getImage().item(mPosition));

        mIvImageCulturalNotes = (ImageView) mAnchorView.findViewById(R.id.iv_images_cultural_notes);
        mTvLabelImageCulturalNotes = (TextView) mAnchorView.findViewById(R.id.tv_label_images_cultural_notes);

        mIvImageCulturalNotes.setOnClickListener(this);

        try {
            // The width keeps the picture's aspect ratio at the fixed height. For example, a
            // 300x200 rect with a 150 px height dimension gives 150 * 300 / 200 = 225. The height
            // is cast to int first, so the result is truncated. A zero-height rect throws
            // ArithmeticException, which lands in the catch below.
            Rect rect = mImageCulturalNotes.getPictureRect(getActivity());
            LinearLayout.LayoutParams ivImagesLayoutParams = new LinearLayout.LayoutParams(
                    ((int) getResources().getDimension(R.dimen.height_iv_images_cultural_notes)) * rect.width() / rect.height()
                    , (int)(getResources().getDimension(R.dimen.height_iv_images_cultural_notes)));
            mIvImageCulturalNotes.setLayoutParams(ivImagesLayoutParams);

            // The same height dimension, rounded to whole pixels.
            int height = getActivity().getResources().getDimensionPixelSize(R.dimen.height_iv_images_cultural_notes);
            mIvImageCulturalNotes.setImageBitmap(mImageCulturalNotes.getPicture(getActivity(), height));

        } catch (Exception e) {
            // A failure while sizing or loading the picture is only printed; the name and text
            // below are still bound.
            e.printStackTrace();
        }

        mTvLabelImageCulturalNotes.setText(mImageCulturalNotes.getName());
        String html = mImageCulturalNotes.getWords();
        // Literal backslash-n and "/n" sequences in the text become the platform line separator
        // before loading.
        html = html.replace("\\n", System.getProperty("line.separator"));
        html = html.replace("/n", System.getProperty("line.separator"));
        WebView webView = (WebView) mAnchorView.findViewById(R.id.wv_words_images_cultural_notes);
        // With a null base URL the string is loaded directly as UTF-8 HTML data.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), ImagesCulturalNotesFullScreen.class);
        // Forwards the same index under the same key this fragment reads from its own intent.
        intent.putExtra("images_notes_pos", mPosition);
        startActivity(intent);
    }
}
