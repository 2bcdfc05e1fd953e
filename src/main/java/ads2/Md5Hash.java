/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and returns it as 32
 * uppercase hex digits.
 */
package ads2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Hash {

	public static Md5Hash instance;
	
	public String hash; 
	
	public static Md5Hash getInstance() {
		
		if (instance == null) {
			instance = new Md5Hash();
		}
		return instance;
	}
	
    public static String md5Hex(String toCalculate) {

    	MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
    	
        md.update(toCalculate.getBytes());
        byte[] digest = md.digest();
        String hex = new String();

        for (int i = 0; i < digest.length; i++) {

            int testByte = digest[i] & 0xFF;
            // Integer.toHexString gives one digit for values up to 0x0F, so a zero is prepended:
            // byte 0x0A becomes "0a", then "0A" after upper-casing.
            if (testByte <= 0x0F) {
                hex = hex + "0";
            }
            hex = hex + Integer.toHexString(testByte);
        }
        return hex.toUpperCase();
    }
}
