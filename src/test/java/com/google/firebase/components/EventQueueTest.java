/*
 * Checks, through recording executors, which executor runs each subscriber callback and in what
 * order. Each executor logs its name and then runs the task at once on the calling thread, so the
 * expected strings interleave executor names with handler output. The first test checks delivery
 * by event type, the second what happens to events published before
 * enablePublishingAndFlushPending.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;

import com.google.firebase.events.Event;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** The event bus of the components runtime (class o). */
public class EventQueueTest {

    /**
     * Shared by every executor and handler in a test; JUnit makes a new test object for each test
     * method, so each test starts with an empty log.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * The name is logged before the task runs, so in the expected string an executor's name always
     * comes before the output of the handler it ran.
     */
    private Executor executor(final String name) {
        return r -> {
            log.add(name);
            r.run();
        };
    }

    /** Subscribers of a type get its events on their own executor; other types get none. */
    @Test
    public void deliversToSubscribersOfTheType() {
        o bus = new o(executor("default"));
        bus.enablePublishingAndFlushPending();
        bus.subscribe(String.class, executor("own"), e -> log.add("text " + e.getPayload()));
        bus.subscribe(Integer.class, e -> log.add("number " + e.getPayload()));

        bus.publish(new Event<>(String.class, "hi"));
        bus.publish(new Event<>(Integer.class, 5));
        bus.publish(new Event<>(Long.class, 6L));

        // "own" runs the String handler and "default" the Integer one, since that subscriber gave
        // no executor; the Long event adds nothing because no Long subscriber exists.
        assertEquals("[own, text hi, default, number 5]", log.toString());
    }

    /** Events published before enablePublishingAndFlushPending() are held, then delivered by it once and in order; later ones go straight out. */
    @Test
    public void holdsEventsUntilStarted() {
        o bus = new o(executor("default"));
        bus.subscribe(String.class, e -> log.add(e.getPayload()));
        bus.publish(new Event<>(String.class, "first"));
        bus.publish(new Event<>(String.class, "second"));
        assertEquals("[]", log.toString());

        bus.enablePublishingAndFlushPending();
        bus.publish(new Event<>(String.class, "third"));
        // The second call must not replay "first" and "second": each appears once in the expected
        // log.
        bus.enablePublishingAndFlushPending();

        assertEquals("[default, first, default, second, default, third]", log.toString());
    }
}
