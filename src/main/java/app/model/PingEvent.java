package app.model;

public class PingEvent {
  public PingEvent() {
  }
}
