/*
 * Unchecked error signalling an SDK call made while the SDK is not running.
 */
package com.priteRia.security.common;

/** SDK is not active. */
public final class NotActiveException extends SecurityRuntimeException
{
  public NotActiveException()
  {
    super("SDK is not active. You must call start() to activate it.");
  }
}
