import com.zalvira.util.StringUtils;

/**
 * The string helpers of com.zalvira.util.StringUtils, plus what the chat views need for links:
 * turning URLs in a message into anchors and reading back an anchor's target.
 */
public final class LinkParser extends StringUtils {

    /**
     * Escapes the text for XHTML and wraps each http:// or https:// URL, up to the next white
     * space, in an anchor to itself.
     */
    public static String linkify(String text) {
        text = encodeHtmlSpecialChars(text);
        StringBuffer result = new StringBuffer();
        int start = 0;
        int pos;
        while ((pos = text.indexOf("http", start)) != -1) {
            if (!text.startsWith("http://", pos) && !text.startsWith("https://", pos)) {
                result.append(text.substring(start, pos + 4));
                start = pos + 4;
                continue;
            }
            int end = pos;
            while (end < text.length() && " \t\r\n".indexOf(text.charAt(end)) == -1)
                end++;
            // ':' as a character reference, so emoticons put in afterwards (":/") leave the URL alone
            String url = replace(text.substring(pos, end), ":", "&#58;");
            result.append(text.substring(start, pos)).append("<a href='").append(url).append("'>").append(url).append("</a>");
            start = end;
        }
        return result.append(text.substring(start)).toString();
    }

    /**
     * The part of an href after its "scheme://", URL-decoded (the views build these hrefs with
     * urlEncode).
     */
    public static String extractTarget(String href) {
        int pos = href.indexOf("://");
        String target = pos == -1 ? href : href.substring(pos + 3);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            if (c == '%' && i + 2 < target.length()) {
                bytes.write(Integer.parseInt(target.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') {
                bytes.write(' ');
            } else {
                bytes.write(c);
            }
        }
        try {
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(bytes.toByteArray());
        }
    }
}
