/*
 * Keeps the cocktail filter and sort choices as mutable static fields shared across the app, with
 * int codes for sort order, ingredient matching mode and strength levels.
 */
package com.valrato.helpers;

import java.util.ArrayList;

public class CocktailsFilter {

  public static final int SORT_AZ = 1;
  public static final int SORT_RATING = 2;

  public static final int CONTAIN_ALL_SELECTED = 1;
  public static final int CONTAIN_ONE_FROM_SELECTED = 2;
  public static final int CONTAIN_ANY_FROM_SELECTED = 3;

  public static final int STRONG_LOW = 1;
  public static final int STRONG_MEDIUM = 2;
  public static final int STRONG_FULL = 3;
  public static final int STRONG_NON = 4;

  public static boolean strong_low = false;
  public static boolean strong_medium = false;
  public static boolean strong_full = false;
  public static boolean strong_non = false;
  /**
   * A null list means no choice has been set for that kind of filter.
   */
  public static ArrayList<Integer> tastes = null;
  public static ArrayList<Integer> styles = null;
  public static ArrayList<Integer> glasses = null;
  public static ArrayList<Integer> alcoIngr = null;
  public static ArrayList<Integer> nonAlcoIngr = null;

  public static int sort = SORT_AZ;
  public static int contain = CONTAIN_ANY_FROM_SELECTED;

  public static void reset() {
    strong_low = false;
    strong_medium = false;
    strong_full = false;
    strong_non = false;
    tastes = null;
    styles = null;
    glasses = null;
    alcoIngr = null;
    nonAlcoIngr = null;
    sort = SORT_AZ;
    // reset sets the matching mode to CONTAIN_ALL_SELECTED, which differs from the
    // CONTAIN_ANY_FROM_SELECTED value the field holds at class load.
    contain = CONTAIN_ALL_SELECTED;
  }
}
