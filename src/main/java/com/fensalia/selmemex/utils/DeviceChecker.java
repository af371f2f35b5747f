/*
 * Classifies the screen as a 7 or 10 inch tablet and measures its aspect ratio from the default
 * display's DisplayMetrics. Each Activity overload only fills a fresh DisplayMetrics and passes it
 * to the matching DisplayMetrics overload. That overload converts pixels to density-independent
 * pixels and compares the shorter side against the thresholds below, and isTablet combines all
 * four checks.
 */
package com.fensalia.selmemex.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DeviceChecker {
  /**
   * Width thresholds are in dp and compared with the shorter side, while height thresholds are in
   * raw pixels.
   */
  public final static int tablet10inchHDSmallestWidth = 700;
  public final static int tablet10inchHDSmallestHeight = 2000;
  public final static int tablet10inchSmallestWidth = 720;

  public final static int tablet7inchHDSmallestWidth = 500;
  public final static int tablet7inchHDSmallestHeight = 1800;
  public final static int tablet7inchSmallestWidth = 500;


  public static boolean check10inchTablet(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return check10inchTablet(metrics);
  }

  public static boolean check10inchTablet(DisplayMetrics metrics) {
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    float scaleFactor = metrics.density;

    // Dividing by density turns pixels into dp: a 1200x1920 screen at density 2.0 gives 600x960
    // dp.
    float widthDp = width / scaleFactor;
    float heightDp = height / scaleFactor;

    // Taking the smaller side keeps the width test independent of orientation; the 600 dp example
    // fails the 720 dp test here.
    float smallestWidth = Math.min(widthDp, heightDp);

    if (smallestWidth > tablet10inchSmallestWidth) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean check10inchWithHD(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return check10inchWithHD(metrics);
  }

  public static boolean check10inchWithHD(DisplayMetrics metrics) {
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    float scaleFactor = metrics.density;

    float widthDp = width / scaleFactor;
    float heightDp = height / scaleFactor;

    float smallestWidth = Math.min(widthDp, heightDp);

    if (smallestWidth > tablet10inchHDSmallestWidth && height > tablet10inchHDSmallestHeight)  {
      return true;
    } else {
      return false;
    }
  }

  public static boolean check7inchTablet(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return check7inchTablet(metrics);
  }

  public static boolean check7inchTablet(DisplayMetrics metrics) {
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    float scaleFactor = metrics.density;

    float widthDp = width / scaleFactor;
    float heightDp = height / scaleFactor;

    float smallestWidth = Math.min(widthDp, heightDp);
    if (smallestWidth > tablet7inchSmallestWidth) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean check7inchWithHD(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return check7inchWithHD(metrics);
  }

  public static boolean check7inchWithHD(DisplayMetrics metrics) {
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    float scaleFactor = metrics.density;

    float widthDp = width / scaleFactor;
    float heightDp = height / scaleFactor;

    float smallestWidth = Math.min(widthDp, heightDp);
    // height is raw heightPixels in the current orientation, so the 1200x1920 density 2.0 screen
    // passes in portrait (600 > 500 dp, 1920 > 1800) but fails in landscape, where heightPixels is
    // 1200.
    if (smallestWidth > tablet7inchHDSmallestWidth && height > tablet7inchHDSmallestHeight) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean isTablet(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    // Every other check also requires a smallest width above 500 dp, so this result equals
    // check7inchTablet alone.
    return (check7inchWithHD(metrics) || check7inchTablet(metrics)
        || check10inchWithHD(metrics) || check10inchTablet(metrics)) ;
  }

  public static boolean is4to3AspectRatio(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    return is4to3AspectRatio(metrics);
  }

  public static boolean is4to3AspectRatio(DisplayMetrics metrics) {
    // The 1.5 cutoff separates 4:3 (1.33) from wider screens such as 16:10 (1.6) and 16:9 (1.78);
    // exactly 3:2 counts as wide.
    return (getAspectRatio(metrics) < 1.5f);
  }

  public static float getAspectRatio(DisplayMetrics metrics) {
    // Orders the sides so the ratio is at least 1 in either orientation: 2048x1536 and 1536x2048
    // both give 1.333.
    int width = metrics.widthPixels < metrics.heightPixels ?
        metrics.widthPixels : metrics.heightPixels;
    int height = metrics.widthPixels < metrics.heightPixels ?
        metrics.heightPixels : metrics.widthPixels;
    return (float)height / width;
  }
}
