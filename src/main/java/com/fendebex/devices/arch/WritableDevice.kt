/*
 * Empty marker interface with no members; ConfigurableDevice builds on it.
 */
package com.fendebex.devices.arch

interface WritableDevice
