package com.fensalia.selmemex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.data.TalkFilesData;
import com.fensalia.selmemex.data.Word;

import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * All words sorted by English name, filtered by a search text. The sections are the first
 * letters of the names, for the side index.
 */
public class AllWordsListAdapter extends BaseAdapter implements SectionIndexer {

    private static final int ACTIVE_COLOR = 0xFFFFE082;

    private DefaultActivity mActivity;
    private ArrayList<Word> mWords;
    private String[] mAlphabet;
    private int mActivePos = -1;

    public AllWordsListAdapter(DefaultActivity activity) {
        mActivity = activity;
        loadWords("");
    }

    /**
     * Shows only the words whose English name contains the text; an empty text shows all.
     */
    public void setFilter(String filter) {
        loadWords(filter);
        notifyDataSetChanged();
    }

    private void loadWords(String query) {
        TalkFilesData data = mActivity.getTalkFilesData();
        // The data keeps the last word list, so it is cleared before every query.
        data.clearWords();
        NodeList nodes = data.getWords(query);
        mWords = new ArrayList<Word>();
        for (int i = 0; i < nodes.getLength(); i++) {
            mWords.add(Word.parse(nodes.item(i)));
        }
        Collections.sort(mWords, new Comparator<Word>() {
            @Override
            public int compare(Word w1, Word w2) {
                return w1.getName().compareToIgnoreCase(w2.getName());
            }
        });
        ArrayList<String> letters = new ArrayList<String>();
        for (Word word : mWords) {
            String letter = firstLetter(word);
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        mAlphabet = letters.toArray(new String[letters.size()]);
        // Positions change with the list, so no row stays active.
        mActivePos = -1;
    }

    private static String firstLetter(Word word) {
        return word.getName().substring(0, 1).toUpperCase();
    }

    public String[] getAlphabet() {
        return mAlphabet;
    }

    public void setActivePos(int pos) {
        mActivePos = pos;
    }

    public Word getActiveItem() {
        return getItem(mActivePos);
    }

    @Override
    public int getCount() {
        return mWords.size();
    }

    @Override
    public Word getItem(int position) {
        return mWords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_word, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_word_name)).setText(getItem(position).getName());
        convertView.setBackgroundColor(position == mActivePos ? ACTIVE_COLOR : 0);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return mAlphabet;
    }

    /**
     * The first word of the section, or of the next one present; past the end, the last word.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < mWords.size(); i++) {
            if (getSectionForPosition(i) >= section) {
                return i;
            }
        }
        return Math.max(mWords.size() - 1, 0);
    }

    @Override
    public int getSectionForPosition(int position) {
        String letter = firstLetter(getItem(position));
        for (int i = 0; i < mAlphabet.length; i++) {
            if (mAlphabet[i].equals(letter)) {
                return i;
            }
        }
        return 0;
    }
}
