package com.priteRia.security;

import com.priteRia.security.common.InputEventListener;
import com.priteRia.security.common.StartParameters;
import com.priteRia.security.common.TransactionParameters;
import com.sdk.core.internal.app.system.common.ConfigListener;
import com.sdk.core.internal.app.system.common.CoordinatorProvider;
import com.sdk.core.internal.app.system.common.UploadManager;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Facade for all BelteTra operations. */
public final class SecurityFacade
{
  /**
   * The single shared instance. All members are static, so callers never need this field to reach
   * the SDK.
   */
  public static final SecurityFacade INSTANCE = new SecurityFacade();

  /**
   * Resolved once, when the class loads. Every method below casts it to UploadManager, so the
   * coordinator must implement that type or each call throws ClassCastException.
   */
  private static final ConfigListener coordinator = CoordinatorProvider.ConnectionFactoryHolder.getCoordinator();

  private SecurityFacade() {}

  /**
   * Returns the listener that receives the user's input events.
   *
   * @return an object implementing {@link InputEventListener}
   */
  public static InputEventListener interaction()
  {
    // The returned listener should receive the app's input events while the SDK runs.
    return ((UploadManager) coordinator).getClient();
  }

  /**
   * Submits application login data.
   *
   * @param userName user name
   * @param profile user profile
   */
  public static void login(String userName, boolean profile)
  {
    ((UploadManager) coordinator).sendUserEvent(userName, profile);
  }

  /**
   * Activates protection against accessibility attacks.
   */
  public static void protectAgainstAccessibility()
  {
    ((UploadManager) coordinator).startAccessibilityChecks();
  }

  /**
   * Submits a screen transition.
   *
   * @param timestampMillis time in milliseconds at which the transition occurred
   */
  public static void screen(long timestampMillis)
  {
    ((UploadManager) coordinator).sendTimestamp(timestampMillis);
  }

  /**
   * Starts the SDK.
   *
   * @param params parameters
   */
  public static void start(StartParameters params)
  {
    // Adapts the Java CookiesCallback to the Kotlin Function1 the SDK expects. Returning
    // Unit.INSTANCE is how a Java class satisfies a Kotlin function with no result.
    var callback = new Function1<Map<String, String>, Unit>() {
      @Override
      public Unit invoke(Map<String, String> cookies)
      {
        // The callback is read when cookies arrive, not when start() runs, so a null callback
        // shows up only at that later point.
        params.getCallback().onCookiesResult(cookies);
        return Unit.INSTANCE;
      }
    };

    ((UploadManager) coordinator).configure(
        params.getContext(),
        params.getUrl(),
        params.getMaxKbps(),
        params.getHttpBasicAuthCredentials(), params.getKeyFilename(),
        params.getLoggingEnabled(),
        params.getTrustManager(),
        callback);

  }

  /**
   * Stops the SDK.
   */
  public static void stop()
  {
    ((UploadManager) coordinator).stop();
  }

  /**
   * Submits a transaction.
   *
   * @param params Parameters
   */
  public static void transaction(TransactionParameters params)
  {
    ((UploadManager) coordinator).sendEvent(params);
  }

  /**
   * Submits the current screen identifier.
   *
   * @param id current screen identifier
   */
  public static void screen(String id)
  {
    ((UploadManager) coordinator).sendHeartbeat(id);
  }
}
