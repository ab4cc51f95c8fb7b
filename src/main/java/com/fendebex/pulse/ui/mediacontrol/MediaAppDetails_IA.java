/*
 * Declares an empty final class with no fields or methods.
 */
package com.fendebex.pulse.ui.mediacontrol;

public final class MediaAppDetails_IA {
}
