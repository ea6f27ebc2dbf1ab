/*
 * Holds one mutable Boolean in a public field, set by the constructor.
 */
package app.model;

public class ThumbnailFlag {
  public Boolean enabled;

  public ThumbnailFlag(Boolean enabled) {
    this.enabled = enabled;
  }
}
