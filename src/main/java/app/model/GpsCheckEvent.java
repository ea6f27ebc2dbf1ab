/*
 * Event with no fields: its type alone carries the signal.
 */
package app.model;

public class GpsCheckEvent {
  public GpsCheckEvent() {
  }
}
