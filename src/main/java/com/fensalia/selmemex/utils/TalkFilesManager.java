/*
 * Declares how talk file content is fetched: the structure file, regular and phone picture
 * streams, and descriptors for sounds and yes/no audio, implemented over either assets or an
 * expansion file.
 */
package com.fensalia.selmemex.utils;

import android.content.res.AssetFileDescriptor;

import java.io.InputStream;

public interface TalkFilesManager {

  InputStream getTalkFilesStructure() throws Exception;

  InputStream getTalkFilesPicture(String fileName) throws Exception;

  InputStream getTalkFilesPhonePicture(String fileName) throws Exception;

  AssetFileDescriptor getTalkFilesSoundFD(String fileName) throws Exception;

  AssetFileDescriptor getTalkFilesYesNoAudioFD(String fileName) throws Exception;
}
