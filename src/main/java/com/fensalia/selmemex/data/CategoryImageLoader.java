/*
 * Loads category bitmaps off the UI thread and hands them to list views. doInBackground decodes
 * each holder's image, and onPostExecute sets the image and stores it in the shared map keyed by
 * image name.
 */
package com.fensalia.selmemex.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.Map;

public class CategoryImageLoader 
extends AsyncTask<CategoryImageLoader.CategoryImageHolder, Integer, CategoryImageLoader.CategoryImageHolder[]> {

	private Map<String, Bitmap> mStorage;
	private Context mContext;
	public CategoryImageLoader(Context cont, Map<String, Bitmap> storage) {
		mStorage = storage;
		mContext = cont;
	}
	protected void onPostExecute(CategoryImageHolder[] holders) {
		for (int i=0; i< holders.length; i++)
		{
			// The view tag must be an Integer. Comparing it to the category's position skips views
			// that now show a different category.
			if (((Integer)holders[i].getView().getTag()).intValue() == holders[i].getCat().getPos())
			{
				holders[i].getView().setImageBitmap(holders[i].getBitmap());
			}
			// Every bitmap is cached, even null ones or ones whose view has moved on.
			mStorage.put(holders[i].getCat().getImage(), holders[i].getBitmap());
		}
	}

	@Override
	protected CategoryImageHolder[] doInBackground(CategoryImageHolder... holders) {

		for (int i=0; i< holders.length; i++)
		{
			CategoryImageHolder tmp = holders[i];
			try
			{
				// A failed load leaves the bitmap null.
				tmp.setBitmap(tmp.getCat().getImage(mContext));
			}catch (Exception ex)
			{
			}
			// Cancelling stops the loop early; AsyncTask then skips onPostExecute.
			if (isCancelled()) 
			{
				break;
			}
		}
		return holders;
	}
	
	public static class CategoryImageHolder
	{
		private Bitmap mBitmap;
		private ImageView mView;
		private Category mCat;
		
		public Bitmap getBitmap() {
			return mBitmap;
		}
		public void setBitmap(Bitmap pBitmap) {
			mBitmap = pBitmap;
		}
		public ImageView getView() {
			return mView;
		}
		public void setView(ImageView pView) {
			mView = pView;
		}
		public Category getCat() {
			return mCat;
		}
		public void setCat(Category pCat) {
			mCat = pCat;
		}
		
	}

}
