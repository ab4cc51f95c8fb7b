/*
 * Declares an empty final class with no fields or methods.
 */
package com.fendebex.pulse.ui.library.songs;

public final class AnimatedExpandableListView_IA {
}
