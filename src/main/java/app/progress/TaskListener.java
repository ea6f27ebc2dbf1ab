/*
 * Work runs in onTaskStarted; onTaskFinished follows on the UI thread.
 */
package app.progress;

public interface TaskListener {

  void onTaskStarted(ProgressTask task);
  void onTaskFinished(ProgressTask task);
}
