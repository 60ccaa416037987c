package unnamed;

import java.security.MessageDigest;

/**
 * MD5 of the UTF-8 text as lowercase hex; applied twice to passwords and once to the request sign.
 */
public class PasswordEncoder {
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
