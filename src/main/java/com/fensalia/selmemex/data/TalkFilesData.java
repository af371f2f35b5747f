/*
 * Parses the talk-files XML once and answers lookups for categories, words and the YesNo block.
 * Each result is cached on first use. The word list is one cache shared by the plain lookup and
 * the search, and clearWords resets it.
 */
package com.fensalia.selmemex.data;

import android.content.Context;

import com.fensalia.selmemex.HoChunkApp;
import com.fensalia.selmemex.utils.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TalkFilesData {
	private XPath mXpath;
	private Document mDom;
	private Element mRoot;
	private NodeList mCategories;
	private NodeList mWords;
	private YesNo mYesNo;
	
	private Context mContext;
	public TalkFilesData(Context cont) throws Exception
	{
		mContext = cont;
		DocumentBuilder build = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
		mDom = build.parse(HoChunkApp.getInstance().getResManager().getTalkFilesStructure());
		mRoot = mDom.getDocumentElement();
		
		// Get an XPath object
		XPathFactory xpathfact = XPathFactory.newInstance();
		mXpath = xpathfact.newXPath();

	}
	
	public NodeList getCategories()
	{
		if (mCategories == null)
		{
			mCategories = mRoot.getElementsByTagName("Category");
		}
		return mCategories;
	}
	
	public NodeList getWords()
	{
		if (mWords == null)
		{
			mWords = mRoot.getElementsByTagName("Word");
		}
		return mWords;
	}
	
	public NodeList getWords(String query)
	{
		// Since the search shares the mWords cache, a filled cache is returned whatever the query.
		// Callers must call clearWords before a new search.
		if (query == null || query.length() == 0){
			return getWords();
		}else{
			if (mWords == null)
			{
				try
				{
					// The query is lowercased and its double quotes removed so it stays inside the
					// XPath string. translate lowercases only A to Z in the name attribute. For
					// example, Dog matches a name containing dog.
					String sel = String.format("//Word[contains(translate(@name,'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz'), \"%s\")]",
							query.toLowerCase().replace("\"", ""));
					Logger.v(sel);
					XPathExpression expr = mXpath.compile(sel);
					mWords = (NodeList) expr.evaluate(mDom, XPathConstants.NODESET);
					
				}catch (Exception ex)
				{
					// When the query cannot be compiled or evaluated, mWords stays null and null
					// is returned.
					Logger.e(ex);
				}
			}
			return mWords;
		}

	}
	
	public void clearWords()
	{
		mWords = null;
	}
	
	public Node getCategory(int pos)
	{
		return getCategories().item(pos);
	}
	
	public YesNo getYesNo() {
		if (mYesNo == null)
		{
			// Only the first YesNo element's children are parsed, and the context is set once on
			// the cached result.
			mYesNo = YesNo.parse(mRoot.getElementsByTagName("YesNo").item(0).getChildNodes());
			mYesNo.setContext(mContext);
		}
		return mYesNo;
	}
	
	public Element getRoot() {
		return mRoot;
	}
}
