/*
 * Holds one name string, set at construction and only read afterwards.
 */
package com.fendebex.pulse.pojos;

public class ImageTextRow
{
    private String name;

    public ImageTextRow(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
