/*
 * Declares an empty final class that holds no state or behavior.
 */
package net.simonvt.datepicker;

public final class DatePicker_IA {
}
