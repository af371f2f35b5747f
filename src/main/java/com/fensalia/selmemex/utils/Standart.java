package com.fensalia.selmemex.utils;

import java.util.Random;

/**
 * Random orders for the games and quizzes.
 */
public class Standart {

  private static final Random sRandom = new Random();

  /**
   * Shuffles the array in place (Fisher-Yates).
   */
  public static void shuffleArray(int[] ar) {
    for (int i = ar.length - 1; i > 0; i--) {
      int index = sRandom.nextInt(i + 1);
      int tmp = ar[index];
      ar[index] = ar[i];
      ar[i] = tmp;
    }
  }

  /**
   * The numbers 0 to n - 1 in random order.
   */
  public static int[] getRandomArray(int n) {
    int[] result = new int[n];
    for (int i = 0; i < n; i++) {
      result[i] = i;
    }
    shuffleArray(result);
    return result;
  }
}
