/*
 * Shows a modal progress dialog while a TaskListener does blocking work on the thread that calls
 * run, which start makes a new one. run posts dialog creation to the UI thread, calls
 * onTaskStarted on the calling thread, then posts dismissal, onTaskFinished and release in that
 * order. The dialog shows either a fixed message or a progress/total counter that increment
 * advances. Cancelling the dialog only sets the cancelled flag for the listener to poll.
 */
package app.progress;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressTask {

  public Activity activity;
  public TaskListener listener;
  public ProgressDialog dialog;
  public int titleRes;
  public Boolean cancelable;
  public Boolean cancelled;
  public String message;

  public Object tag = null;

  public int progress;
  public int total;

  /**
   * Counter mode: message stays null and progress starts at 1, so a total of 10 first shows
   * "1/10".
   */
  public ProgressTask(Activity activity, TaskListener listener, int total, int titleRes, Boolean cancelable) {
    this.activity = activity;
    this.listener = listener;
    this.titleRes = titleRes;
    this.cancelable = cancelable;
    this.cancelled = false;
    this.total = total;
    progress = 1;
  }

  public ProgressTask(Activity activity, TaskListener listener, String message, int titleRes, Boolean cancelable) {
    this.activity = activity;
    this.listener = listener;
    this.titleRes = titleRes;
    this.cancelable = cancelable;
    this.cancelled = false;
    this.message = message;
  }

  /**
   * Afterwards activity is null, so a task can run only once.
   */
  public final void release(){
    this.activity = null;
    this.listener = null;
    this.dialog = null;
  }

  // Shows the dialog, lets the listener do its work on the current thread, then dismisses it.
  public final void run() {
    activity.runOnUiThread(() -> {
      dialog = ProgressDialog.show(activity, activity.getString(titleRes),
          this.message == null ? String.format("%s/%s", progress, total) : message,
          true, cancelable, dialog -> cancelled = true);
    });

    listener.onTaskStarted(this);

    activity.runOnUiThread(() -> {
      try { dialog.dismiss(); } catch (Exception e){ e.printStackTrace(); }
      listener.onTaskFinished(this);
      release();
    });
  }

  public int getTotal() {
    return total;
  }

  public int getProgress() {
    return progress;
  }

  public void increment() {
    progress++;
    if (dialog != null){
      activity.runOnUiThread(() -> {
        dialog.setMessage(String.format("%s/%s", progress, total));
      });
    }
  }

  public void start() {
    new Thread(() -> {
      run();
    }).start();
  }
}
