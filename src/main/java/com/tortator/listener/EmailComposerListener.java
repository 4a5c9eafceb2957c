/*
 * Callback for opening an email composer prefilled with an address and subject.
 */
package com.tortator.listener;

public interface EmailComposerListener {
    void openEmailComposer(String emailAddress, String emailSubject);
}
