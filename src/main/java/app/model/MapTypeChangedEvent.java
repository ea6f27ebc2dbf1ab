/*
 * Event with no fields: its type alone carries the signal.
 */
package app.model;

public class MapTypeChangedEvent {
  public MapTypeChangedEvent() {
  }
}
