/*
 * Declares a callback with a single no-argument complete method, so it can be written as a lambda.
 */
package com.fendebex.pulse.ui.library.setlists;

@FunctionalInterface
interface IBackgroundTask{
void complete();
}
