/*
 * Collects constants shared across the app: content paths read by the resource managers, font
 * files, permission request codes, a content provider authority, a broadcast action and preference
 * keys.
 */
package com.fensalia.selmemex.utils;

public interface SharedConstants {
  /**
   * Paths are relative to the asset root or the expansion zip root; folder prefixes end in a slash
   * so a file name is appended directly, e.g. cultural_notes/images/ plus the name.
   */
  String AUDIO_CULTURAL_NOTES_STRUCTURE_PATH = "cultural_notes/audio_cultural_notes.xml";
  String IMAGE_CULTURAL_NOTES_STRUCTURE_PATH = "cultural_notes/image_cultural_notes.xml";
  String VIDEO_CULTURAL_NOTES_STRUCTURE_PATH = "cultural_notes/video_cultural_notes.xml";
  String CULTURAL_NOTES_PICTURE_PATH = "cultural_notes/images/";
  String CULTURAL_NOTES_VIDEO_PATH = "cultural_notes/videos/";
  String CULTURAL_NOTES_SOUNDS_PATH = "cultural_notes/sounds/";
  String CULTURAL_NOTES_HTML_PATH = "cultural_notes/html/";
  String TALK_FILES_STRUCTURE_PATH = "talk_files/structure.xml";
  String TALK_FILES_PICTURE_PATH = "talk_files/images/";
  String TALK_FILES_PHONE_PICTURE_PATH = "talk_files/images_phone/";
  String TALK_FILES_SOUNDS_PATH = "talk_files/sounds/";
  String TALK_FILES_YESNO_PATH = "talk_files/yes_no/";
  String SUN_TIMER_LOW_PATH = "sun_timer_low/";
  String SUN_TIMER_HIGH_PATH = "sun_timer_high/";
  String CONTENT_PROVIDER_AUTHORITY = "com.selmemex.piikaniandroid.languagepalprovider";

  String CRITTICISM_ID = "YOUR_CRITTERCISM_APP_ID";
  String FONT_PAWHUSKA = "font/Pawhuska.ttf";
  String FONT_TO_CATEGORY_ACTIVITY = "font/AlegreyaSans-Bold.ttf";
  String FONT_TO_TRANSLATION_ACTIVITY = "font/tnr.ttf";
  String FONT_FROM_IOS_PATH = "font/native.ttf";
  /**
   * Request codes are kept distinct so a permission result can be matched to the request it
   * answers.
   */
  int REQUEST_WRITE_EXTERNAL = 104;
  int REQUEST_AUDIO_RECORD = 105;

  String ACTION_MEDIA_RESET = "com.selmemex.piikaniandroid.action.MEDIA_RESET";

  /**
   * Preference key names, nested so they are reached as Prefs.USER_ID and
   * Prefs.ACCESS_CODE_ACCEPTED.
   */
  interface Prefs {
    String USER_ID = "user_id";
    String ACCESS_CODE_ACCEPTED = "access_code_accepted";

  }


}
