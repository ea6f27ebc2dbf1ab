/*
 * Holds one mutable Boolean in a public field, set by the constructor.
 */
package app.model;

public class LoadFlag {
  public Boolean enabled;

  public LoadFlag(Boolean enabled) {
    this.enabled = enabled;
  }
}
