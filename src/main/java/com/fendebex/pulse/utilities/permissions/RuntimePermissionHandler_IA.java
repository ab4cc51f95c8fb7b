/*
 * Declares a final class with no fields, methods or explicit constructors.
 */
package com.fendebex.pulse.utilities.permissions;

public final class RuntimePermissionHandler_IA {
}
