/*
 * Provides DES/CBC decryption with a key derived from a string seed, and converts hex-text bytes
 * into raw bytes.
 */
package app.scoring;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {



    //DES解密
    public static String decrypt( String seed, byte[] cleartext) {
        // The cipher uses a fixed IV made from the 8 bytes of a constant string. Any exception,
        // such as a bad key, bad padding or a wrong input length, is caught and its toString text
        // is returned in place of the plaintext.
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding");
            IvParameterSpec IV = new IvParameterSpec("IvHolder".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, buildDesKey(seed),IV);
            byte[] result = cipher.doFinal(cleartext);
            return new String(result, "UTF-8");
        }catch(Exception e){
            return e.toString();
        }
    }

    public static Key buildDesKey(String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException {
        // DESKeySpec reads the first 8 bytes of the UTF-8 seed, so a seed shorter than 8 bytes
        // throws InvalidKeyException and bytes past the eighth are ignored.
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(desKeySpec);
    }
    public static final byte[] hexToBytes(byte[] bytes) {
        if ((bytes.length % 2) != 0)   //判断bytes的长度是否为偶数
            throw new IllegalArgumentException("SecretUtil.hex2byte() length is not even number!");
        byte[] b = new byte[bytes.length / 2];  // bytes的长度/2
        for (int n = 0; n < bytes.length; n += 2) {
            String item = new String(bytes, n, 2);
            // Each pair of hex characters becomes one byte, so "0aFF" gives {0x0A, (byte) 0xFF}; a
            // non-hex pair throws NumberFormatException.
            b[n / 2] = (byte) (Integer.parseInt(item, 16) & 0xFF);
        }
        return b;
    }


}
