/*
 * SettingsRow subtype that only passes its text to the parent constructor.
 */
package com.fendebex.pulse.pojos;

public class SetupDeviceRow extends SettingsRow
{
    public SetupDeviceRow(String text)
    {
        super(text);
    }
}
