/*
 * Immutable carrier of a progress count, its maximum and a percent, all set by the creator.
 */
package app.model;

public class GlidePrecacheProgressEvent {
  public final int progress;
  public final int max;
  public final int percent;

  public GlidePrecacheProgressEvent(int progress, int max, int percent) {
    this.progress = progress;
    this.max = max;
    this.percent = percent;
  }
}
