/*
 * Declares an empty public class that has no fields, methods or behavior.
 */
package com.fendebex.pulse;

public class DataBindingTriggerClass {
}
