/*
 * Describes one audio cultural note: a name, a sound file, a picture file and HTML text, loaded
 * from an XML node by parse. The asset-loading methods resolve the stored file names through the
 * app's resource manager. Decoded pictures come at full size, as bounds only, or scaled against a
 * given width.
 */
package com.fensalia.selmemex.data;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.fensalia.selmemex.HoChunkApp;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Node;

public class AudioCulturalNotes {
	private String mName;
	private String mSound;
	private String mPicture;

	private String mWords;

	public AssetFileDescriptor getSound(Context cont) throws Exception {
		return HoChunkApp.getInstance().getResManager().getCulturalNoteSoundFD(getSound());
	}

	public Bitmap getPicture(Context cont) throws Exception {
		// try-with-resources closes the asset stream once decoding finishes.
		try (InputStream is = HoChunkApp.getInstance().getResManager().getCulturalNotePicture(getPicture())) {
			return BitmapFactory.decodeStream(is);
		}
	}
	
	public Rect getPictureRect(Context cont) throws Exception {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only decode reads just the image header into outWidth and outHeight, without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		try (InputStream is = HoChunkApp.getInstance().getResManager().getCulturalNotePicture(getPicture())) {
			BitmapFactory.decodeStream(is, null, options);
		}
		int height = options.outHeight;
		int width = options.outWidth;

		return new Rect(0, 0, width, height);
	}
	
	/**
	 * Opens the picture stream twice, because the first, bounds-only decode consumes the stream.
	 * The sample size is round(height / width - 0.5). For example, height 1000 and width 300 give
	 * round(2.83) = 3, which BitmapFactory rounds down to 2. Results of 1 or less keep full size.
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

	public String getSound() {
		return mSound;
	}

	public void setSound(String pSound) {
		mSound = pSound;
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
	 * The name attribute is always read. Only when full is true are the sound, picture and
	 * contentFile attributes read, so otherwise those fields stay null. A missing attribute makes
	 * getNamedItem return null and the chained call throw. If the HTML file fails to load, the
	 * words become an empty string.
	 */
	public static AudioCulturalNotes parse(Node pNode, boolean full) {
		AudioCulturalNotes tmp = new AudioCulturalNotes();
		tmp.setName(pNode.getAttributes().getNamedItem("name").getNodeValue());
		
		if (full) {
			tmp.setSound(pNode.getAttributes().getNamedItem("sound").getNodeValue());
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
	
	/**
	 * Performs a full parse.
	 */
	public static AudioCulturalNotes parse(Node pNode) {
		return parse(pNode, true);
	}
	
}
