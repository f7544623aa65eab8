/*
 * Checks a hex string of device-check rules and then tests the running device against those rules.
 * The first 256 hex characters are an RSA signature over the rest. The rest is decrypted into an
 * XML document, and its rules version must be at least 15. A fixed sequence of detectors then
 * reads lists and key/value pairs from that XML through XPath queries. The first detector that
 * reports a hit ends the run with -4601, XML and I/O failures map to -4605, and any other
 * exception gives -4600 with its cause. parse2 repeats the steps up to decryption and returns only
 * the version text. Every query re-parses the XML from the string, and the static key arrays are
 * only read, never written.
 */
package com.cyvevex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Environment;

import com.cyvevex.digipass.sdk.utils.crypto.CryptoResult;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * TamperDetector provides runtime environment verification capabilities.<br>
 */
public class TamperDetector
{
    /**
     * This inner class holds information about the operating system processes.
     */
    static class ProcessInfo
    {
        /**
         * Set from the status-file line matched by the first prefix in checkProcessOwners; stays
         * null when the file has no such line.
         */
        Integer   uid;
        /**
         * Set from the line matched by the second prefix; stays null when absent.
         */
        Integer   pid;
        /**
         * True only when the line matched by the third prefix ends with the text "0".
         */
        boolean   isRootUid;
        /**
         * True when the package manager returns a name for that id and the name has no colon;
         * false when no name is returned.
         */
        boolean   isMainProcess;
    }

    /**
     * Verify some checks that detect simulation/rooting activities of the execution environment.<br>
     * If a test fails, a tampering attempt is suspected to occur.
     */
    public static CheckResult verify(String ubiString, Context applicationContext)
    {
        // A null context is rejected here with its own code, before any format or signature work
        // is done.
        if (applicationContext == null)
        {
            return new CheckResult(-4607);
        }

        return verifyInternal(ubiString, applicationContext);
    }

    private static CheckResult verifyInternal(String ubiString, Context applicationContext)
    {
        // These codes are the same values parse2 uses, so callers can read both methods' results
        // the same way.
        final int CORRUPTED_CONTENT     = -4605;
        final int OUTDATED_RULES        = -4606;
        final int EXTERNAL_ATTACK       = -4601;
        final int INTERNAL_FAILURE      = -4600;

        try
        {
            // Step 1: check the UBI buffer has correct format
            if (ubiString == null)
            {
                return new CheckResult(-4602);
            }

            // The first 256 characters are the signature that verifySignature reads and decrypt
            // skips, so a shorter string would make substring(256) throw. A string of exactly 256
            // characters passes this check and leaves an empty content part.
            if (ubiString.length() < 256)
            {
                return new CheckResult(-4603);
            }

            // Only upper-case hex digits pass: a string containing "a"-"f" is rejected with -4604
            // even though it is valid hex.
            if (!ubiString.matches("[0-9A-F]+"))
            {
                return new CheckResult(-4604);
            }

            // Step 2: verify the UBI signature
            if (!verifySignature(ubiString))
            {
                return new CheckResult(CORRUPTED_CONTENT);
            }

            // Step 3: decrypt the UBI
            CryptoResult decryptUbi = decrypt(ubiString);
            // A nonzero code from either key derivation or decryption is reported as corrupted
            // content, the same as a bad signature.
            if (decryptUbi.getCode() != 0)
            {
                return new CheckResult(CORRUPTED_CONTENT);
            }
            // Converted with the platform default charset before being parsed as XML.
            String decryptedUbi = new String(decryptUbi.getData());

            // Step 4: check that the UBI is up-to-date
            int requiredVersion = 15;
            // The version text is parsed as a decimal int. Empty or non-numeric text throws
            // NumberFormatException, which the generic catch turns into INTERNAL_FAILURE. For
            // example, "14" is below 15 and gives OUTDATED_RULES, while "15" passes.
            int rulesVersion = Integer.parseInt(queryString(decryptedUbi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3846D5C9793489E28B")));
            if (rulesVersion < requiredVersion)
            {
                return new CheckResult(OUTDATED_RULES);
            }

            // Step 5: apply detection rules

            if (checkStackTraceClasses(decryptedUbi))
            {
                return new CheckResult(EXTERNAL_ATTACK);
            }

            // Detectors run in this fixed order, and the first hit returns at once. The later
            // package, command and process scans therefore run only when every earlier detector
            // found nothing.
            if (checkSuspiciousFiles(decryptedUbi))
            {
                return new CheckResult(EXTERNAL_ATTACK);
            }

            if (checkBuildTags(decryptedUbi))
            {
                return new CheckResult(EXTERNAL_ATTACK);
            }

            // Each detector that needs the context is also skipped when the context is null.
            if (applicationContext != null && checkReflectedValues(decryptedUbi, applicationContext))
            {
                return new CheckResult(EXTERNAL_ATTACK);
            }

            if (applicationContext != null && checkReflectedContains(decryptedUbi, applicationContext))
            {
                return new CheckResult(EXTERNAL_ATTACK);
            }

            if (applicationContext != null && checkInstalledPackages(decryptedUbi, applicationContext))
            {
                return new CheckResult(EXTERNAL_ATTACK);
            }

            if (checkWritableFiles(decryptedUbi))
            {
                return new CheckResult(EXTERNAL_ATTACK);
            }

            // This detector can throw InterruptedException, which is returned below with its cause
            // kept.
            if (checkExecutedCommands(decryptedUbi))
            {
                return new CheckResult(EXTERNAL_ATTACK);
            }

            if (applicationContext != null && checkDangerousPermissions(decryptedUbi, applicationContext))
            {
                return new CheckResult(EXTERNAL_ATTACK);
            }

            // The process id list is built once and shared by both process checks, so both see the
            // same snapshot.
            ArrayList<Integer> pids = listProcessIds();
            if (checkProcessStatus(decryptedUbi, pids))
            {
                return new CheckResult(EXTERNAL_ATTACK);
            }

            // Process ownership is only examined on API levels below 18.
            if (applicationContext != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                    && checkProcessOwners(decryptedUbi, applicationContext, pids))
            {
                return new CheckResult(EXTERNAL_ATTACK);
            }

            // Unlike the other detectors, this one reads nothing from the rules, so it runs with
            // fixed criteria whatever the version.
            if (applicationContext != null && checkMagisk(applicationContext))
            {
                return new CheckResult(EXTERNAL_ATTACK);
            }
        }
        catch (XPathExpressionException xpathExpressionExcep)
        {
            // Malformed queries, XML parse failures and I/O errors all count as corrupted content
            // rather than as an internal failure. The I/O errors include those raised while
            // building the public key.
            return new CheckResult(CORRUPTED_CONTENT);
        }
        catch (ParserConfigurationException parseConfigExcep)
        {
            return new CheckResult(CORRUPTED_CONTENT);
        }
        catch (SAXException exceptionSax)
        {
            return new CheckResult(CORRUPTED_CONTENT);
        }
        catch (IOException ioExcep)
        {
            return new CheckResult(CORRUPTED_CONTENT);
        }
        catch (InterruptedException exceptionInterrupted)
        {
            // An interrupted command wait keeps the exception as the cause.
            return new CheckResult(exceptionInterrupted, INTERNAL_FAILURE);
        }
        catch (Exception exception)
        {
            // Every other exception also ends here, including NumberFormatException from the
            // version or status parsing and runtime exceptions from bad paths.
            return new CheckResult(exception, INTERNAL_FAILURE);
        }

        // Success!
        return new CheckResult(0);
    }

    /**
     * Runs the same format, signature and decryption steps as verifyInternal, then returns the
     * rules version as text without comparing it to 15. There is no separate
     * XPathExpressionException catch, so a bad query falls into the generic catch and gives
     * INTERNAL_FAILURE, not CORRUPTED_CONTENT.
     */
    public static ParseResult parse2(String ubiString)
    {
        final int CORRUPTED_CONTENT     = -4605;
        final int INTERNAL_FAILURE      = -4600;

        try
        {
            // Step 1: check the UBI buffer has correct format
            if (ubiString == null)
            {
                return new ParseResult(-4602);
            }

            if (ubiString.length() < 256)
            {
                return new ParseResult(-4603);
            }

            if (!ubiString.matches("[0-9A-F]+"))
            {
                return new ParseResult(-4604);
            }

            // Step 2: verify the UBI signature
            if (!verifySignature(ubiString))
            {
                return new ParseResult(CORRUPTED_CONTENT);
            }

            // Step 3: decrypt the UBI
            CryptoResult decryptUbi = decrypt(ubiString);
            if (decryptUbi.getCode() != 0)
            {
                return new ParseResult(CORRUPTED_CONTENT);
            }
            String decryptedUbi = new String(decryptUbi.getData());

            String rulesVersion = queryString(decryptedUbi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3846D5C9793489E28B"));
            // The text is returned unparsed; XPath string evaluation yields "" when no node
            // matches, and that empty string still comes back with code 0.
            return new ParseResult(0, rulesVersion);
        }
        catch (ParserConfigurationException parseConfigExcep)
        {
            return new ParseResult(CORRUPTED_CONTENT);
        }
        catch (SAXException exceptionSax)
        {
            return new ParseResult(CORRUPTED_CONTENT);
        }
        catch (IOException ioExcep)
        {
            return new ParseResult(CORRUPTED_CONTENT);
        }
        catch (Exception exception)
        {
            return new ParseResult(exception, INTERNAL_FAILURE);
        }
    }



    // Check that the signature of the hex-encoded content is valid.
    // The first 256 hex characters hold the signature, the rest is the signed content.
    private static boolean verifySignature(String encodedContent) throws IOException
    {
        // 256 hex characters decode to a 128-byte signature. Everything after them is the signed
        // content, which decrypt later decodes from the same offset.
        byte[] content = CryptoUtils.hexToBytes(encodedContent.substring(256));
        byte[] signature = CryptoUtils.hexToBytes(encodedContent.substring(0, 256));

        // The four arrays are joined in this order into one encoded key before parsing;
        // PublicKeyFactory throws IOException if the joined bytes are not a valid key encoding.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(publicKeyHeader);
        out.write(publicKeyMiddle);
        out.write(publicKeyTail);
        out.write(publicKeyExponent);
        AsymmetricKeyParameter pubkey   = PublicKeyFactory.createKey(out.toByteArray());
        // Despite its name, this is the SHA-256 digest that RSADigestSigner applies to the content
        // before checking the PKCS#1 v1.5 signature.
        SHA256Digest    rsaEngine       = new SHA256Digest();
        RSADigestSigner digestSigner    = new RSADigestSigner(rsaEngine);

        // false puts the signer in verify mode, which needs a public key.
        digestSigner.init(false, pubkey);
        digestSigner.update(content, 0, content.length);
        // A mismatch returns false rather than throwing, so verify can map it to
        // CORRUPTED_CONTENT.
        return digestSigner.verifySignature(signature);
    }

    // Decrypt the content of a hex-encoded ubiString
    private static CryptoResult decrypt(String encodedContent)
    {
        // The decryption key is the data of a computeMac result over the two static arrays. A
        // nonzero code is passed back unchanged, so the caller treats it as a decryption failure.
        CryptoResult    result      = CryptoUtils.computeMac(sessionKeyData, wrappedKey);

        if (result.getCode() != 0)
        {
            return result;
        }

        // Skips the 256 signature characters, so exactly the bytes that passed signature checking
        // are decrypted.
        byte[] encodedData = CryptoUtils.hexToBytes(encodedContent.substring(256));
        byte[] key = result.getData();
        return CryptoUtils.decryptData((byte) 3, (byte) 3, key, sessionIv, encodedData);
    }


    /**
     * Detects whether classes with banned name prefixes appear in the current stack trace.
     *
     * @param ubi the unprotected ubi contents
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws XPathExpressionException
     * @throws SAXException
     */
    private static boolean checkStackTraceClasses(String ubi) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        // Matching is a case-sensitive prefix test on every frame's class name. An empty list
        // gives false, while an empty prefix string matches any frame, because startsWith("") is
        // always true.
        List<String> bannedPrefixes = queryStrings(ubi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3847CDC8792889E9CAC4C9E4507C56E6321193D6B4C0918092AD"));
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : elements)
        {
            for (String banPrefix : bannedPrefixes)
            {
                if (element.getClassName().startsWith(banPrefix))
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Detects the existence of suspicious content (file or directory) on the mobile device.
     *
     * @param ubi the unprotected ubi contents
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws XPathExpressionException
     * @throws SAXException
     */
    private static boolean checkSuspiciousFiles(String ubi) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        // Each entry is a full path. Its last segment, with every "*" removed, is the file name,
        // and the text before that segment is the directory.
        List<String> fileList = queryStrings(ubi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3847CDC8792889E9CAC3D0F859661AF7270C94"));
        for (String filePath : fileList)
        {
            String[] parts = filePath.split("\\/");
            String fileName = parts[parts.length - 1].replace("*", "");
            // Cuts the name plus one separator off the end. For "/x/y/name" (9 chars, name 4) it
            // keeps "/x/y". For "/x/y/name*" (10 chars) it keeps "/x/y/", because the removed star
            // is still counted in the length. An entry with no "/" makes the end index negative,
            // which throws and ends verification with INTERNAL_FAILURE.
            String path = filePath.substring(0, filePath.length() - (fileName.length() + 1));

            File pathPart = new File(path);
            if (new File(pathPart, fileName).exists())
            {
                return true;
            }
            else
            {
                // Sometimes, the names are suffixed by a number (-1 to -10).
                final String suffix = com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("43B7387E");
                // When the name ends with this suffix, ten numbered variants are probed. A name
                // "n" + suffix becomes "n-1" + suffix through "n-10" + suffix, and any occurrence
                // of the suffix inside the name is replaced too.
                if (fileName.endsWith(suffix))
                {
                    for (int i = 1; i <= 10; ++i)
                    {
                        String numberedName = fileName.replace(suffix, "-" + i + suffix);
                        if (new File(pathPart, numberedName).exists())
                        {
                            return true;
                        }
                    }
                }
            }

        }
        return false;
    }


    /**
     * Detects the existence of non-conform build tags on the mobile device.
     *
     * @param ubi the unprotected ubi contents
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws XPathExpressionException
     * @throws SAXException
     */
    private static boolean checkBuildTags(String ubi) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        List<String> acceptedBuildTags = queryStrings(ubi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3847CDC8792889E9CAD5CBFB4C7047F32F1D8F97A98E9284"));
        // A hit is an exact, case-sensitive match of Build.TAGS with any listed string. It is
        // reported as detection even though the local name says the tags are accepted.
        return acceptedBuildTags.contains(Build.TAGS);
    }


    /**
     * Detects whether a value read through a reflectively loaded lookup method equals a value listed in the UBI.
     *
     * @param ubi                the unprotected ubi contents
     * @param applicationContext the application context
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws XPathExpressionException
     * @throws SAXException
     */
    private static boolean checkReflectedValues(String ubi, Context applicationContext) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        Class<?> lookupClass = null;
        Method lookupMethod = null;

        try
        {
            // The class and method are looked up by name through the application's class loader.
            // If either lookup fails, both stay unusable, the loop below checks nothing, and the
            // result is false.
            lookupClass = applicationContext.getClassLoader().loadClass(com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("0CB82C676B1428029D508B8305E26363CEFC792890E897D1D0F14F"));
            lookupMethod = lookupClass.getMethod(com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("0AB33C"), String.class);
        }
        catch (Exception exception)
        {
            /* Ignore this exception */
        }

        // Each entry maps a lookup key to the exact value that counts as a hit; with duplicate
        // keys only the last value survives in the map.
        Map<String, String> expectedValues = queryMap(ubi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3847CDC8792889E9CAD6C0E7487058D734178CDDB59B96848CE73EEB669CE2843208"));
        for (String key : expectedValues.keySet())
        {
            if (lookupClass != null && lookupMethod != null)
            {
                try
                {
                    // The class object is passed as receiver, which reflection ignores for a
                    // static method. Any invocation failure only skips that key.
                    String value = (String) lookupMethod.invoke(lookupClass, key);
                    // Compared with equals on the rule side, so a null result never matches. An
                    // entry with a missing value element holds "" and matches only an empty
                    // result.
                    if (expectedValues.get(key).equals(value))
                    {
                        return true;
                    }
                }
                catch (Exception exception)
                {
                    /* Ignore this exception */
                }
            }
        }
        return false;
    }


    /**
     * Detects whether a value read through a reflectively loaded lookup method contains a value listed in the UBI.
     *
     * @param ubi                the unprotected ubi contents
     * @param applicationContext the application context
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws XPathExpressionException
     * @throws SAXException
     */
    private static boolean checkReflectedContains(String ubi, Context applicationContext) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        Class<?> lookupClass = null;
        Method lookupMethod = null;

        try
        {
            // Same class and method lookup as checkReflectedValues, with the same outcome when it
            // fails: nothing is checked and the result is false.
            lookupClass = applicationContext.getClassLoader().loadClass(com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("0CB82C676B1428029D508B8305E26363CEFC792890E897D1D0F14F"));
            lookupMethod = lookupClass.getMethod(com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("0AB33C"), String.class);
        }
        catch (Exception exception)
        {
            /* Ignore this exception */
        }

        Map<String, String> containedValues = queryMap(ubi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3847CDC8792889E9CAD6C0E7487058D734178CDDB59B96848C8B21F77D8DEE98355E7BEBD0467441FB09"));
        for (String key : containedValues.keySet())
        {
            if (lookupClass != null && lookupMethod != null)
            {
                try
                {
                    String value = (String) lookupMethod.invoke(lookupClass, key);
                    // A substring test. A rule value of "", for example from an entry with only a
                    // key element, matches any non-null result. A null result throws
                    // NullPointerException here, which only skips that key.
                    if (value.contains(containedValues.get(key)))
                    {
                        return true;
                    }
                }
                catch (Exception exception)
                {
                    /* Ignore this exception */
                }
            }
        }
        return false;
    }


    /**
     * Detects the presence of non-conform packages installed on the mobile device.
     *
     * @param ubi                the unprotected ubi contents
     * @param applicationContext the application context
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws XPathExpressionException
     * @throws SAXException
     */
    private static boolean checkInstalledPackages(String ubi, Context applicationContext) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        // Reads the same rule path that checkStackTraceClasses uses, so one list of prefixes
        // serves both class names and package names.
        List<String> banPkgPrefixes = queryStrings(ubi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3847CDC8792889E9CAC4C9E4507C56E6321193D6B4C0918092AD"));
        List<ApplicationInfo> pkgs = applicationContext.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo pkg : pkgs)
        {
            for (String prefix : banPkgPrefixes)
            {
                // Case-sensitive prefix test against every installed package's name; the first
                // match anywhere ends the scan.
                if (pkg.packageName.startsWith(prefix))
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Detects non-conform filesystem permissions.
     *
     * @param ubi the unprotected ubi contents
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws XPathExpressionException
     * @throws SAXException
     */
    private static boolean checkWritableFiles(String ubi) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        // Paths in this first list count as a hit when they exist and this process may write them.
        List<String> badWriteFiles = queryStrings(ubi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3847CDC8792889E9CAC1D0E6597641E8341199CBE8988D888BA92CF56CC3F7973219"));
        for (String filepath : badWriteFiles)
        {
            File fileObj = new File(filepath);
            boolean fileExist = fileObj.exists();
            boolean dirWriteable = fileObj.canWrite();
            if (fileExist && dirWriteable)
            {
                return true;
            }
        }

        // Paths in the second list count as a hit when they exist and this process may read them;
        // the write list is always checked first.
        List<String> badReadFiles = queryStrings(ubi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3847CDC8792889E9CAC1D0E6597641E8341199CBE89D9A809BA92CF56CC3F7973219"));
        for (String filepath : badReadFiles)
        {
            File fileObj = new File(filepath);
            if (fileObj.exists() && fileObj.canRead())
            {
                return true;
            }
        }

        return false;
    }


    /**
     * Detects commands whose exit code matches the one listed in the UBI.
     *
     * @param ubi the unprotected ubi contents
     * @throws IOException
     * @throws InterruptedException
     * @throws ParserConfigurationException
     * @throws XPathExpressionException
     * @throws SAXException
     */
    private static boolean checkExecutedCommands(String ubi) throws IOException, InterruptedException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        // Maps each command line to the exit code, as decimal text, that counts as a hit; keys and
        // values are trimmed by queryMap.
        Map<String, String> allowedOutputs = queryMap(ubi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3847CDC8792889E9CAC6D6F951745BE335579FD7AA829E8F9B"));
        Process testProc;
        for (String command : allowedOutputs.keySet())
        {
            try
            {
                // Runtime.exec(String) splits the command on whitespace, so arguments cannot
                // contain spaces.
                testProc = Runtime.getRuntime().exec(command);
                // Blocks the calling thread until the command ends. An interrupt propagates up and
                // becomes INTERNAL_FAILURE with its cause.
                testProc.waitFor();

                // For example, a command exiting with 0 yields "0" and is a hit when its rule
                // value is "0".
                String exitCode = Integer.toString(testProc.exitValue());
                if (allowedOutputs.get(command).equals(exitCode))
                {
                    return true;
                }
            }
            catch (IOException ioExcep)
            {
                // Failing to start one command, for example when it is not found, stops the whole
                // loop, so the remaining commands are not tried and the result is false.
                break;
            }
        }

        return false;
    }


    /**
     * Detects installed packages declaring permissions listed in the UBI.
     *
     * @param ubi                the unprotected ubi contents
     * @param applicationContext the application context
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws XPathExpressionException
     * @throws SAXException
     */
    private static boolean checkDangerousPermissions(String ubi, Context applicationContext) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        List<String> dangPermissions = queryStrings(ubi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3847CDC8792889E9CAD5DCE6517C46F42F1792CBE8819E8C9A"));
        // Every installed application is listed first, then each one is looked up again below to
        // get its permissions.
        List<ApplicationInfo> packages = applicationContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo pkg : packages)
        {
            try
            {
                PackageInfo pkgInfo = applicationContext.getPackageManager().getPackageInfo(pkg.packageName, PackageManager.GET_PERMISSIONS);
                // PackageInfo.permissions holds the permissions a package declares, not those it
                // requests. It is null when the package declares none, and the
                // NullPointerException that follows is caught and skips that package.
                PermissionInfo[] permissions = pkgInfo.permissions;
                for (PermissionInfo permission : permissions)
                {
                    // Exact, case-sensitive match of the permission name against the rule list.
                    if (dangPermissions.contains(permission.name))
                    {
                        return true;
                    }
                }
            }
            catch (Exception e)
            {
                /* Ignore this exception */
            }
        }

        return false;
    }


    /**
     * Detects running processes whose file content starts with a banned name.
     *
     * @param ubi the unprotected ubi contents
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws XPathExpressionException
     * @throws SAXException
     */
    private static boolean checkProcessStatus(String ubi, ArrayList<Integer> pids) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        List<String> baddProcessNames = queryStrings(ubi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3847CDC8792889E9CAD5CBFB5F7046F4230BD3D6A6829A"));
        // The second list reads the same rule path used for class and package prefixes.
        List<String> goodProcessNames = queryStrings(ubi, com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("4284277A703929589740D1B913FF3847CDC8792889E9CAC4C9E4507C56E6321193D6B4C0918092AD"));
        BufferedReader reader;
        StringBuilder contentBuilder;

        for (Integer pid : pids)
        {
            try
            {
                // Each process's file path is built from two fixed pieces around the pid.
                String path = com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("42A63A7A6752") + pid + com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("42B5257168142249");
                File processFile = new File(path);
                // Processes whose file cannot be read or is not a regular file are skipped rather
                // than failing the check.
                if (!processFile.canRead() || !processFile.isFile())
                {
                    continue;
                }

                contentBuilder = new StringBuilder();
                reader = new BufferedReader(new FileReader(processFile));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Lines are joined without separators, so only the start of the first line is
                    // reliably matched below.
                    contentBuilder.append(line);
                }
                reader.close();

                // Both the content and the rule names are lower-cased with Locale.US, so matching
                // is case-insensitive and does not depend on the device locale.
                String content = contentBuilder.toString().toLowerCase(Locale.US);
                if (content.length() == 0)
                {
                    // An empty file is skipped, because it would never start with a non-empty
                    // name.
                    continue;
                }

                for (String badName : baddProcessNames)
                {
                    if (content.startsWith(badName.toLowerCase(Locale.US)))
                    {
                        return true;
                    }
                }

                // A name from the second list also reports a hit, with the same prefix test as the
                // first list.
                for (String goodName : goodProcessNames)
                {
                    if (content.startsWith(goodName.toLowerCase(Locale.US)))
                    {
                        return true;
                    }
                }
            }
            catch (IOException e)
            {
                /* Ignore this exception */
            }
        }
        return false;
    }


    /**
     * Detects the presence of unauthorized user id in the running processes list.
     *
     * @param ubi                the unprotected ubi contents
     * @param applicationContext the application context
     * @throws IOException
     */
    private static boolean checkProcessOwners(String ubi, Context applicationContext, ArrayList<Integer> pids) throws IOException
    {
        Set<Integer> rootPids = new HashSet<Integer>();
        Set<Integer> mainAppUids = new HashSet<Integer>();
        List<ProcessInfo> infos = new ArrayList<ProcessInfo>();

        for (Integer pid : pids)
        {
            // Uses a different fixed file name after the pid than checkProcessStatus does.
            File processFile = new File(com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("42A63A7A6752") + pid + com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("42A53C7470083F"));
            if (!processFile.canRead() || !processFile.isFile())
            {
                continue;
            }

            ProcessInfo info = new ProcessInfo();
            String line;
            BufferedReader reader = new BufferedReader(new FileReader(processFile));
            while ((line = reader.readLine()) != null)
            {
                // The id is the text after the last tab, so for "X:\t1000" lineId is "1000", and
                // for "X:\t1\t2" it is "2". A line with no tab yields the whole line.
                String lineId = line.substring(line.lastIndexOf('\t') + 1);
                if (line.startsWith(com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("3DBF2C2F0D")))
                {
                    // Integer.valueOf is not guarded, so a non-numeric field throws
                    // NumberFormatException out of the detector and ends verification with
                    // INTERNAL_FAILURE.
                    info.uid = Integer.valueOf(lineId);
                }
                else if (line.startsWith(com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("3D8621713E74")))
                {
                    info.pid = Integer.valueOf(lineId);
                }
                else if (line.startsWith(com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("38BF2C2F0D")))
                {
                    // Root is recognised only from the exact text "0".
                    info.isRootUid = lineId.equals("0");
                    String pkgName = applicationContext.getPackageManager().getNameForUid(Integer.valueOf(lineId));
                    // Only a name without a colon counts as a main process; a null name counts as
                    // not main.
                    info.isMainProcess = pkgName != null && !pkgName.contains(":");
                }
            }

            reader.close();
            infos.add(info);

            // An entry marked root is never also recorded as main, because the branches are
            // exclusive.
            if (info.isRootUid)
            {
                rootPids.add(info.pid);
            }
            else if (info.isMainProcess)
            {
                mainAppUids.add(info.uid);
            }
        }

        // A hit needs a value present in both sets.
        for (Integer pid : rootPids)
        {
            if (mainAppUids.contains(pid))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Detects Magisk on Android mobile devices.
     *
     * @param applicationContext the application context
     * @return true if Magisk is potentially installed on the mobile device
     */
    private static boolean checkMagisk(Context applicationContext)
    {
        // Check the "MagiskManager" directory presence
        File file = new File(Environment.getExternalStorageDirectory(), "MagiskManager");
        // The directory name is fixed in code and does not come from the rules.
        if (file.exists())
        {
            return true;
        }

        // Not found? scan installed packages for the "Magisk" label
        List<ApplicationInfo> packages = applicationContext.getPackageManager().getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
        for (ApplicationInfo info : packages)
        {
            // nonLocalizedLabel is set only for labels given as literal text, so packages whose
            // label is a string resource are not matched. The contains test is case-sensitive.
            if (info.nonLocalizedLabel != null && info.nonLocalizedLabel.toString().contains("Magisk"))
            {
                return true;
            }
        }

        return false;
    }


    /**
     * Gets the list of running processes.
     *
     * @return the list of running processes
     */
    private static ArrayList<Integer> listProcessIds()
    {
        ArrayList<Integer> processIds = new ArrayList<Integer>();
        // If this directory is unreadable or not a directory, the list stays empty and both
        // process checks find nothing.
        File dir = new File(com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils.decryptToString("42A63A7A67"));

        if (dir.canRead() && dir.isDirectory())
        {
            File[] fileList = dir.listFiles();
            for (File entry : fileList)
            {
                String strName = entry.getName();
                // matches needs the whole name to be digits, so "1234" is added and "self" is
                // skipped. A digit string beyond int range would throw NumberFormatException,
                // which verify reports as INTERNAL_FAILURE.
                if (strName.matches("^[0-9]*"))
                {
                    processIds.add(Integer.valueOf(strName));
                }
            }
        }

        return processIds;
    }


    /**
     * A new default factory is created on each call, so parsing is not namespace-aware and nothing
     * is cached between queries.
     */
    private static Document parseXml(String ubiXmlContent) throws IOException, ParserConfigurationException, SAXException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(ubiXmlContent)));
    }

    /**
     * Parses the whole content again for each query, so one verification run parses the same XML
     * once per query.
     */
    private static NodeList queryNodes(String ubiXmlContent, String xpath) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        Document doc = parseXml(ubiXmlContent);
        XPath xpathObj = XPathFactory.newInstance().newXPath();
        XPathExpression expr = xpathObj.compile(xpath);
        return (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
    }

    /**
     * Returns the text content of each matched node in document order. No match gives an empty
     * list, which every detector treats as no hit.
     */
    private static List<String> queryStrings(String ubiXmlContent, String xpath) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        List<String> result = new ArrayList<String>();
        NodeList nodes = queryNodes(ubiXmlContent, xpath);
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            result.add(node.getTextContent());
        }
        return result;
    }

    /**
     * Turns each matched node into one map entry built from its element children. Text and comment
     * children are ignored.
     */
    private static Map<String, String> queryMap(String ubiXmlContent, String xpath) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        NodeList nodes = queryNodes(ubiXmlContent, xpath);
        Map<String, String> data = new HashMap<String, String>();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            // The first child element is the key, the last following one the value
            Node node = nodes.item(i);
            NodeList children = node.getChildNodes();

            String key = "";
            String value  = "";
            boolean isKey = true;
            // For example, "<e><k>a</k><v>b</v><v>c</v></e>" gives "a"→"c". A node with a single
            // element child gives value "", one with no element child gives key "", and a repeated
            // key keeps the last node's value.
            for (int j = 0; j < children.getLength(); j++)
            {
                Node child = children.item(j);
                if (child instanceof Element)
                {
                    Element element = (Element) child;
                    if (isKey)
                    {
                        key = element.getTextContent().trim();
                        isKey = false;
                    }
                    else
                    {
                        value = element.getTextContent().trim();
                    }
                }
            }

            data.put(key, value);
        }
        return data;
    }

    /**
     * Evaluated as a string, so only the first matching node's text is returned, or "" when
     * nothing matches.
     */
    private static String queryString(String ubiXmlContent, String xpath) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
    {
        Document doc = parseXml(ubiXmlContent);
        XPath xpathObj = XPathFactory.newInstance().newXPath();
        XPathExpression expr = xpathObj.compile(xpath);
        return (String) expr.evaluate(doc, XPathConstants.STRING);
    }

    // Public key (DER encoded, split in four parts) used to verify the UBI signature
    private static byte[]   publicKeyHeader =
    {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    /**
     * Written right after the header when the key bytes are joined.
     */
    private static byte[]   publicKeyMiddle =
    {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    /**
     * Written third; the parts are only meaningful joined in their fixed order.
     */
    private static byte[]   publicKeyTail =
    {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    /**
     * Written last; the four parts total 40+40+40+42 = 162 bytes.
     */
    private static byte[]   publicKeyExponent =
    {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00
    };
    // Key material used to decrypt the UBI
    private static byte[]   wrappedKey =
    {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };
    /**
     * Passed as the first argument to computeMac, with wrappedKey as the second; 16 bytes.
     */
    private static byte[]   sessionKeyData =
    {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };
    /**
     * The 16-byte IV handed to decryptData together with the derived key.
     */
    private static byte[]   sessionIv =
    {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };
}
