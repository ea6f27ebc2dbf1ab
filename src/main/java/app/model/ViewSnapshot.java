/*
 * Keeps a list of views plus a visibility Boolean, built either from a SparseArray, which it
 * flattens, or from a ready list.
 */
package app.model;

import android.util.SparseArray;

import java.util.ArrayList;

public class ViewSnapshot {
  public ArrayList<android.view.View> views;
  public Boolean visible;

  public ViewSnapshot(
      SparseArray<android.view.View> views,
      Boolean visible) {
    this.views = toList(views);
    this.visible = visible;
  }

  public ViewSnapshot(ArrayList<android.view.View> views,
                      Boolean visible) {
    this.views = views;
    this.visible = visible;
  }

  /**
   * Copies the values in ascending key order and drops the keys, so keys 5 and 2 give [view at 2,
   * view at 5]. A null array gives null and an empty one gives an empty list.
   */
  public static <C> ArrayList<C> toList(SparseArray<C> list) {
    if (list == null) {
      return null;
    }
    ArrayList<C> result = new ArrayList<>(list.size());
    for (int i = 0; i < list.size(); i++) {
      result.add(list.valueAt(i));
    }
    return result;
  }
}
