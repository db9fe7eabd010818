/*
 * Callback that receives a task's result on the main thread.
 */
package co.dorlavel.anonymous.texting.network;

public interface SecretTextListener<T> {
    public void onTaskComplete(T result);
}
