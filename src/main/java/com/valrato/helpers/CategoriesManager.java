/*
 * Holds one app-wide list of categories, each paired with a checked flag. Screens copy it into a
 * working list, edit flags there, then apply the working list back. Query builders read the
 * checked flags by index to build type filters.
 */
package com.valrato.helpers;

import com.valrato.types.Category;

import java.util.ArrayList;

public class CategoriesManager {

  private static Categories items = new Categories();

  public static void copyCategories(Categories otherItems) {
    otherItems.clear();
    // addAll copies references, so both lists share the same Item objects, and a flag changed in
    // one shows in the other.
    otherItems.addAll(items);
  }

  public static void applyCategories(Categories otherItems) {
    items.clear();
    items.addAll(otherItems);
  }

  public static void clearCategories() {
    items.clear();
  }

  public static void setCategories(ArrayList<Category> categs) {
    items.setCategories(categs);
  }

  public static int getCategoriesCount() {
    return items.size();
  }

  public static Category getCategory(int ind) {
    return items.getCategory(ind);
  }

  public static boolean isCategoryChecked(int ind) {
    return items.isChecked(ind);
  }

  public static void setCategoryChecked(int ind, boolean check) {
    items.setChecked(ind, check);
  }

  public static boolean isSelectedAll() {
    return items.isSelectedAll();
  }

  public static class Categories extends ArrayList<Item> {
    private static final long serialVersionUID = 1L;

    /**
     * Each category gets a new Item, so every check flag starts false after a reload.
     */
    public void setCategories(ArrayList<Category> categs) {
      clear();
      for (int i = 0; i < categs.size(); i++)
        add(new Item(categs.get(i)));
    }

    public Category getCategory(int ind) {
      // An index at or past the end gives null here, or false in isChecked, instead of throwing. A
      // negative index still reaches get and throws.
      return ind >= size() ? null : get(ind).category;
    }

    public boolean isChecked(int ind) {
      return ind >= size() ? false : get(ind).check;
    }

    public void setChecked(int ind, boolean check) {
      if (ind < size())
        get(ind).check = check;
    }

    /**
     * True when every flag matches the first, meaning all checked or all unchecked, and also for
     * an empty list. For example, [true, false] gives false.
     */
    public boolean isSelectedAll() {
      if (size() != 0) {
        boolean val = get(0).check;
        for (int i = 1; i < size(); i++) {
          if (val != get(i).check)
            return false;
        }
        return true;
      }
      return true;
    }
  }

  public static class Item {
    public boolean check = false;
    public Category category;

    public Item(Category categ) {
      category = categ;
    }
  }
}
