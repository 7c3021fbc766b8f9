/*
 * Relays Lifecycle events to one RecyclerViewItemsVisibilityTracker. ON_RESUME calls its onResume
 * and ON_PAUSE calls its onPause; every other event, and the onAny pass, returns without calling
 * anything. If a MethodCallsLogger is passed, a method runs only when the logger approves its
 * name, so the same method is not invoked twice within one dispatch.
 */
package no.peldero.core.nyheter.bus;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class RecyclerViewItemsVisibilityTracker_LifecycleAdapter implements GeneratedAdapter {

  final RecyclerViewItemsVisibilityTracker mReceiver;

  RecyclerViewItemsVisibilityTracker_LifecycleAdapter(RecyclerViewItemsVisibilityTracker receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("onResume", 1)) {
        mReceiver.onResume();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("onPause", 1)) {
        mReceiver.onPause();
      }
      return;
    }
  }
}
