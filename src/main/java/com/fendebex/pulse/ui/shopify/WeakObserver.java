/*
 * Adapts an RxJava Observer so each event reaches a callback that gets the target as its first
 * argument, without the subscription keeping the target strongly reachable. Each event method
 * reads the weak reference once and drops the event silently if the target was collected or no
 * action was supplied.
 */
package com.fendebex.pulse.ui.shopify;

import java.lang.ref.WeakReference;

import rx.Observer;
import rx.functions.Action1;
import rx.functions.Action2;

/**
 * An observer that holds its target only through a weak reference and forwards events to the given
 * actions while the target is still reachable.
 */
public final class WeakObserver<TARGET, RESPONSE> implements Observer<RESPONSE> {

  /**
   * A weak reference to the target.
   */
  private final WeakReference<TARGET> targetRef;

  /**
   * Either action may be null; the matching event is then ignored rather than failing.
   */
  private final Action2<TARGET, RESPONSE> onNextDelegateAction;
  private final Action2<TARGET, Throwable> onErrorDelegateAction;

  private final Action1<TARGET> onCompleteDelegateAction;

  public WeakObserver(TARGET target,
      Action2<TARGET, RESPONSE> onNextDelegateAction,
      Action2<TARGET, Throwable> onErrorDelegateAction) {
    targetRef = new WeakReference<>(target);
    this.onNextDelegateAction = onNextDelegateAction;
    this.onErrorDelegateAction = onErrorDelegateAction;
    // The three-argument form leaves completion unhandled, so onCompleted always does nothing for
    // it.
    onCompleteDelegateAction = null;

  }

  public WeakObserver(TARGET target,
      Action2<TARGET, RESPONSE> onNextDelegateAction,
      Action2<TARGET, Throwable> onErrorDelegateAction,
      Action1<TARGET> onCompleteDelegateAction) {
    targetRef = new WeakReference<>(target);
    this.onNextDelegateAction = onNextDelegateAction;
    this.onErrorDelegateAction = onErrorDelegateAction;
    this.onCompleteDelegateAction = onCompleteDelegateAction;

  }

  @Override
  public void onNext(RESPONSE response) {
    // The local holds the target strongly for the whole call, so it cannot be cleared between the
    // null check and the action.
    TARGET target = targetRef.get();
    if (target != null && onNextDelegateAction != null) {
      onNextDelegateAction.call(target, response);
    }
  }

  @Override
  public void onError(Throwable e) {
    TARGET target = targetRef.get();
    if (target != null && onErrorDelegateAction != null) {
      onErrorDelegateAction.call(target, e);
    }
  }

  @Override
  public void onCompleted() {
    TARGET target = targetRef.get();
    if (target != null && onCompleteDelegateAction != null) {
      onCompleteDelegateAction.call(target);
    }
  }
}
