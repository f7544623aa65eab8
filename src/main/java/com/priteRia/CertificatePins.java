/*
 * Holds app-wide constants as public static fields: host and pin pairs for the test, UAT and
 * production API hosts, plus the background timeout that ApplicationClass turns into its countdown
 * length. Each Pair keeps the host name first and a pin string made of sha256/ and Base64 text
 * second. None of the fields is final, so any code can reassign them at run time.
 */
package com.priteRia;

import androidx.core.util.Pair;

public class CertificatePins {
  //api test
  public static Pair<String, String> apiTestPinA =
    new Pair("apitest.bank.example", "sha256/5XaVaWBQmciTddVcyoCQz8ms4jLm8lN//vlMlIcbjhk=");
  public static Pair<String, String> apiTestPinB =
    new Pair("apitest.bank.example", "sha256//tl0dozOBo6yJU8RK5NULVyOiExRPeWvz47CWyOinII=");


  //api uat
  public static Pair<String, String> apiUatPinA =
    new Pair("apiuat.bank.example", "sha256/Lgc3AwniFfBc5tt7TOVTKZ5d0uwkBLdQG65PcbqHDNY=");
  /**
   * Three pairs name this host and each carries one pin, so the host's full set is apiUatPinA,
   * apiUatPinB and apiUatPinC together.
   */
  public static Pair<String, String> apiUatPinB =
    new Pair("apiuat.bank.example", "sha256/FkhvFSIjBTE62Sl2lnbTOXCeddl/H3/aHGYDzOQbRms=");
  public static Pair<String, String> apiUatPinC =
    new Pair("apiuat.bank.example", "sha256/lPQGCO54B6dAjgslnCuNqBfLcBfqyepRWZUVJ5Sg5zg=");


  // api prod
  public static Pair<String, String> apiPinA =
    new Pair("api.bank.example", "sha256/NI3ItwCEiLFxli5sjWwmzwWzDvvVYzZM8eTHTGuWwyc=");
  public static Pair<String, String> apiPinB =
    new Pair("api.bank.example", "sha256/zf0zfjpjKahU7oRkRvF7C+qoR+J7XTxkzxfRRlapouk=");

  //wsapi prod
  public static Pair<String, String> wsApiPin =
    new Pair("wsapi.bank.example", "sha256/UCs6t4oLCPOl9SQUUNkEpKv4JXMx/TvQJXkyddnfVgU=");

  /**
   * Minutes in the background before ApplicationClass stops the profiling SDK.
   */
  public static short sessionTimeoutMinutes=15;



}
