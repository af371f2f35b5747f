/*
 * Models one word category read from an XML element. The element is kept so its children can be
 * counted or drawn as Word objects in an order set by Standart.shuffleArray. The position field
 * links a category to a list slot.
 */
package com.fensalia.selmemex.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fensalia.selmemex.HoChunkApp;
import com.fensalia.selmemex.utils.Standart;

import java.io.InputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Category {
	private String mName;
	private String mImage;
	private Node mNode;
	/**
	 * -1 marks a category created without a position.
	 */
	private int mPos = -1;
	
	public int getPos() {
		return mPos;
	}

	public void setPos(int pPos) {
		mPos = pPos;
	}

	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		mName = pName;
	}

	public String getImage() {
		return mImage;
	}
	
	public Node getNode() {
		return mNode;
	}

	public void setNode(Node pNode) {
		mNode = pNode;
	}

	public Bitmap getImage(Context cont) throws Exception {
		try (InputStream is = HoChunkApp.getInstance().getResManager().getTalkFilesPicture(getImage())) {
			return BitmapFactory.decodeStream(is);
		}
	}


	public void setImage(String pImage) {
		mImage = pImage;
	}


	public static Category parse(Node pNode) {
		NamedNodeMap attrs = pNode.getAttributes();
		Category tmp = new Category();
		tmp.setName(attrs.getNamedItem("name").getNodeValue());
		// The image attribute is spelled with a capital I, unlike name.
		tmp.setImage(attrs.getNamedItem("Image").getNodeValue());
		tmp.setNode(pNode);
		
		return tmp;
	}
	
	public static Category parse(Node pNode, int pos) {
		Category tmp = parse(pNode);
		tmp.setPos(pos);
		return tmp;
	}
	
	/**
	 * Collects every child index except excl; excl must lie between 0 and the child count minus
	 * one, or the list index overruns. Slot correct gets child excl, and every other slot i gets
	 * list[i]. For example, with 5 children, excl 2 and count 3, list holds 0, 1, 3 and 4
	 * reordered, and correct 1 puts child 2 in slot 1. count must not exceed the child count minus
	 * one.
	 */
	public Word[] getRandomWords(int count, int excl, int correct)
	{
		Node node = getNode();
		NodeList nodes = node.getChildNodes();
		
		int[] list = new int[nodes.getLength() - 1];
		int index = 0;
		for (int i=0; i <= list.length; i++)
		{
			if (i != excl){
				list[index] = i;
				index ++;
			}
		}
		Standart.shuffleArray(list);
		
		Word[] result = new Word[count];
		for (int i = 0; i < count; i ++)
		{
			if (correct == i)
			{
				result[i] = Word.parse(nodes.item(excl));
			}else{
				result[i] = Word.parse(nodes.item(list[i]));
			}
		}
		return result;
	}
	
	/**
	 * Draws the first count indices after reordering, so count must not exceed the child count.
	 */
	public Word[] getRandomWords(int count)
	{
		Node node = getNode();
		NodeList nodes = node.getChildNodes();
		
		int[] list = new int[nodes.getLength()];
		for (int i=0; i < list.length; i++)
		{
			list[i] = i;
		}
		Standart.shuffleArray(list);
		
		Word[] result = new Word[count];
		for (int i = 0; i < count; i ++)
		{
			result[i] = Word.parse(nodes.item(list[i]));
		}
		return result;
	}
	
	public int getWordsCount() {
		Node node = getNode();
		NodeList nodes = node.getChildNodes();
		
		// Counts every child node, whatever its node type.
		return nodes.getLength();
	}
}
