package app.model;

public class TriggerEvent {
  public TriggerEvent() {
  }
}
