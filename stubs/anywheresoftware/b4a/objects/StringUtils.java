// Stand-in for the B4A runtime's StringUtils: URL decoding.
package anywheresoftware.b4a.objects;

import java.net.URLDecoder;

public class StringUtils {
	public String DecodeUrl(String url, String charset) throws Exception {
		return URLDecoder.decode(url, charset);
	}
}
