/*
 * Encrypts a PIN with a fixed RSA public key before it is sent to the server. getInstance lazily
 * builds one shared instance, whose constructor turns the decimal modulus and exponent into a key
 * through RSAUtil. encrypt hands that key to encryptWithKey and turns any exception into a null
 * result.
 */
package app.pin.auth;

import android.util.Base64;

import cn.org.bjca.sdk.core.utils.RSAUtil;

import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

public final class PinEncryptor {
    private static PinEncryptor instance;
    
    private final String modulus = "165852313643044465397769601026466344922172481818154288852298450141597116313361230148771778845799121668132454761551295853977271109458687363337575031752641567954412905537469520525487168341446614933527308043247153902267167063584952844845296195689032318491853421731633405173327407503442748592991346921376381811021";
    private final String exponent = "65537";
    private final String publicKeyText = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDsLnkJaVr5hdNlqPNhU+YW4LctrwuDCeUb+GHS\nPNd/g83nNGibYWqNmYgyVw2jZPTDNrZDw/piWhPsV9iWY0Ie6zuUbrKRQEWBEuQxXhEoRv92nw1B\nWzd7vvOk63Xss7iWqLn8PvE6a4OJC90mWPDQFfiLl49SYbK5QvfD5lY5TQIDAQAB";
    
    private RSAPublicKey publicKey;

    public PinEncryptor() {
        publicKey = RSAUtil.getPublicKey(modulus, exponent);
    }

    public static PinEncryptor getInstance() {
        if (instance == null) {
            synchronized (PinEncryptor.class) {
                if (instance == null) {
                    instance = new PinEncryptor();
                }
            }
        }
        return instance;
    }

    public String encrypt(String plainText) {
        String encrypted = null;
        try {
            encrypted = encryptWithKey(plainText, publicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public static String encryptWithKey(String plainText, RSAPublicKey key) throws Exception {
        // PKCS#1 v1.5 padding caps the input at the key length in bytes minus 11, and it is
        // randomized, so the same PIN encrypts differently on each call.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes());
        // NO_WRAP keeps the Base64 on a single line, so it can go straight into a request
        // parameter.
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }
}
