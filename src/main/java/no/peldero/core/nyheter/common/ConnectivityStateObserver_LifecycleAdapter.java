/*
 * Relays Lifecycle events to one ConnectivityStateObserver: ON_START calls its start, ON_STOP its
 * stop and ON_DESTROY its destroy. Other events, and the onAny pass, return without calling
 * anything. When a MethodCallsLogger is supplied, it must approve each method name before that
 * method runs, so one dispatch cannot call the same method twice.
 */
package no.peldero.core.nyheter.common;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ConnectivityStateObserver_LifecycleAdapter implements GeneratedAdapter {

  final ConnectivityStateObserver mReceiver;

  ConnectivityStateObserver_LifecycleAdapter(ConnectivityStateObserver receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("start", 1)) {
        mReceiver.start();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("stop", 1)) {
        mReceiver.stop();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("destroy", 1)) {
        mReceiver.destroy();
      }
      return;
    }
  }
}
