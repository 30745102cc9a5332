public final class BbCodeFormatter {

    /**
     * Percent-encodes only ' " < and > so the value cannot end the single-quoted attribute or open
     * a tag. For example a'b becomes a%27b. Every other character, including &, is copied
     * unchanged.
     */
    private static String encodeAttribute(String url) {
        StringBuffer sb = new StringBuffer(url.length());
        for (int i = 0; i < url.length(); ++i) {
            char c = url.charAt(i);
            switch (c) {
                case '\'': sb.append("%27"); break;
                case '"': sb.append("%22"); break;
                case '<': sb.append("%3C"); break;
                case '>': sb.append("%3E"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String toHtml(String text) {
        String html = LinkParser.replace(text, "\n", "<br />");
        html = LinkParser.replace(html, "[b]", "<strong>");
        html = LinkParser.replace(html, "[/b]", "</strong>");
        html = LinkParser.replace(html, "[br]", "<br />");
        // The indexOf guard skips the rebuild entirely when the marker does not occur.
        if (html.indexOf("http://") != -1) {
            String marker = "http://";
            StringBuffer out = new StringBuffer();
            int start = 0;
            int pos = html.indexOf(marker);
            // start is always the index just past the text already copied into out. Occurrences
            // that are skipped are not copied here; they are carried over later by
            // substring(start, pos) or by the tail copy after the loop.
            while (pos != -1) {
                // only links that start a word are turned into anchors
                if (pos != 0 && html.charAt(pos - 1) != ' ') {
                    // The search resumes past this marker so the same occurrence is not found
                    // again.
                    pos = html.indexOf(marker, pos + marker.length());
                } else {
                    int end = html.indexOf(" ", pos);
                    if (end == -1) end = html.length();
                    String url = html.substring(pos, end);
                    out.append(html.substring(start, pos));
                    // The href gets the encoded URL, while the visible link text is the raw url.
                    out.append("<a href='").append(encodeAttribute(url)).append("'>").append(url).append("</a>");
                    start = end;
                    pos = html.indexOf(marker, start);
                }
            }
            out.append(html.substring(start, html.length()));
            html = out.toString();
        }
        if (html.indexOf("www.") != -1) {
            String marker = "www.";
            StringBuffer out = new StringBuffer();
            int start = 0;
            int pos = html.indexOf(marker);
            while (pos != -1) {
                if (pos != 0 && html.charAt(pos - 1) != ' ') {
                    pos = html.indexOf(marker, pos + marker.length());
                } else {
                    int end = html.indexOf(" ", pos);
                    if (end == -1) end = html.length();
                    String url = html.substring(pos, end);
                    out.append(html.substring(start, pos));
                    out.append("<a href='http://").append(encodeAttribute(url)).append("'>").append(url).append("</a>");
                    start = end;
                    pos = html.indexOf(marker, start);
                }
            }
            out.append(html.substring(start, html.length()));
            html = out.toString();
        }
        if (html.indexOf("[img]") != -1) {
            String startTag = "[img]";
            String endTag = "[/img]";
            StringBuffer out = new StringBuffer();
            int start = 0;
            int pos = html.indexOf(startTag);
            while (pos != -1) {
                // The end tag is searched from pos. Without a closing tag, the URL runs to the end
                // of the string.
                int end = html.indexOf(endTag, pos);
                if (end == -1) end = html.length();
                String url = html.substring(pos + startTag.length(), end);
                out.append(html.substring(start, pos));
                out.append("<img class='thumbnail' src='").append(encodeAttribute(url)).append("' />");
                // Math.min keeps start within bounds when end was set to the string length because
                // no end tag was found.
                start = Math.min(end + endTag.length(), html.length());
                pos = html.indexOf(startTag, start);
            }
            out.append(html.substring(start, html.length()));
            html = out.toString();
        }
        if (html.indexOf("[url]") != -1) {
            String startTag = "[url]";
            String endTag = "[/url]";
            StringBuffer out = new StringBuffer();
            int start = 0;
            int pos = html.indexOf(startTag);
            while (pos != -1) {
                int end = html.indexOf(endTag, pos);
                if (end == -1) end = html.length();
                String url = html.substring(pos + startTag.length(), end);
                out.append(html.substring(start, pos));
                out.append("<a href='").append(encodeAttribute(url)).append("'>").append(url).append("</a>");
                start = Math.min(end + endTag.length(), html.length());
                pos = html.indexOf(startTag, start);
            }
            out.append(html.substring(start, html.length()));
            html = out.toString();
        }
        // This handles the [url=href]text[/url] form; the plain [url] pass above never matches it.
        if (html.indexOf("[url=") != -1) {
            String startTag = "[url=";
            String sep = "]";
            String endTag = "[/url]";
            StringBuffer out = new StringBuffer();
            int start = 0;
            int pos = html.indexOf(startTag);
            while (pos != -1) {
                int urlStart = pos;
                int sepStart = html.indexOf(sep, urlStart);
                if (sepStart == -1) sepStart = html.length();
                int endStart = html.indexOf(endTag, sepStart);
                if (endStart == -1) endStart = html.length();
                String url = html.substring(urlStart + startTag.length(), sepStart);
                // With no ']', sepStart and endStart both equal the length and the link text is
                // empty. With ']' but no closing tag, the text runs to the end of the string.
                String linkText = sepStart < endStart ? html.substring(sepStart + sep.length(), endStart) : "";
                out.append(html.substring(start, pos));
                // Only the href is encoded; linkText is inserted as it stands.
                out.append("<a href='").append(encodeAttribute(url)).append("'>").append(linkText).append("</a>");
                start = Math.min(endStart + endTag.length(), html.length());
                pos = html.indexOf(startTag, start);
            }
            out.append(html.substring(start, html.length()));
            html = out.toString();
        }
        return html;
    }
}
