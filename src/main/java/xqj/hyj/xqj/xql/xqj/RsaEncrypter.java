/*
 * Encrypts bytes with an RSA public key supplied as Base64-encoded X.509 data, splitting the input
 * into chunks of at most plainBlockSize bytes, encrypting each with PKCS#1 padding and joining the
 * cipher blocks into one Base64 string. Any failure is printed, reported to ErrorReporter and
 * gives null.
 */
package xqj.hyj.xqj.xql.xqj;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import paysdk.plugin.core.manager.error.ErrorReporter;

public final class RsaEncrypter {

    public static int plainBlockSize = 245;

    public static int encryptedBlockSize = 256;

    public static String encrypt(String keyBase64, byte[] source) {
        int fullBlocks = source.length / plainBlockSize;
        int partialBlock = source.length % plainBlockSize != 0?1:0;
        // Presizes the output to whole blocks. For example, 500 bytes gives fullBlocks = 2 and
        // partialBlock = 1, so 3 * 256 = 768.
        ByteArrayOutputStream os = new ByteArrayOutputStream(
                (fullBlocks + partialBlock) * encryptedBlockSize);
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            byte[] decodedData = Base64.decode(keyBase64, Base64.DEFAULT);
            
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedData);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Key data that is not a valid X.509 RSA public key makes generatePublic throw, so the
            // method returns null.
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Encrypt block by block, as RSA limits the plaintext size per operation
            for (int i = 0; i < source.length; i += plainBlockSize) {
                // len is the count of bytes left, capped at plainBlockSize; for 500 bytes the
                // chunks are 245, 245 and 10.
                int len = source.length - i;
                if (len > plainBlockSize) {
                    len = plainBlockSize;
                }
                os.write(cipher.doFinal(source, i, len));
            }
            // Base64.DEFAULT inserts line breaks into longer output, and these stay in the
            // returned string.
            return  Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.INSTANCE.report(e);
            return null;
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                ErrorReporter.INSTANCE.report(e);
                e.printStackTrace();
            }
        }
    }
}
