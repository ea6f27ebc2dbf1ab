/*
 * Holds one mutable Boolean in a public field, set by the constructor.
 */
package app.model;

public class HideFlag {
  public Boolean enabled;

  public HideFlag(Boolean enabled) {
    this.enabled = enabled;
  }
}
