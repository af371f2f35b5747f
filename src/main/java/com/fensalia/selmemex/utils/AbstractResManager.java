package com.fensalia.selmemex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the content managers: one object serving both cultural notes and talk files, with the
 * path constants the implementations append file names to.
 */
public abstract class AbstractResManager implements CulturalNotesManager, TalkFilesManager, SharedConstants {

  /**
   * Reads the whole stream as UTF-8 text and closes it.
   */
  protected String readFileContent(InputStream is) throws IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int count;
      while ((count = is.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
      return out.toString("UTF-8");
    } finally {
      is.close();
    }
  }
}
