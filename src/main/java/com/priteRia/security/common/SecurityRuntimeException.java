/*
 * Unchecked base type for the SDK errors, so one clause can catch both subclasses once they have
 * been caught first. Each constructor passes its arguments straight to RuntimeException.
 */
package com.priteRia.security.common;

/** BelteTra exception. */
public class SecurityRuntimeException extends RuntimeException
{
  public SecurityRuntimeException() {}

  public SecurityRuntimeException(String message)
  {
    super(message);
  }

  public SecurityRuntimeException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public SecurityRuntimeException(Throwable cause)
  {
    super(cause);
  }

  /**
   * Passing false for enableSuppression or writableStackTrace yields an exception without a
   * suppressed list or without a filled stack trace.
   */
  public SecurityRuntimeException(
      String message,
      Throwable cause,
      boolean enableSuppression,
      boolean writableStackTrace)
  {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
