/*
 * Collects the yes and no sound names from a list of child nodes and resolves each one to a file
 * descriptor through the app's resource manager.
 */
package com.fensalia.selmemex.data;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.fensalia.selmemex.HoChunkApp;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The sounds for a right and a wrong answer, from the Yes and No children of the YesNo element
 * (attribute "sound").
 */
public class YesNo {
	private String mYes;
	private String mNo;

	private Context mContext;

	public void setContext(Context pContext) {
		mContext = pContext;
	}

	public AssetFileDescriptor getYesSound() throws Exception {
		return HoChunkApp.getInstance().getResManager().getTalkFilesYesNoAudioFD(mYes);
	}

	public AssetFileDescriptor getNoSound() throws Exception {
		return HoChunkApp.getInstance().getResManager().getTalkFilesYesNoAudioFD(mNo);
	}

	public static YesNo parse(NodeList pNodes) {
		YesNo tmp = new YesNo();
		// Nodes that are neither Yes nor No, such as text between elements, are skipped. If a name
		// repeats, the last one wins, and a missing one leaves its sound name null.
		for (int i = 0; i < pNodes.getLength(); i++) {
			Node node = pNodes.item(i);
			if ("Yes".equals(node.getNodeName())) {
				tmp.mYes = node.getAttributes().getNamedItem("sound").getNodeValue();
			} else if ("No".equals(node.getNodeName())) {
				tmp.mNo = node.getAttributes().getNamedItem("sound").getNodeValue();
			}
		}
		return tmp;
	}
}
