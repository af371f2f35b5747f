/*
 * Declares how cultural note content is fetched (structure files for images, video and audio,
 * pictures, sound descriptors, HTML text and a playable video path), so callers need not know
 * whether assets or an expansion file back it.
 */
package com.fensalia.selmemex.utils;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public interface CulturalNotesManager {

  InputStream getImageCulturalNotesStructure() throws Exception;

  InputStream getVideoCulturalNotesStructure() throws Exception;

  InputStream getAudioCulturalNotesStructure() throws Exception;

  InputStream getCulturalNotePicture(String fileName) throws Exception;

  String getCulturalNoteVideoPath(String fileName)  throws IOException;

  AssetFileDescriptor getCulturalNoteSoundFD(String fileName) throws Exception;

  String getHtmlContent(String fileName) throws IOException;
}
