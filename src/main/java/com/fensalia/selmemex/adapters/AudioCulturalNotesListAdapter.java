package com.fensalia.selmemex.adapters;

import android.widget.ArrayAdapter;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.data.AudioCulturalNotes;

import org.w3c.dom.NodeList;

/**
 * One row per audio cultural note, showing its name, in the order of the notes data, so a row
 * position is the note's index in that data.
 */
public class AudioCulturalNotesListAdapter extends ArrayAdapter<String> {

    public AudioCulturalNotesListAdapter(DefaultActivity activity) {
        super(activity, R.layout.item_cultural_notes);
        // Null data (a failed load) throws NullPointerException here, which the list fragment
        // turns into its error dialog.
        NodeList nodes = activity.getAudioCulturalNotesFilesData().getAudio();
        for (int i = 0; i < nodes.getLength(); i++) {
            add(AudioCulturalNotes.parse(nodes.item(i), false).getName());
        }
    }
}
