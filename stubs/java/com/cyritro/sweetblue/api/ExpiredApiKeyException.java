// Stand-in for SweetBlue's ExpiredApiKeyException (renamed SweetBlue copy, not served by any registry).
package com.cyritro.sweetblue.api;

public class ExpiredApiKeyException extends RuntimeException
{
    public ExpiredApiKeyException(String message)
    {
        super(message);
    }
}
