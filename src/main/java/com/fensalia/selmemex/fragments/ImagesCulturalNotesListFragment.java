/*
 * Lists the image cultural notes in a ListView and opens the detail activity for a tapped row. The
 * adapter is built from the host activity. A tapped row's position is sent as the
 * "images_notes_pos" extra, the key ImagesCulturalNotesFragment reads from its host intent, so the
 * row position serves directly as the data index.
 */
package com.fensalia.selmemex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.activities.ImagesCulturalNotesActivity;
import com.fensalia.selmemex.adapters.ImageCulturalNotesListAdapter;

public class ImagesCulturalNotesListFragment extends DefaultFragment implements AdapterView.OnItemClickListener{

    private ListView mLvImagesCulturalNotes;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_images_cultural_notes_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLvImagesCulturalNotes = (ListView) getView().findViewById(R.id.lv_images_cultural_notes);
        try {
            // A NullPointerException while building the adapter shows an error dialog. It returns
            // before the item listener is set, so the list stays empty and unresponsive.
            mLvImagesCulturalNotes.setAdapter(new ImageCulturalNotesListAdapter(((DefaultActivity) getActivity())));
        } catch (NullPointerException e) {
            ((DefaultActivity) getActivity()).standardErrorDialog("Sorry, error occurred when loading data", getActivity());
            return;
        }
        mLvImagesCulturalNotes.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ImagesCulturalNotesActivity.class);
        intent.putExtra("images_notes_pos", position);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view reference once the fragment is destroyed.
        mLvImagesCulturalNotes = null;

    }
}
