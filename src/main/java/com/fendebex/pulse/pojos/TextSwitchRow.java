/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.fendebex.pulse.pojos;

public class TextSwitchRow
{
}
