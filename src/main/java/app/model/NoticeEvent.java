package app.model;

public class NoticeEvent {
  public NoticeEvent() {
  }
}
