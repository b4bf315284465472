/*
 * Turns the app's first signing certificate into a Base64 string of its SHA-1 digest, which
 * MainActivity uses as the archive password.
 */
package com.zalnoVio.stormFighting.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashKeyUtils {

    public static String getHashKey(Context context) {
        String hashKey = null;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the text with a newline, and that newline is part of the
                // returned key. The method returns null when the package or digest algorithm is
                // not found, or when there are no signatures.
                hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                break;
            }

        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        }
        return hashKey;
    }
}
