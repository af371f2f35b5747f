/*
 * Parses the audio cultural-notes XML once at construction and hands out its Audio elements by
 * index. The element list is looked up on first use and then cached.
 */
package com.fensalia.selmemex.data;

import android.content.Context;

import com.fensalia.selmemex.HoChunkApp;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AudioCulturalNotesFilesData {
	private XPath mXpath;
	private Document mDom;
	private Element mRoot;
	private NodeList mAudio;
	
	private Context mContext;
	public AudioCulturalNotesFilesData(Context cont) throws Exception
	{
		mContext = cont;
		DocumentBuilder build = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
		mDom = build.parse(HoChunkApp.getInstance().getResManager().getAudioCulturalNotesStructure());
		mRoot = mDom.getDocumentElement();
		
		// Get an XPath object
		XPathFactory xpathfact = XPathFactory.newInstance();
		mXpath = xpathfact.newXPath();

	}
	
	public NodeList getAudio()
	{
		if (mAudio== null)
		{
			// getElementsByTagName matches Audio elements at any depth below the root, in document
			// order.
			mAudio = mRoot.getElementsByTagName("Audio");
		}
		return mAudio;
	}
	
	public Node getAudio(int pos)
	{
		// NodeList.item returns null for a position outside the list.
		return getAudio().item(pos);
	}

}
