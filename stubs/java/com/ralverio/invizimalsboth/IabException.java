package com.ralverio.invizimalsboth;

/**
 * Stand-in for In-app Billing's IabException, thrown by IabHelper.consume.
 */
public class IabException extends Exception
{
    public IabException(int response, String message)
    {
        super(new IabResult(response, message).toString());
    }
}
