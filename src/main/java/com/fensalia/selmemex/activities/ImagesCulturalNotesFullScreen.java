/*
 * Full-screen viewer for one cultural-note picture, chosen by the "images_notes_pos" extra. It
 * builds a gesture-enabled image view in code, fills it from the shared image notes data and adds
 * it to the layout container so that it fills the container in both directions.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.data.ImageCulturalNotes;
import com.fensalia.selmemex.gesture.GestureImageView;

public class ImagesCulturalNotesFullScreen extends DefaultActivity {

    private int mPosition;

    private ImageCulturalNotes mImageCulturalNotes;

    protected GestureImageView view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_cultural_notes_fullscreen);

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view = new GestureImageView(this);

        // Defaults to -1 when the extra is absent.
        mPosition = getIntent().getIntExtra("images_notes_pos", -1);

        // get data description
        try {
            // Any exception from fetching the item at mPosition, parsing it or decoding its
            // picture shows an error dialog. The view is still added below.
            mImageCulturalNotes = ImageCulturalNotes.parse(getImageCulturalNotesFilesData().getImage().item(mPosition));
            view.setImageBitmap(mImageCulturalNotes.getPicture(this));
        } catch (Exception e) {
            standardErrorDialog("Sorry, error occurred when getting data", this);
        }
        view.setLayoutParams(parms);

        ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
        layout.addView(view);

        super.initBackButton();
    }



}
