/*
 * Settings row that passes its text to SettingsRow, which stores and returns it.
 */
package com.fendebex.pulse.pojos;

public class InfoRow extends SettingsRow
{
    private String  text;

    public InfoRow(String text)
    {
        super(text);
    }
}
