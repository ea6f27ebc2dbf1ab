/*
 * Abstract activity that only forwards finish and onCreate to ThemedActivity, so subclasses must
 * still set a rotation mode before creation.
 */
package app.ui;

import android.os.Bundle;

public abstract class BaseThemedActivity
    extends ThemedActivity {
  @Override
  public void finish() {
    super.finish();
  }

  @Override
  public void onCreate(
      Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
