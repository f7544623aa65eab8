package com.priteRia.security.common;

import android.view.InputEvent;

/**
 * Listener for user input events.
 */
@FunctionalInterface
public interface InputEventListener {

    /**
     * Called when a user input event occurs.
     *
     * @param e input event occurring in the application.
     */
    void onNewInputEvent(InputEvent e);
}
