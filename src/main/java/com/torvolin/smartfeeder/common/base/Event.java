package com.torvolin.smartfeeder.common.base;

/**
 * Base of every event posted on EventBus. Subscribers take an Event and tell the kinds apart with
 * instanceof; the event classes carry their own payload fields.
 */
public class Event {
}
