/*
 * Declares an empty final class with no fields or methods.
 */
package com.fendebex.discover.ui.custom.streaks_progress.components;

public final class BaseItem_IA {
}
