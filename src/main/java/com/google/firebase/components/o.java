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
 * before a() are held and delivered by a() in arrival order.
 */
class o implements com.google.firebase.events.Publisher, com.google.firebase.events.Subscriber {
  private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.events.EventHandler<Object>, Executor>> a;
  private final Executor c;
  // Events published before a() is called are queued here; null once they have been delivered.
  private Queue<com.google.firebase.events.Event<?>> b;

  o(Executor defaultExecutor) {
    this.a = new HashMap<>();
    this.b = new ArrayDeque<>();
    this.c = defaultExecutor;
  }

  public void publish(final com.google.firebase.events.Event<?> event) {
    Preconditions.checkNotNull(event);

    // The lock covers only the queue check. Handlers always run outside it, so a handler may
    // publish or register without deadlocking.
    synchronized (this) {
      if (b != null) {
        b.add(event);
        return;
      }
    }

    // This iterates a live ConcurrentHashMap entry set outside the lock. A handler added during
    // delivery may or may not receive this event.
    for (final Map.Entry<com.google.firebase.events.EventHandler<Object>, Executor> entry : b(event)) {
      entry.getValue().execute(() -> ((com.google.firebase.events.EventHandler) entry.getKey()).handle(event));
    }
  }

  private synchronized Set<Map.Entry<com.google.firebase.events.EventHandler<Object>, Executor>> b(com.google.firebase.events.Event<?> event) {
    // This is an exact key match on event.getType(). Handlers registered under any other key never see
    // the event.
    Map<com.google.firebase.events.EventHandler<Object>, Executor> handlers = a.get(event.getType());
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
    if (!a.containsKey(type)) {
      a.put(type,
          new ConcurrentHashMap<com.google.firebase.events.EventHandler<Object>, Executor>());
    }
    // Registering the same handler again for a type replaces its executor and does not add a
    // second delivery.
    a.get(type).put((com.google.firebase.events.EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, com.google.firebase.events.EventHandler<? super T> handler) {
    subscribe(type, c, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type,
      com.google.firebase.events.EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    // The type's map is dropped once its last handler goes.
    if (a.containsKey(type) && a.get(type).remove(handler) != null && a.get(type).isEmpty()) {
      a.remove(type);
    }
  }

  final void a() {
    Queue<com.google.firebase.events.Event<?>> oldPendingEvents;
    synchronized (this) {
      if (b != null) {
        oldPendingEvents = b;
        // The field is cleared under the lock before the drain. Events published from here on,
        // including by publish(event) below, dispatch directly and are not queued again.
        b = null;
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
