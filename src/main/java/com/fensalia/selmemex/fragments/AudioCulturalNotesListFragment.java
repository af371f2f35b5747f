/*
 * Lists the audio cultural notes from the hosting activity's data; tapping a row opens
 * AudioCulturalNotesActivity with the row position as "audio_notes_pos", the extra
 * AudioCulturalNotesFragment reads to pick its note.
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
import com.fensalia.selmemex.activities.AudioCulturalNotesActivity;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.adapters.AudioCulturalNotesListAdapter;

public class AudioCulturalNotesListFragment extends DefaultFragment implements AdapterView.OnItemClickListener {
    private ListView mLvAudioCulturalNotes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_cultural_notes_list
                , container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLvAudioCulturalNotes = (ListView)getView().findViewById(R.id.lv_audio_cultural_notes);
        // If the adapter cannot be built from the activity's data, an error dialog is shown and no
        // click listener is attached.
        try {
            mLvAudioCulturalNotes.setAdapter(new AudioCulturalNotesListAdapter((DefaultActivity) getActivity()));
        }catch (NullPointerException e) {
            ((DefaultActivity)getActivity()).standardErrorDialog("Sorry, error occurred when loading data", getActivity());
            return;
        }
        mLvAudioCulturalNotes.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), AudioCulturalNotesActivity.class);
        // The row position is passed on unchanged as the note index.
        intent.putExtra("audio_notes_pos", position);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the list reference when the fragment is destroyed.
        mLvAudioCulturalNotes = null;
    }
}
