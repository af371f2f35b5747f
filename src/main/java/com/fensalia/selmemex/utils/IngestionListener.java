/*
 * Declares a single-method callback, eat, through which an int id is passed to the implementer.
 */
package com.fensalia.selmemex.utils;

public interface IngestionListener {

  void eat(int id);
}
