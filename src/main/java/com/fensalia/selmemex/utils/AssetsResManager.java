/*
 * Serves cultural note and talk file content from the APK's bundled assets: each method joins a
 * path prefix from AbstractResManager with the requested file name and opens it through the
 * context's AssetManager. Streams and descriptors are returned open, so the caller must close
 * them. Videos are instead looked up by name among the raw resources and returned as an
 * android.resource URI string, while HTML is read whole into a String by the inherited
 * readFileContent.
 */
package com.fensalia.selmemex.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public class AssetsResManager extends AbstractResManager {

  /**
   * Used on every call, since assets, resources and the package name are all reached through it.
   */
  private Context context;

  public AssetsResManager(Context context) {
    this.context = context;
  }

  @Override
  public InputStream getImageCulturalNotesStructure() throws Exception {
    return context.getAssets().open(IMAGE_CULTURAL_NOTES_STRUCTURE_PATH);
  }

  @Override
  public InputStream getVideoCulturalNotesStructure() throws Exception {
    return context.getAssets().open(VIDEO_CULTURAL_NOTES_STRUCTURE_PATH);
  }

  @Override
  public InputStream getAudioCulturalNotesStructure() throws Exception {
    return context.getAssets().open(AUDIO_CULTURAL_NOTES_STRUCTURE_PATH);
  }

  @Override
  public InputStream getCulturalNotePicture(String fileName) throws Exception {
    return context.getAssets().open(CULTURAL_NOTES_PICTURE_PATH + fileName);
  }

  @Override
  public String getCulturalNoteVideoPath(String fileName) {
    // fileName must be a raw resource name without its extension; getIdentifier returns 0 when
    // nothing matches, giving a URI that ends in /0.
    int videoId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
    return "android.resource://" + context.getPackageName() + "/" + videoId;
  }

  @Override
  public AssetFileDescriptor getCulturalNoteSoundFD(String fileName) throws Exception {
    // openFd works only for assets stored uncompressed in the APK, so sound files must be packaged
    // that way.
    return context.getAssets().openFd(CULTURAL_NOTES_SOUNDS_PATH + fileName);
  }

  @Override
  public String getHtmlContent(String fileName) throws IOException {
    return readFileContent(context.getAssets().open(CULTURAL_NOTES_HTML_PATH + fileName));
  }

  @Override
  public InputStream getTalkFilesStructure() throws Exception {
    return context.getAssets().open(TALK_FILES_STRUCTURE_PATH);
  }

  @Override
  public InputStream getTalkFilesPicture(String fileName) throws Exception {
    return context.getAssets().open(TALK_FILES_PICTURE_PATH + fileName);
  }

  @Override
  public InputStream getTalkFilesPhonePicture(String fileName) throws Exception {
    // Phone pictures come from their own folder here, whereas the expansion version reuses the
    // regular talk file images.
    return context.getAssets().open(TALK_FILES_PHONE_PICTURE_PATH + fileName);
  }

  @Override
  public AssetFileDescriptor getTalkFilesSoundFD(String fileName) throws Exception {
    return context.getAssets().openFd(TALK_FILES_SOUNDS_PATH + fileName);
  }

  @Override
  public AssetFileDescriptor getTalkFilesYesNoAudioFD(String fileName) throws Exception {
    return context.getAssets().openFd(TALK_FILES_YESNO_PATH + fileName);
  }
}
