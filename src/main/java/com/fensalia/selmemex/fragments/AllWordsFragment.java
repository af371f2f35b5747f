/*
 * Shows a searchable word list with a letter index beside it; tapping a word shows its translation
 * in a custom font and plays its recorded sound. The adapter is built from the hosting
 * DefaultActivity's data and holds the filter, the active position and the alphabet. onViewCreated
 * must build the adapter and read the alphabet before updateList draws the index. Typing in the
 * search box filters the adapter and turns off the index, and clearing the box turns it back on. A
 * touch on the index maps the index height onto the alphabet and scrolls the list to that letter's
 * section.
 */
package com.fensalia.selmemex.fragments;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.adapters.AllWordsListAdapter;
import com.fensalia.selmemex.data.Word;
import com.fensalia.selmemex.utils.DeviceChecker;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.SharedConstants;

public class AllWordsFragment extends MediaSupportFragment implements AdapterView.OnItemClickListener {
    private TextView mTranslation;
    private EditText mEtSearchBox;
    private AllWordsListAdapter mAdapter;
    private ListView mLvWords;
    private ImageView mIvTranslation;
    private ImageView ivClearIconSearchFragment;
    private ImageView ivSearchIconSearchFragment;

    /**
     * Last touch coordinates on the side index, written by its touch listener; displayListItem
     * turns the vertical one into a letter section.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    /**
     * Length of the whole alphabet, not the number of letters shown; displayListItem divides the
     * index height by it.
     */
    private int indexListSize;
    private String[] alphabet;
    private ScrollView scrollView;
    /**
     * False while the search box holds text, so touches on the index are ignored during filtering.
     */
    private boolean sideIndexTouchable;
    private LinearLayout sideIndex;
    private int sideIndexHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_words, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.i("pos " + position);
        // Stores the tapped row as the active item; updateWord then reads it back through
        // getActiveItem.
        mAdapter.setActivePos(position);
        updateWord();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the text still in the search box, so the list comes back filtered the same
        // way.
        mAdapter.setFilter(mEtSearchBox.getText().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initMediaPlayer is inherited; it runs before anything here can reach mPlayer through
        // playSound.
        initMediaPlayer();

        mIvTranslation = (ImageView) getView().findViewById(R.id.iv_all_words_translation);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), SharedConstants.FONT_PAWHUSKA);
        mTranslation = (TextView) getView().findViewById(R.id.tv_all_words_translation);
        mTranslation.setTypeface(tf);
        mLvWords = (ListView) getView().findViewById(R.id.lv_all_words);
        sideIndex = (LinearLayout) getView().findViewById(R.id.index_layout);
        scrollView = (ScrollView) getView().findViewById(R.id.idxScrollView);
        sideIndexTouchable = true;

        mEtSearchBox = (EditText) getView().findViewById(R.id.et_all_words_search_box);
        ivClearIconSearchFragment = (ImageView) getView().findViewById(R.id.iv_clear_icon_search_fragment);
        ivSearchIconSearchFragment = (ImageView) getView().findViewById(R.id.iv_search_icon_search_fragment);

        // The box starts empty, so the clear icon is hidden and the search icon shown;
        // onTextChanged swaps them.
        ivClearIconSearchFragment.setVisibility(View.INVISIBLE);
        ivClearIconSearchFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which removes the filter
                // and restores the icons and index touch.
                mEtSearchBox.setText("");
            }
        });
        ivSearchIconSearchFragment.setVisibility(View.VISIBLE);

        mEtSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every change with the full current text.
                mAdapter.setFilter(s.toString());

                if (s.length() > 0) {
                    ivClearIconSearchFragment.setVisibility(View.VISIBLE);
                    ivSearchIconSearchFragment.setVisibility(View.INVISIBLE);
                    sideIndexTouchable = false;
                } else {
                    ivClearIconSearchFragment.setVisibility(View.INVISIBLE);
                    ivSearchIconSearchFragment.setVisibility(View.VISIBLE);
                    sideIndexTouchable = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // If the adapter cannot be built from the activity's data, an error dialog is shown and
        // setup stops here, leaving the list empty and alphabet unset.
        try {
            mAdapter = new AllWordsListAdapter((DefaultActivity) getActivity());
            mLvWords.setAdapter(mAdapter);
        } catch (NullPointerException e) {
            ((DefaultActivity) getActivity()).standardErrorDialog("Sorry, error occurred when loading data", getActivity());
            return;
        }
        // Section letters from the adapter; updateList and displayListItem both index into this
        // array.
        alphabet = mAdapter.getAlphabet();
        mLvWords.setOnItemClickListener(this);
        mLvWords.setCacheColorHint(Color.TRANSPARENT);


        // updateList reads alphabet, so it has to stay after the adapter is built.
        updateList();
    }

    /**
     * Start playing word's voice
     */
    public void playSound() throws Exception {
        // A running playback is reset first so the new word's sound can be loaded.
        Logger.v("start playing voice");
        if (mPlayer.isPlaying()) {
            mPlayer.reset();
        }
        Word tmpWord = mAdapter.getActiveItem();
        AssetFileDescriptor afd = tmpWord.getSound(getActivity());
        // The descriptor is closed in finally whether setDataSource succeeds or throws; prepare is
        // synchronous, so start follows at once, and any exception goes to the caller.
        try {
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            afd.close();
        }
        mPlayer.prepare();
        mPlayer.start();
    }

    /**
     * Update layout with new word
     */
    private void updateWord() {
        Word tmpWord = mAdapter.getActiveItem();
        try {
            // Rebuilds the list rows so they reflect the new active position.
            mAdapter.notifyDataSetInvalidated();
            mTranslation.setText(tmpWord.getTranslation());
            // Errors from loading or playing the sound are only logged; the translation has
            // already been set by then.
            playSound();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * True when the smaller screen side in dp (pixels divided by density) exceeds the 10-inch HD
     * width threshold and the raw pixel height exceeds the height threshold; e.g. 1200×1920 px at
     * density 1.5 gives 800×1280 dp, smallest 800.
     */
    public boolean check10inchWithHD() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        float widthDp = width / metrics.density;
        float heightDp = height / metrics.density;
        float smallestDp = Math.min(widthDp, heightDp);

        if (smallestDp > DeviceChecker.tablet10inchHDSmallestWidth && height > DeviceChecker.tablet10inchHDSmallestHeight) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as check10inchWithHD with the 7-inch HD thresholds.
     */
    public boolean check7inchWithHD() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        float widthDp = width / metrics.density;
        float heightDp = height / metrics.density;
        float smallestDp = Math.min(widthDp, heightDp);

        if (smallestDp > DeviceChecker.tablet7inchHDSmallestWidth && height > DeviceChecker.tablet7inchHDSmallestHeight) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the smallest side in dp is compared; height is not checked.
     */
    public boolean check10inchTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        float widthDp = width / metrics.density;
        float heightDp = height / metrics.density;
        float smallestDp = Math.min(widthDp, heightDp);

        if (smallestDp > DeviceChecker.tablet10inchSmallestWidth) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as check10inchTablet with the 7-inch threshold.
     */
    public boolean check7inchTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        float widthDp = width / metrics.density;
        float heightDp = height / metrics.density;
        float smallestDp = Math.min(widthDp, heightDp);

        if (smallestDp > DeviceChecker.tablet7inchSmallestWidth) {
            return true;
        } else {
            return false;
        }
    }

    public void updateList() {
        LinearLayout indexLayout = (LinearLayout) getView().findViewById(R.id.index_layout);
        ScrollView scrollView = (ScrollView) getView().findViewById(R.id.idxScrollView);
        // Old letters are removed so repeated calls don't stack views.
        indexLayout.removeAllViews();

        indexListSize = alphabet.length;
        // With no letters the index stays empty and no touch listener is attached.
        if (indexListSize < 1) {
            return;
        }

        // Halve the number of shown letters until they fit into the index height
        int shownSize = indexListSize;
        while (true) {
            // Each letter gets 20 px, and getHeight()/20 is integer division; for 26 letters in a
            // 300 px index the limit is 15, so 26 halves to 13 and the loop stops.
            if (shownSize > (int) Math.floor(indexLayout.getHeight() / 20)) {
                shownSize = shownSize / 2;
            } else {
                break;
            }
        }
        double delta;
        // An unmeasured layout has height 0, so the loop halves shownSize down to 0 and delta
        // falls back to 1, which adds every letter.
        if (shownSize > 0) {
            // Integer division happens before widening to double: 26/13 gives 2, so i runs 1, 3,
            // …, 25 and letters at index 0, 2, …, 24 are shown.
            delta = alphabet.length / shownSize;
        } else {
            delta = 1;
        }

        for (double i = 1; i <= alphabet.length; i = i + delta) {
            String currentLetter = alphabet[(int) (i - 1)];

            TextView tv = new TextView(getActivity());
            tv.setText(currentLetter);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(15);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            // Equal weights spread the shown letters evenly over the index height.
            tv.setLayoutParams(params);
            indexLayout.addView(tv);

        }
        sideIndexHeight = indexLayout.getHeight();

        // React to user touches of the index
        indexLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (sideIndexTouchable) {
                    sideIndexX = event.getX();
                    sideIndexY = event.getY();
                    displayListItem();
                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });

    }

    public void displayListItem() {
        LinearLayout indexLayout = (LinearLayout) getView().findViewById(R.id.index_layout);
        // Read again on each touch, because the height stored in updateList may have been taken
        // before layout.
        sideIndexHeight = indexLayout.getHeight();

        // Maps the height over the whole alphabet, not only the shown letters; 520 px over 26
        // letters gives 20 px each, so a touch at y = 45 hits section 2.
        double pointsPerIndexLetter = (double) sideIndexHeight / (double) indexListSize;

        int touchedIndexPosition = (int) (sideIndexY / pointsPerIndexLetter);

        // Touches below the last section do not scroll the list.
        if (touchedIndexPosition < alphabet.length) {

            // Converts the alphabet section into the first matching row of the adapter.
            int posi = mAdapter.getPositionForSection(touchedIndexPosition);
            mLvWords.setSelection(posi);
        }
    }
}
