/*
 * Settings row carrying a color value and a drawable value alongside the text stored by
 * SettingsRow.
 */
package com.fendebex.pulse.pojos;

public class SettingsBasicRow extends SettingsRow
{
    public static final int TYPE_USER         = 0;
    public static final int TYPE_APP_SETTINGS = 1;
    private int             drawable;
    private String          text;
    private int color;

    /**
     * color and drawable are both int, so swapping them at a call site still compiles.
     */
    public SettingsBasicRow(String text, int color, int drawable )
    {
        super(text);
        this.drawable = drawable;
        this.text = text;
        this.color = color;
    }

    public int getColor()
    {
        return color;
    }

    public int getDrawable()
    {
        return drawable;
    }
}
