/*
 * Declares an empty final class; it cannot be subclassed and holds nothing.
 */
package no.nordicsemi.android.dfu;

public final class SecureDfuImpl_IA {
}
