/*
 * Fills a grid with one cell per category node of the talk files data, each showing the category's
 * name in the category font and its picture. getView parses the category from its node on every
 * bind and sets the name. It then either takes the picture from the bitmap map or clears the image
 * and starts a CategoryImageLoader, handing it that same map. Started loaders are kept so that
 * free can cancel them, and free also empties the map, so a later bind loads each picture again.
 */
package com.fensalia.selmemex.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.data.Category;
import com.fensalia.selmemex.data.CategoryImageLoader;
import com.fensalia.selmemex.utils.SharedConstants;

import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Category grid: a picture and a name per category. Pictures load in the background into a
 * cache keyed by image name.
 */
public class CategoryListAdapter extends BaseAdapter {

    private DefaultActivity mActivity;
    private NodeList mCategories;
    private Typeface mFont;
    /**
     * Shared with every loader this adapter starts and keyed by image name, so categories that use
     * the same image share one entry.
     */
    private Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
    /**
     * Holds every loader getView has started since the last free; the list only grows between
     * calls to free.
     */
    private ArrayList<CategoryImageLoader> mLoaders = new ArrayList<CategoryImageLoader>();

    public CategoryListAdapter(DefaultActivity activity) {
        mActivity = activity;
        // Throws NullPointerException when the data failed to load; the fragment reports it.
        mCategories = activity.getTalkFilesData().getCategories();
        // Created once per adapter and reused for every cell.
        mFont = Typeface.createFromAsset(activity.getAssets(), SharedConstants.FONT_TO_CATEGORY_ACTIVITY);
    }

    @Override
    public int getCount() {
        // One cell per node, so a position is the node's index, which getItem and the image tag
        // both rely on.
        return mCategories.getLength();
    }

    @Override
    public Category getItem(int position) {
        // Parses a new Category on every call, passing the position as its index; nothing is
        // cached, so each bind pays for this.
        return Category.parse(mCategories.item(position), position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_category, parent, false);
        }
        Category category = getItem(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_item_category_name);
        tvName.setTypeface(mFont);
        tvName.setText(category.getName());

        ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_item_category_image);
        // The loader sets its bitmap only while this tag still equals the category position.
        ivImage.setTag(Integer.valueOf(position));
        if (mBitmaps.containsKey(category.getImage())) {
            ivImage.setImageBitmap(mBitmaps.get(category.getImage()));
        } else {
            // Cleared first so a recycled view does not keep showing the picture of the category
            // it showed before.
            ivImage.setImageBitmap(null);
            CategoryImageLoader.CategoryImageHolder holder = new CategoryImageLoader.CategoryImageHolder();
            holder.setCat(category);
            holder.setView(ivImage);
            CategoryImageLoader loader = new CategoryImageLoader(mActivity, mBitmaps);
            mLoaders.add(loader);
            loader.execute(holder);
        }
        return convertView;
    }

    /**
     * Stops the loaders still running and drops the cached bitmaps.
     */
    public void free() {
        for (CategoryImageLoader loader : mLoaders) {
            // Called with false; the loaders are only asked to stop, so free returns without
            // waiting for them.
            loader.cancel(false);
        }
        mLoaders.clear();
        // After this no image name is a key, so any cell bound again starts a new load.
        mBitmaps.clear();
    }
}
