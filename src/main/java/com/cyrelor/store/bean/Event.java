/*
 * An immutable EventBus message. Subscribers branch on the tag and may read the text, which is
 * null when the one-argument constructor is used.
 */
package com.cyrelor.store.bean;

/**
 * EventBus message: a tag saying what happened and an optional text.
 */
public class Event {

    private final int tag;
    private final String msg;

    public Event(int tag) {
        this(tag, null);
    }

    public Event(int tag, String msg) {
        this.tag = tag;
        this.msg = msg;
    }

    public int getTag() {
        return tag;
    }

    public String getMsg() {
        return msg;
    }
}
