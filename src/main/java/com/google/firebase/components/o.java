package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Routes events to handlers registered per key, each run on its own executor. Events published
 * before enablePublishingAndFlushPending() are held and delivered by it in arrival order.
 */
class o implements com.google.firebase.events.Publisher, com.google.firebase.events.Subscriber {
  private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.events.EventHandler<Object>, Executor>> handlerMap;
  private final Executor defaultExecutor;
  // Events published before enablePublishingAndFlushPending() is called are queued here; null once
  // they have been delivered.
  private Queue<com.google.firebase.events.Event<?>> pendingEvents;

  o(Executor defaultExecutor) {
    this.handlerMap = new HashMap<>();
    this.pendingEvents = new ArrayDeque<>();
    this.defaultExecutor = defaultExecutor;
  }

  public void publish(final com.google.firebase.events.Event<?> event) {
    Preconditions.checkNotNull(event);

    // The lock covers only the queue check. Handlers always run outside it, so a handler may
    // publish or register without deadlocking.
    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }

    // This iterates a live ConcurrentHashMap entry set outside the lock. A handler added during
    // delivery may or may not receive this event.
    for (final Map.Entry<com.google.firebase.events.EventHandler<Object>, Executor> entry : getHandlers(event)) {
      entry.getValue().execute(() -> ((com.google.firebase.events.EventHandler) entry.getKey()).handle(event));
    }
  }

  private synchronized Set<Map.Entry<com.google.firebase.events.EventHandler<Object>, Executor>> getHandlers(com.google.firebase.events.Event<?> event) {
    // This is an exact key match on event.getType(). Handlers registered under any other key never see
    // the event.
    Map<com.google.firebase.events.EventHandler<Object>, Executor> handlers = handlerMap.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }

    return handlers.entrySet();
  }

  @Override
  public synchronized <T> void subscribe(Class<T> type, Executor executor,
      com.google.firebase.events.EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!handlerMap.containsKey(type)) {
      handlerMap.put(type,
          new ConcurrentHashMap<com.google.firebase.events.EventHandler<Object>, Executor>());
    }
    // Registering the same handler again for a type replaces its executor and does not add a
    // second delivery.
    handlerMap.get(type).put((com.google.firebase.events.EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, com.google.firebase.events.EventHandler<? super T> handler) {
    subscribe(type, defaultExecutor, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type,
      com.google.firebase.events.EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    // The type's map is dropped once its last handler goes.
    if (handlerMap.containsKey(type) && handlerMap.get(type).remove(handler) != null && handlerMap.get(type).isEmpty()) {
      handlerMap.remove(type);
    }
  }

  final void enablePublishingAndFlushPending() {
    Queue<com.google.firebase.events.Event<?>> oldPendingEvents;
    synchronized (this) {
      if (pendingEvents != null) {
        oldPendingEvents = pendingEvents;
        // The field is cleared under the lock before the drain. Events published from here on,
        // including by publish(event) below, dispatch directly and are not queued again.
        pendingEvents = null;
      } else {
        oldPendingEvents = null;
      }
    }

    if (oldPendingEvents != null) {
      for (com.google.firebase.events.Event<?> event : oldPendingEvents) {
        publish(event);
      }
    }
  }
}
