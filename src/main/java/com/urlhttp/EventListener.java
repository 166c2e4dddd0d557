/*
 * Hooks for the stages of a Call, each doing nothing until overridden. The Factory makes one
 * listener per Call, and Call.execute fires the hooks in stage order, with failures going to
 * requestFailed or responseFailed and then callFailed.
 */
package com.urlhttp;

import java.io.IOException;

/** Observes the stages of one {@link Call}; every method is a no-op by default. */
public abstract class EventListener {

    public interface Factory {
        EventListener create(Call call);
    }

    public void callStart(Call call) {
    }

    public void connectStart(Call call) {
    }

    public void connectEnd(Call call) {
    }

    public void requestHeadersEnd(Call call, Request request) {
    }

    public void responseHeadersEnd(Call call, Response response) {
    }

    public void responseBodyEnd(Call call, Response response) {
    }

    public void responseFailed(Call call, IOException ioe) {
    }

    public void requestFailed(Call call, IOException ioe) {
    }

    public void callEnd(Call call) {
    }

    /**
     * Takes Throwable because execute also reports RuntimeExceptions here, not only IOExceptions.
     */
    public void callFailed(Call call, Throwable t) {
    }
}
