/*
 * Loads five font files from the app assets into static Typeface fields the rest of the app can
 * share. The fields stay null until createTypefaces runs, so it must be called with a Context
 * before any view reads them.
 */
package com.valrato.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceManager {

  public static Typeface typefaceProximaNovaLight = null;
  public static Typeface typefaceProximaNovaRegular = null;
  public static Typeface typefaceProximaNovaBold = null;
  public static Typeface typefaceProximaNovaExCnThin = null;
  public static Typeface typefaceHelveticaNeue = null;

  /**
   * Calling this again builds fresh Typeface objects and replaces the fields.
   */
  public static void createTypefaces(Context context) {
    typefaceProximaNovaLight = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Light.otf");
    typefaceProximaNovaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Reg.otf");
    typefaceProximaNovaBold = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Bold.otf");
    typefaceProximaNovaExCnThin = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNovaExCn-Thin.otf");
    typefaceHelveticaNeue = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue.otf");
  }
}
