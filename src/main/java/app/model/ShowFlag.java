/*
 * Holds one mutable Boolean in a public field, set by the constructor.
 */
package app.model;

public class ShowFlag {
  public Boolean enabled;

  public ShowFlag(Boolean enabled) {
    this.enabled = enabled;
  }
}
