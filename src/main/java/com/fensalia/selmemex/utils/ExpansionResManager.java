/*
 * Serves the same cultural note and talk file paths as the asset-based manager, but reads them as
 * entries of the APK expansion zip opened once in the constructor. Pictures, structure files,
 * sounds and HTML come straight from the zip, while videos are copied out to the app's external
 * files directory because a file path is returned for them. The copy is made on the first request
 * for a name and reused afterwards, and a failed copy is deleted so the next request tries again.
 */
package com.fensalia.selmemex.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExpansionResManager extends AbstractResManager {

  private ZipResourceFile expansionFile;
  private Context context;

  public ExpansionResManager(Context context, int mainVersion) throws IOException {
    // Passes 0 as the patch version, so only the main expansion file for mainVersion is read; the
    // opened zip is held for this object's lifetime.
    expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, mainVersion, 0);
    this.context = context;
  }

  @Override
  public InputStream getImageCulturalNotesStructure() throws Exception {
    return expansionFile.getInputStream(IMAGE_CULTURAL_NOTES_STRUCTURE_PATH);
  }

  @Override
  public InputStream getVideoCulturalNotesStructure() throws Exception {
    return expansionFile.getInputStream(VIDEO_CULTURAL_NOTES_STRUCTURE_PATH);
  }

  @Override
  public InputStream getAudioCulturalNotesStructure() throws Exception {
    return expansionFile.getInputStream(AUDIO_CULTURAL_NOTES_STRUCTURE_PATH);
  }

  @Override
  public InputStream getCulturalNotePicture(String fileName) throws Exception {
    return expansionFile.getInputStream(CULTURAL_NOTES_PICTURE_PATH + fileName);
  }

  @Override
  public AssetFileDescriptor getCulturalNoteSoundFD(String fileName) throws Exception {
    // The zip library hands out descriptors only for entries stored uncompressed, so sounds must
    // be packed that way.
    return expansionFile.getAssetFileDescriptor(CULTURAL_NOTES_SOUNDS_PATH + fileName);
  }


  @Override
  public InputStream getTalkFilesStructure() throws Exception {
    return expansionFile.getInputStream(TALK_FILES_STRUCTURE_PATH);
  }

  @Override
  public InputStream getTalkFilesPicture(String fileName) throws Exception {
    return expansionFile.getInputStream(TALK_FILES_PICTURE_PATH + fileName);
  }

  @Override
  public InputStream getTalkFilesPhonePicture(String fileName) throws Exception {
    // The expansion file has no separate phone pictures
    return expansionFile.getInputStream(TALK_FILES_PICTURE_PATH + fileName);
  }

  @Override
  public AssetFileDescriptor getTalkFilesSoundFD(String fileName) throws Exception {
    return expansionFile.getAssetFileDescriptor(TALK_FILES_SOUNDS_PATH + fileName);
  }

  @Override
  public AssetFileDescriptor getTalkFilesYesNoAudioFD(String fileName) throws Exception {
    return expansionFile.getAssetFileDescriptor(TALK_FILES_YESNO_PATH + fileName);
  }

  @Override
  public String getCulturalNoteVideoPath(String fileName) throws IOException{
    // Only existence is checked, so any file already present under this name is returned without
    // comparing it to the zip entry.
    if (hasExternalStoragePrivateFile(fileName)) {
      return context.getExternalFilesDir(null) + "/" + fileName;
    } else {
      createExternalStoragePrivateFile(fileName);
      return context.getExternalFilesDir(null) + "/" + fileName;
    }
  }

  private InputStream getCulturalNoteVideo(String fileName) throws IOException {
      return expansionFile.getInputStream(CULTURAL_NOTES_VIDEO_PATH + fileName);
  }

  void createExternalStoragePrivateFile(String fileName) throws IOException{
    File file = new File(context.getExternalFilesDir(null), fileName);
    // Both streams are closed by try-with-resources even when a read or write fails.
    try (InputStream is = getCulturalNoteVideo(fileName);
         OutputStream os = new FileOutputStream(file)){
      byte[] data = new byte[100000];
      int count;
      // Copies in blocks of up to 100000 bytes, each written with the length that was read, until
      // the end of the entry.
      while ((count = is.read(data)) != -1){
        os.write(data, 0, count);
      }
    } catch (IOException e){
      Log.w("ExternalStorage", "Error writing " + file, e);
      // Removes the partial file so hasExternalStoragePrivateFile does not report a truncated
      // video as present, then rethrows to the caller.
      deleteExternalStoragePrivateFile(fileName);
      throw e;
    }
  }

  boolean hasExternalStoragePrivateFile(String fileName){
    File file = new File(context.getExternalFilesDir(null), fileName);
    if (file != null && file.exists()) {
      return true;
    }
    return false;
  }

  void deleteExternalStoragePrivateFile(String fileName){
    File file = new File(context.getExternalFilesDir(null), fileName);
    // The boolean result of delete is ignored, so a missing file or a failed delete passes
    // silently.
    file.delete();
  }

  @Override
  public String getHtmlContent(String fileName) throws IOException {
    return readFileContent(expansionFile.getInputStream(CULTURAL_NOTES_HTML_PATH + fileName));
  }
}
