package unnamed;

public final class MarkupFormatter
{

    public static String format(String source)
    {
        // Escaping first means the tags and links added below stay live, while any angle brackets
        // or quotes the user typed become entities.
        String text = escapeHtml(source);
        text = StringReplacer.replace(text, "\n", "<br />");
        text = StringReplacer.replace(text, "[b]", "<strong>");
        text = StringReplacer.replace(text, "[/b]", "</strong>");
        text = StringReplacer.replace(text, "[br]", "<br />");

        int hrefStart;

        if (text.indexOf("http://") != -1)
        {
            String searchTerm = "http://";
            StringBuffer stringBuffer = new StringBuffer();
            hrefStart = text.indexOf(searchTerm);
            int hrefEnd;
            int lastIndex = 0;
            while (hrefStart != -1)
            {
                // A match counts only at the start of the text or right after a space. Any other
                // match is skipped by searching again past the term, so an address inside a word
                // stays plain text.
                if (hrefStart != 0 && text.charAt(hrefStart - 1) != ' ')
                {
                    hrefStart = text.indexOf(searchTerm, hrefStart + searchTerm.length());
                    continue;
                }
                hrefEnd = text.indexOf(" ", hrefStart);
                if (hrefEnd == -1)
                {
                    hrefEnd = text.length();
                }
                String hrefText = text.substring(hrefStart, hrefEnd);
                stringBuffer.append(text.substring(lastIndex, hrefStart));
                stringBuffer.append("<a href='");
                stringBuffer.append(hrefText);
                stringBuffer.append("'>");
                stringBuffer.append(hrefText);
                stringBuffer.append("</a>");
                lastIndex = hrefEnd;
                hrefStart = text.indexOf(searchTerm, lastIndex);
            }
            stringBuffer.append(text.substring(lastIndex, text.length()));
            text = stringBuffer.toString();
        }
        if (text.indexOf("www.") != -1)
        {
            String searchTerm = "www.";
            StringBuffer stringBuffer = new StringBuffer();
            hrefStart = text.indexOf(searchTerm);
            int hrefEnd;
            int lastIndex = 0;
            while (hrefStart != -1)
            {
                if (hrefStart != 0 && text.charAt(hrefStart - 1) != ' ')
                {
                    hrefStart = text.indexOf(searchTerm, hrefStart + searchTerm.length());
                    continue;
                }
                hrefEnd = text.indexOf(" ", hrefStart);
                if (hrefEnd == -1)
                {
                    hrefEnd = text.length();
                }
                String hrefText = text.substring(hrefStart, hrefEnd);
                stringBuffer.append(text.substring(lastIndex, hrefStart));
                stringBuffer.append("<a href='http://");
                stringBuffer.append(hrefText);
                stringBuffer.append("'>");
                stringBuffer.append(hrefText);
                stringBuffer.append("</a>");
                lastIndex = hrefEnd;
                hrefStart = text.indexOf(searchTerm, lastIndex);
            }
            stringBuffer.append(text.substring(lastIndex, text.length()));
            text = stringBuffer.toString();
        }
        if (text.indexOf("[img]") != -1)
        {
            String imgStart = "[img]";
            String imgEnd = "[/img]";
            StringBuffer stringBuffer = new StringBuffer();
            hrefStart = text.indexOf(imgStart);
            int hrefEnd;
            int lastIndex = 0;
            while (hrefStart != -1)
            {
                // The image source is everything between [img] and the next [/img].
                hrefEnd = text.indexOf(imgEnd, hrefStart);
                if (hrefEnd == -1)
                {
                    hrefEnd = text.length();
                }
                String hrefText = text.substring(hrefStart + imgStart.length(), hrefEnd);
                stringBuffer.append(text.substring(lastIndex, hrefStart));
                stringBuffer.append("<img class='thumbnail' src='");
                stringBuffer.append(hrefText);
                stringBuffer.append("' />");
                // an unclosed tag runs to the end of the text
                lastIndex = Math.min(hrefEnd + imgEnd.length(), text.length());
                hrefStart = text.indexOf(imgStart, lastIndex);
            }
            stringBuffer.append(text.substring(lastIndex, text.length()));
            text = stringBuffer.toString();
        }
        if (text.indexOf("[url]") != -1)
        {
            String urlStart = "[url]";
            String urlEnd = "[/url]";
            StringBuffer stringBuffer = new StringBuffer();
            hrefStart = text.indexOf(urlStart);
            int hrefEnd;
            int lastIndex = 0;
            while (hrefStart != -1)
            {
                hrefEnd = text.indexOf(urlEnd, hrefStart);
                if (hrefEnd == -1)
                {
                    hrefEnd = text.length();
                }
                // [url]x[/url] uses x both as the address and as the visible link text.
                String hrefText = text.substring(hrefStart + urlStart.length(), hrefEnd);
                stringBuffer.append(text.substring(lastIndex, hrefStart));
                stringBuffer.append("<a href='");
                stringBuffer.append(hrefText);
                stringBuffer.append("'>");
                stringBuffer.append(hrefText);
                stringBuffer.append("</a>");
                // Math.min keeps lastIndex inside the text when the closing tag was missing and
                // hrefEnd already sits at the text's end.
                lastIndex = Math.min(hrefEnd + urlEnd.length(), text.length());
                hrefStart = text.indexOf(urlStart, lastIndex);
            }
            stringBuffer.append(text.substring(lastIndex, text.length()));
            text = stringBuffer.toString();
        }
        if (text.indexOf("[url=") != -1)
        {
            String start = "[url=";
            String end = "]";
            String closeUrl = "[/url]";
            StringBuffer stringBuffer = new StringBuffer();
            hrefStart = text.indexOf(start);
            int hrefEnd;
            int lastIndex = 0;
            while (hrefStart != -1)
            {
                // The address is the text up to the first ']' after the tag, and the link text
                // runs from just past that to [/url]. For example, [url=a]b[/url] becomes <a
                // href='a'>b</a>.
                hrefEnd = text.indexOf(end, hrefStart);
                if (hrefEnd == -1)
                {
                    hrefEnd = text.length();
                }
                String hrefText = text.substring(hrefStart + start.length(), hrefEnd);
                int linkEnd = text.indexOf(closeUrl, hrefEnd);
                if (linkEnd == -1)
                {
                    linkEnd = text.length();
                }
                // Math.min keeps the start no later than linkEnd when no ']' was found and hrefEnd
                // is the text length.
                String linkText = text.substring(Math.min(hrefEnd + end.length(), linkEnd), linkEnd);
                stringBuffer.append(text.substring(lastIndex, hrefStart));
                stringBuffer.append("<a href='");
                stringBuffer.append(hrefText);
                stringBuffer.append("'>");
                stringBuffer.append(linkText);
                stringBuffer.append("</a>");
                lastIndex = Math.min(linkEnd + closeUrl.length(), text.length());
                hrefStart = text.indexOf(start, lastIndex);
            }
            stringBuffer.append(text.substring(lastIndex, text.length()));
            text = stringBuffer.toString();
        }
        return text;
    }

    private static String escapeHtml(String source)
    {
        // Replaces &, <, >, double quotes and single quotes with entities, using a numeric
        // reference for the single quote. Every other character passes through unchanged.
        StringBuffer out = new StringBuffer(source.length());
        for (int i = 0; i < source.length(); i++)
        {
            char c = source.charAt(i);
            switch (c)
            {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&#39;");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        return out.toString();
    }
}
