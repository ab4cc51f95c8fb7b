/*
 * Base row type holding one text label, set once and read by getText.
 */
package com.fendebex.pulse.pojos;

public class SettingsRow
{
    private String text;

    public SettingsRow(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
}
