/*
 * Callback pair through which HttpRequesterNew hands back either a reply body or a failure.
 */
package co.ixvefen;

/**
 * Receives the reply of a HttpRequesterNew request on the main thread.
 */
public interface AsyncTaskCompleteListener {
    void onTaskCompleted(String response, int task_id);

    void onTimeOut();
}
