/*
 * Describes one image cultural note: a name, a picture file and HTML text, loaded from an XML node
 * by parse. Pictures are fetched through the app's resource manager and can be decoded at full
 * size, as bounds only, or scaled against a given width.
 */
package com.fensalia.selmemex.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.fensalia.selmemex.HoChunkApp;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Node;

public class ImageCulturalNotes {
	private String mName;
	private String mPicture;

	private String mWords;

	public Rect getPictureRect(Context cont) throws Exception {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only decode reads just the header dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		try (InputStream is = HoChunkApp.getInstance().getResManager().getCulturalNotePicture(getPicture())) {
			BitmapFactory.decodeStream(is, null, options);
		}
		int height = options.outHeight;
		int width = options.outWidth;

		return new Rect(0, 0, width, height);
	}
	
	public Bitmap getPicture(Context cont) throws Exception {
		try (InputStream is = HoChunkApp.getInstance().getResManager().getCulturalNotePicture(getPicture())) {
			return BitmapFactory.decodeStream(is);
		}
	}
	
	/**
	 * The stream is opened twice, because the bounds pass consumes it. The sample size is
	 * round(height / width - 0.5). For example, height 800 and width 200 give round(3.5) = 4.
	 * BitmapFactory treats values of 1 or less as full size.
	 */
	public Bitmap getPicture(Context cont, int width) throws Exception {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream is = HoChunkApp.getInstance().getResManager().getCulturalNotePicture(getPicture())) {
			BitmapFactory.decodeStream(is, null, options);
		}
		int height = options.outHeight;

		int insampleSize = Math.round((float)height / (float)width - 0.5f);
		options.inJustDecodeBounds = false;
		options.inSampleSize = insampleSize;

		Bitmap result;
		try (InputStream is = HoChunkApp.getInstance().getResManager().getCulturalNotePicture(getPicture())) {
			result = BitmapFactory.decodeStream(is, null, options);
		}

		return result;
	}

	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		mName = pName;
	}

	public String getPicture() {
		return mPicture;
	}

	public void setPicture(String pPicture) {
		mPicture = pPicture;
	}

	public String getWords() {
		return mWords;
	}

	public void setWords(String pWords) {
		mWords = pWords;
	}
	
	/**
	 * The name is always read; the picture and contentFile attributes are read only when full is
	 * true. A missing attribute throws, because getNamedItem returns null. An IOException while
	 * loading the HTML leaves the words as an empty string.
	 */
	public static ImageCulturalNotes parse(Node pNode, boolean full) {
		ImageCulturalNotes tmp = new ImageCulturalNotes();
		tmp.setName(pNode.getAttributes().getNamedItem("name").getNodeValue());
		if (full) {
			tmp.setPicture(pNode.getAttributes().getNamedItem("picture").getNodeValue());

			String fname = pNode.getAttributes().getNamedItem("contentFile").getNodeValue();
			String content = "";
			try {
				content = HoChunkApp.getInstance().getResManager().getHtmlContent(fname);
			} catch (IOException e) {
				
			}
			tmp.setWords(content);
		}
		
		return tmp;
	}
	
	public static ImageCulturalNotes parse(Node pNode) {
		return parse(pNode, true);
	}
}
