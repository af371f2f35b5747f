/*
 * Describes one video cultural note built from an XML node. The url attribute becomes the video
 * id, and contentFile supplies HTML text through the resource manager.
 */
package com.fensalia.selmemex.data;

import com.fensalia.selmemex.HoChunkApp;

import java.io.IOException;

import org.w3c.dom.Node;

public class VideoCulturalNotes {
	private String mName;
	private String mVideoID;
	private String mVideo;
	private String mWords;

	public String getVideoID() {
		return mVideoID;
	}

	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		mName = pName;
	}

	public void setVideoID(String pVideoID) {
		mVideoID = pVideoID;
	}

	public String getVideo() {
		return mVideo;
	}

	public void setVideo(String pVideo) {
		mVideo = pVideo;
	}

	public String getWords() {
		return mWords;
	}

	public void setWords(String pWords) {
		mWords = pWords;
	}
	
	/**
	 * When full is false, only the name is set. A missing attribute throws, and a failed HTML load
	 * leaves the words empty.
	 */
	public static VideoCulturalNotes parse(Node pNode, boolean full) {
		VideoCulturalNotes tmp = new VideoCulturalNotes();
		tmp.setName(pNode.getAttributes().getNamedItem("name").getNodeValue());
		
		if (full) {
			tmp.setVideoID(pNode.getAttributes().getNamedItem("url").getNodeValue());
			tmp.setVideo(pNode.getAttributes().getNamedItem("video").getNodeValue());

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
	
	public static VideoCulturalNotes parse(Node pNode) {
		return parse(pNode, true);
	}

	
}
