package com.ralverio.invizimalsboth;

/**
 * Stand-in for In-app Billing's IabResult: a response code (0 is success) and a message.
 */
public class IabResult
{
    private final int response;
    private final String message;

    public IabResult(int response, String message)
    {
        this.response = response;
        this.message = message;
    }

    public int getResponse()
    {
        return response;
    }

    public boolean isFailure()
    {
        return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String toString()
    {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
