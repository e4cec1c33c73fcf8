/*
 * Wraps a Kotlin callback as an OkHttp task that invokes it on each run.
 */
package app.callback;

import kotlin.jvm.functions.Function0;
import okhttp3.internal.concurrent.Task;

public final class CallbackTask extends Task {
  final Function0<?> callback;

  public CallbackTask(String label, boolean cancelable, Function0<?> callback) {
    super(label,cancelable);
    this.callback = callback;
  }

  @Override public long runOnce() {
    callback.invoke();
    // Returning -1 tells the runner not to reschedule.
    return -1L;
  }
}
