/*
 * Process-wide Android Application that, on creation, sets the default font through ViewPump,
 * registers itself for process lifecycle events, creates the cookie store, derives three keys and
 * reads package info into static fields. Each foreground entry cancels any pending background
 * countdown and starts the SDK through SecurityFacade with the pinned trust manager and a callback
 * that saves returned cookies. Each background entry starts at most one countdown, and that
 * countdown stops the SDK when it ends. The static fields are shared state that the rest of the
 * app reads after onCreate fills them.
 */
package com.priteRia.application;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.priteRia.CertificatePins;
import com.priteRia.R;
import com.priteRia.listeners.Secrets;
import com.priteRia.rest.PinnedTrustManager;
import com.priteRia.storage.PreferenceStore;
import com.priteRia.security.SecurityFacade;
import com.priteRia.security.common.AlreadyActiveException;
import com.priteRia.security.common.CookiesCallback;
import com.priteRia.security.common.HttpBasicAuthCredentials;
import com.priteRia.security.common.NotActiveException;
import com.priteRia.security.common.SecurityRuntimeException;
import com.priteRia.security.common.StartParameters;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;
import com.cyvevex.digipass.sdk.utils.crypto.aes.AesCtrCipher;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.Map;

import javax.net.ssl.X509TrustManager;

public class ApplicationClass extends MultiDexApplication implements LifecycleObserver, Secrets {
  /**
   * These stay "unknown" if loadPackageInfo fails, because its catch swallows every exception.
   */
  public static String versionCode = "unknown";
  public static String versionName = "unknown";
  public static String appName = "unknown";
  public static int pageWidth = 320;
  public static int pageHeight = 100;
  public static String osVersion;
  public static int buildNumber;
  public static String secretKeyOne;
  public static String secretKeyTwo;
  public static String secretKeyThree;
  public static String extraConfig;
  public static Language language;
  public static long lastStopTime = 0;
  public static char[] quoteChars = new char[]{'\'', '\"'};
  private final String tag = ApplicationClass.class.getSimpleName();
  /**
   * Non-null only while a background countdown is pending; onEnterForeground and onFinish reset it
   * to null, and onEnterBackground checks it so it never runs two timers.
   */
  private CountDownTimer countDownTimer;
  /**
   * Assigned in onCreate; the SDK's cookie callback writes non-empty cookie maps into it.
   */
  private PreferenceStore cookieStore;

  @Override
  public void onCreate() {
    super.onCreate();
    //set OS Version
    osVersion = Build.VERSION.RELEASE.replace(".", "");
    buildNumber=1476;

    // Installs a Calligraphy interceptor so inflated text views default to OpenSans-Regular, and a
    // view can name another font through the R.attr.fontPath attribute.
    ViewPump.init(ViewPump.builder()
      .addInterceptor(
        new CalligraphyInterceptor(
          new CalligraphyConfig.Builder()
            .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
            .setFontAttrId(R.attr.fontPath)
            .build()))
      .build());
    // Subscribes to process-wide ON_START and ON_STOP, which follow the app as a whole coming to
    // the foreground and going to the background, not single activities.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    cookieStore = new PreferenceStore(this);
    loadSecrets();
    loadPackageInfo();

  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onEnterForeground() {
    Log.d(tag, "onEnterForeground");

    // Coming back before the countdown ends cancels it, so the SDK is not stopped and the next
    // background period starts a full new timeout.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
    // If the SDK is still running from before, start may throw AlreadyActiveException, which
    // startBelteTra catches and logs.
    startBelteTra();
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onEnterBackground() {
    Log.d(tag, "onEnterBackground");

    // A repeated ON_STOP without an ON_START in between keeps the running timer instead of
    // restarting it.
    if (countDownTimer == null) {
      // With sessionTimeoutMinutes = 15, the total is 15 minutes, ticking every 5000 ms.
      countDownTimer =
          new CountDownTimer(CertificatePins.sessionTimeoutMinutes * 60_000L, 5000L) {

            @Override
            public void onTick(long millisUntilFinished) {
              Log.d(tag, "on tick " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
              try {
                Log.d(tag, "stop beltetra");
                SecurityFacade.stop();
              } catch (NotActiveException e1) {
                // An SDK that is no longer running is only logged as a warning here.
                Log.w(tag, e1);
              } catch (SecurityRuntimeException e2) {
                Log.e(tag, "Unknown BelteTra exception.", e2);
              }

              // Clearing the field lets the next ON_STOP create a new timer.
              countDownTimer = null;
            }
          }.start();
    }
  }


  private void startBelteTra() {
    HttpBasicAuthCredentials httpBasicAuthCredentials =
        new HttpBasicAuthCredentials("app-user", "YOUR_PASSWORD");

    // The shared trust manager from PinnedTrustManager is handed to the SDK unchanged.
    X509TrustManager trustManager = PinnedTrustManager.pinnedTrustManager;

    try {
      SecurityFacade.start(
          StartParameters.from(
              this,
              // the setting etoken.sdk.url points the SDK at another server (the stand-in, see the README)
              System.getProperty("etoken.sdk.url", "https://api.bank.example/api/tm/e-token-android/android"),
              100,
              httpBasicAuthCredentials,
              "tmSdkKey_production.pem",
              true,
              trustManager,
              new CookiesCallback() {
                @Override
                public void onCookiesResult(Map<String, String> cookies) {
                  // Logs true when the SDK returned no cookies.
                  Log.d("appp", "onCookiesResult" +cookies.isEmpty());
                  // An empty map leaves previously stored cookies untouched instead of overwriting
                  // them with nothing.
                  if (!cookies.isEmpty()) {
                    cookieStore.setCookies(cookies);
                    // Only the cookie names are printed, not their values.
                    for (Map.Entry<String, String> entry : cookies.entrySet()) {
                      String key = entry.getKey();
                      System.out.println("Key: " + key);
                    }

                  }
                }
              }));


    } catch (AlreadyActiveException e0) {
      // Reached when start runs while the SDK is still active, for example on a return to the
      // foreground before the countdown stopped it; nothing else is done.
      Log.e("appp", "Starting SDK when already active.", e0);
    } catch (SecurityRuntimeException e1) {
      // AlreadyActiveException is a subclass, so it has to be caught before this clause.
      Log.e("appp", "Unknown BelteTra exception.", e1);
    }
  }

  /**
   * If a decode step fails, its result has no data and that key stays null.
   */
  private void loadSecrets() {
    // Each key is the hex form of decryptWithTables applied to the first entries of two hex
    // constant arrays: SALT_HEX, TAG_HEX or IV_HEX as the first argument and the matching KEY_BLOB
    // as the second.
    secretKeyOne =
      CryptoUtils.toHex(
        AesCtrCipher.decryptWithTables(
          CryptoUtils.hexToBytes(SALT_HEX[0]),
          CryptoUtils.hexToBytes(KEY_BLOB_1[0])).getData());
    secretKeyTwo =
      CryptoUtils.toHex(
        AesCtrCipher.decryptWithTables(
          CryptoUtils.hexToBytes(TAG_HEX[0]),
          CryptoUtils.hexToBytes(KEY_BLOB_2[0])).getData());
    secretKeyThree =
      CryptoUtils.toHex(
        AesCtrCipher.decryptWithTables(
          CryptoUtils.hexToBytes(IV_HEX[0]),
          CryptoUtils.hexToBytes(KEY_BLOB_3[0])).getData());
  }

  private void loadPackageInfo() {
    PackageInfo pinfo;
    try {
      // Any failure here, including a missing package entry, leaves the three fields at their
      // earlier values, which are "unknown" on the first run.
      pinfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
      versionCode = String.valueOf(pinfo.versionCode);
      // String.valueOf turns a null versionName into the text "null" rather than throwing.
      versionName = String.valueOf(pinfo.versionName);
      appName = getString(R.string.app_name);
    } catch (Exception ignored) {
    }
  }

  public enum Language {
    RO,
    EN,
  }
}
