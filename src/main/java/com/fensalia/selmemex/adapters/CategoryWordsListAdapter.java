/*
 * Lists the word children of one category, parsed once in the constructor from the category node
 * at the given position. Each row shows the translation in the language font above the English
 * name. Two pieces of row state sit outside the data: the active position, painted with
 * ACTIVE_COLOR, and whether English names are hidden. setEnHidden refreshes the list itself, but
 * setActivePos does not, so the caller must redraw for the highlight to move.
 */
package com.fensalia.selmemex.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.data.Word;
import com.fensalia.selmemex.utils.SharedConstants;

import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * The words of one category in the data's order, each row the translation over the English
 * name; the English names can be hidden.
 */
public class CategoryWordsListAdapter extends BaseAdapter {

    private static final int ACTIVE_COLOR = 0xFFFFE082;

    private DefaultActivity mActivity;
    private ArrayList<Word> mWords = new ArrayList<Word>();
    private Typeface mFont;
    /**
     * -1 means no row is active; getActiveItem then throws from the list, so call it only after a
     * row was set active.
     */
    private int mActivePos = -1;
    private boolean mEnHidden;

    public CategoryWordsListAdapter(DefaultActivity activity, int categoryPos) {
        mActivity = activity;
        // Each child is parsed as a Word, so the category's children must all be elements with the
        // four word attributes; a text node has no attributes and makes parse throw.
        NodeList nodes = activity.getTalkFilesData().getCategory(categoryPos).getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            mWords.add(Word.parse(nodes.item(i)));
        }
        // Created once and reused for every row.
        mFont = Typeface.createFromAsset(activity.getAssets(), SharedConstants.FONT_PAWHUSKA);
    }

    public void setActivePos(int pos) {
        mActivePos = pos;
    }

    public Word getActiveItem() {
        return getItem(mActivePos);
    }

    public void setEnHidden(boolean hidden) {
        mEnHidden = hidden;
        // Rebinds the visible rows so the change shows at once.
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_category_word, parent, false);
        }
        Word word = getItem(position);
        TextView tvTranslation = (TextView) convertView.findViewById(R.id.tv_item_category_word_translation);
        tvTranslation.setTypeface(mFont);
        tvTranslation.setText(word.getTranslation());
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_item_category_word_name);
        tvName.setText(word.getName());
        // GONE rather than INVISIBLE, so a hidden name takes no room in the row.
        tvName.setVisibility(mEnHidden ? View.GONE : View.VISIBLE);
        // Set on every bind because a recycled view may still carry the highlight of another row;
        // 0 is transparent.
        convertView.setBackgroundColor(position == mActivePos ? ACTIVE_COLOR : 0);
        return convertView;
    }
}
