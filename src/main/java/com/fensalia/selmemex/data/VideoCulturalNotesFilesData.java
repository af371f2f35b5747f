/*
 * Parses the video cultural-notes XML once when constructed and returns its Video elements by
 * position. The list is looked up on first access and then cached.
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

public class VideoCulturalNotesFilesData {
	private XPath mXpath;
	private Document mDom;
	private Element mRoot;
	private NodeList mVideo;
	
	private Context mContext;
	public VideoCulturalNotesFilesData(Context cont) throws Exception
	{
		mContext = cont;
		DocumentBuilder build = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
		mDom = build.parse(HoChunkApp.getInstance().getResManager().getVideoCulturalNotesStructure());
		mRoot = mDom.getDocumentElement();
		
		// Get an XPath object
		XPathFactory xpathfact = XPathFactory.newInstance();
		mXpath = xpathfact.newXPath();

	}
	
	public NodeList getVideo()
	{
		if (mVideo== null)
		{
			// This matches Video elements at any depth below the root, in document order.
			mVideo = mRoot.getElementsByTagName("Video");
		}
		return mVideo;
	}
	
	public Node getVideo(int pos)
	{
		// Returns null for a position past the end.
		return getVideo().item(pos);
	}

}
