/*
 * Callback receiving a finished request's result, or null, with its request code.
 */
package com.tortator.listener;

public interface ResultListener {
    void onResponse(Object response, int resultCode);
}
