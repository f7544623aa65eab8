/*
 * Each constructor sets the code plus at most one of version or cause, and the other stays null;
 * getCode is the one accessor.
 */
package com.cyvevex;

/**
 * Outcome of TamperDetector.parse2: a code, where 0 means success, the rules version text on
 * success, and the exception behind an internal failure.
 */
public class ParseResult
{
    private int       code;
    private String    version;
    private Exception cause;

    public ParseResult(int code)
    {
        this.code = code;
    }

    public ParseResult(int code, String version)
    {
        this.code = code;
        this.version = version;
    }

    public ParseResult(Exception cause, int code)
    {
        this.cause = cause;
        this.code = code;
    }

    public int getCode()
    {
        return this.code;
    }
}
