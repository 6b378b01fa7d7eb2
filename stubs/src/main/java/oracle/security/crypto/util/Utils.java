// Replacement for the maker's crypto utility, which is not used: hands Base64 on to java.util.Base64.
package oracle.security.crypto.util;

import java.util.Base64;

public class Utils {

	public static byte[] fromBase64(String encoded) {
		return Base64.getDecoder().decode(encoded);
	}

}
