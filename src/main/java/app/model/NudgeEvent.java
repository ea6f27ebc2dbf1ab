package app.model;

public class NudgeEvent {
  public NudgeEvent() {
  }
}
