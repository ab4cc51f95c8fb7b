// Stand-in for SweetBlue's InvalidApiKeyException (renamed SweetBlue copy, not served by any registry).
package com.cyritro.sweetblue.api;

public class InvalidApiKeyException extends RuntimeException
{
    public InvalidApiKeyException(String message)
    {
        super(message);
    }
}
