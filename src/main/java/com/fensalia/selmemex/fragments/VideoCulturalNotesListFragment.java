/*
 * Lists cultural-notes entries through a VideoCulturalNotesListAdapter built from the host
 * activity, and opens VideoCulturalNotesActivity for the tapped row. The row index travels as the
 * VIDEO_NOTES_POSITION extra. The shared resume position in HoChunkApp is reset to 0 first, so the
 * chosen entry starts from the beginning.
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
import com.fensalia.selmemex.HoChunkApp;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.activities.VideoCulturalNotesActivity;
import com.fensalia.selmemex.adapters.VideoCulturalNotesListAdapter;

public class VideoCulturalNotesListFragment extends DefaultFragment implements AdapterView.OnItemClickListener{
	
	private ListView mLvVideoCulturalNotes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_video_cultural_notes_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLvVideoCulturalNotes = (ListView) getView().findViewById(R.id.lv_video_cultural_notes);
		try {
			// A NullPointerException while building the adapter shows an error dialog and returns
			// before the click listener is attached, so rows stay inert.
			mLvVideoCulturalNotes.setAdapter(new VideoCulturalNotesListAdapter((DefaultActivity) getActivity()));
		} catch (NullPointerException e) {
			((DefaultActivity)getActivity()).standardErrorDialog("Sorry, error occurred when loading data", getActivity());
			return;
		}
		mLvVideoCulturalNotes.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), VideoCulturalNotesActivity.class);
		// The adapter position is what VideoCulturalNotesFragment uses to pick its entry.
		intent.putExtra(VideoCulturalNotesFragment.VIDEO_NOTES_POSITION, position);
		// Without this reset, a video left at, say, 42000 ms would make the next chosen entry
		// start at 42000 ms.
		HoChunkApp.sVideoCulturalNotesPlayingPosition = 0;
		startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mLvVideoCulturalNotes = null;
	}
}
