package com.fensalia.selmemex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.data.ImageCulturalNotes;

import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * One row per image cultural note, showing its name, in the order of the notes data, so a row
 * position is the note's index in that data.
 */
public class ImageCulturalNotesListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<ImageCulturalNotes> mNotes = new ArrayList<ImageCulturalNotes>();

    public ImageCulturalNotesListAdapter(DefaultActivity activity) {
        mInflater = LayoutInflater.from(activity);
        // Null data (a failed load) throws NullPointerException here, which the list fragment
        // turns into its error dialog.
        NodeList nodes = activity.getImageCulturalNotesFilesData().getImage();
        for (int i = 0; i < nodes.getLength(); i++) {
            mNotes.add(ImageCulturalNotes.parse(nodes.item(i), false));
        }
    }

    @Override
    public int getCount() {
        return mNotes.size();
    }

    @Override
    public ImageCulturalNotes getItem(int position) {
        return mNotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cultural_notes, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
