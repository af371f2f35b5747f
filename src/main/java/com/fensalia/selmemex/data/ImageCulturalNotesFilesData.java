/*
 * Parses the image cultural-notes XML once at construction and returns its Image elements by
 * index. The element list is looked up lazily and cached.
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

public class ImageCulturalNotesFilesData {
	private XPath mXpath;
	private Document mDom;
	private Element mRoot;
	private NodeList mImage;
	
	private Context mContext;
	public ImageCulturalNotesFilesData(Context cont) throws Exception
	{
		mContext = cont;
		DocumentBuilder build = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
		mDom = build.parse(HoChunkApp.getInstance().getResManager().getImageCulturalNotesStructure());
		mRoot = mDom.getDocumentElement();
		
		// Get an XPath object
		XPathFactory xpathfact = XPathFactory.newInstance();
		mXpath = xpathfact.newXPath();

	}
	
	public NodeList getImage()
	{
		if (mImage== null)
		{
			// This lookup finds Image elements at any depth below the root.
			mImage = mRoot.getElementsByTagName("Image");
		}
		return mImage;
	}
	
	public Node getImage(int pos)
	{
		// Gives null when pos is outside the list.
		return getImage().item(pos);
	}

}
