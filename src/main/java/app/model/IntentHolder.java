/*
 * Carries one Android Intent in a public mutable field, set by the constructor.
 */
package app.model;

import android.content.Intent;

public class IntentHolder {
  public Intent intent;

  public IntentHolder(
      Intent intent) {
    this.intent = intent;
  }
}
