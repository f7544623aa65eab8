/*
 * Holds the integer status code a check returns, plus the exception that caused it when there is
 * one; only the code can be read back.
 */
package com.cyvevex;

public class CheckResult
{
    private int       code;
    private Exception cause;

    public CheckResult(int code)
    {
        this.code = code;
    }

    public CheckResult(Exception cause, int code)
    {
        this.cause = cause;
        this.code = code;
    }
    
    public int getCode()
    {
        return this.code;
    }
}
