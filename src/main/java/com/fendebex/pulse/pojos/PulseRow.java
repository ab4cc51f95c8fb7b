/*
 * Settings row for a connection state; it maps an int state to a status text and a flag.
 */
package com.fendebex.pulse.pojos;

public class PulseRow extends SettingsRow
{
    public static final int NOT_CONNECTED = 0;
    /**
     * CONNECTED equals NOT_CONNECTED, so either constant takes the first branch in the
     * constructor; only a nonzero state reaches the else branch.
     */
    public static final int CONNECTED = 0;
    private String          text;
    private boolean         connected     = false;
    private String          connectionText;

    public PulseRow(String text, int connectionState)
    {
        super(text);
        // State 0 gives the text "Connected" with connected false; any other value gives "Offline"
        // with connected true.
        if (connectionState == NOT_CONNECTED)
        {
            connectionText = "Connected";
            connected = false;
        }
        else
        {
            connectionText = "Offline";
            connected = true;
        }
    }

    private String getConnectionText()
    {
        return connectionText;
    }

    private boolean getConnectionState()
    {
        return connected;
    }
}
