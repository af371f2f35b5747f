package com.fensalia.selmemex.adapters;

import android.widget.ArrayAdapter;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.data.ImageCulturalNotes;

import org.w3c.dom.NodeList;

/**
 * One row per image cultural note, showing its name, in the order of the notes data, so a row
 * position is the note's index in that data.
 */
public class ImageCulturalNotesListAdapter extends ArrayAdapter<String> {

    public ImageCulturalNotesListAdapter(DefaultActivity activity) {
        super(activity, R.layout.item_cultural_notes);
        // Null data (a failed load) throws NullPointerException here, which the list fragment
        // turns into its error dialog.
        NodeList nodes = activity.getImageCulturalNotesFilesData().getImage();
        for (int i = 0; i < nodes.getLength(); i++) {
            add(ImageCulturalNotes.parse(nodes.item(i), false).getName());
        }
    }
}
