// Stand-in for SweetBlue's UhOhListener (renamed SweetBlue copy, not served by any registry): a problem of the
// phone's Bluetooth stack and what to do about it.
package com.cyritro.sweetblue;

public interface UhOhListener
{
    class UhOhEvent
    {
        private final String uhOh;
        private final String remedy;

        UhOhEvent(String uhOh, String remedy)
        {
            this.uhOh = uhOh;
            this.remedy = remedy;
        }

        public String uhOh() { return uhOh; }
        public String remedy() { return remedy; }
    }

    void onEvent(UhOhEvent e);
}
