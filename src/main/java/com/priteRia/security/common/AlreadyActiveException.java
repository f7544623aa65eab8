/*
 * Unchecked error signalling that start() was called while the SDK is already running.
 */
package com.priteRia.security.common;

/** SDK is already active. */
public final class AlreadyActiveException extends SecurityRuntimeException
{
  public AlreadyActiveException()
  {
    super("SDK is already active. You must call stop() before calling start() again.");
  }
}
