package app.model;

public class SignalEvent {
  public SignalEvent() {
  }
}
