/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.fendebex.pulse.views;

public class TapButton {
}
