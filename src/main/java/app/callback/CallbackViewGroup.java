package app.callback;

import kotlin.jvm.functions.Function0;

public final class CallbackViewGroup extends BaseTask {
  final Function0<?> callback;

  public CallbackViewGroup(String label, boolean draggable, Function0<?> callback) {
    super(label,draggable);
    this.callback = callback;
  }

  @Override public long getDuration() {
    callback.invoke();
    return -1L;
  }
}
