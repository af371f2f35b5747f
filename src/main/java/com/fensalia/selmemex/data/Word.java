/*
 * Holds the four attributes of a word element as strings and turns the picture and sound names
 * into a bitmap or a file descriptor through the app's resource manager.
 */
package com.fensalia.selmemex.data;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fensalia.selmemex.HoChunkApp;

import java.io.InputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One word of a category, filled from a Word element by parse. The English word is the "name"
 * attribute; the translation is the word in the language.
 */
public class Word {
	private String mName;
	private String mTranslation;
	private String mPicture;
	private String mSound;

	public String getName() {
		return mName;
	}

	public String getTranslation() {
		return mTranslation;
	}

	/**
	 * Passes the picture name to the resource manager, then decodes and closes the stream it
	 * returns.
	 */
	public Bitmap getPicture(Context cont) throws Exception {
		return decode(HoChunkApp.getInstance().getResManager().getTalkFilesPicture(mPicture));
	}

	public Bitmap getPictureForPhone(Context cont) throws Exception {
		return decode(HoChunkApp.getInstance().getResManager().getTalkFilesPhonePicture(mPicture));
	}

	/**
	 * Unlike the pictures, the sound is not opened here; the descriptor from the resource manager
	 * is returned unread.
	 */
	public AssetFileDescriptor getSound(Context cont) throws Exception {
		return HoChunkApp.getInstance().getResManager().getTalkFilesSoundFD(mSound);
	}

	/**
	 * The stream is closed even when decoding throws; decodeStream returns null for data it cannot
	 * decode, so a picture getter may return null.
	 */
	private static Bitmap decode(InputStream is) throws Exception {
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}

	public static Word parse(Node pNode) {
		NamedNodeMap attrs = pNode.getAttributes();
		Word tmp = new Word();
		// All four attributes are required: getNamedItem returns null for a missing one, and parse
		// then throws NullPointerException.
		tmp.mName = attrs.getNamedItem("name").getNodeValue();
		tmp.mTranslation = attrs.getNamedItem("translation").getNodeValue();
		tmp.mPicture = attrs.getNamedItem("picture").getNodeValue();
		tmp.mSound = attrs.getNamedItem("sound").getNodeValue();
		return tmp;
	}
}
