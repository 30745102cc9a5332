package com.zalvira.gui.xhtml;

import com.zalvira.util.StringUtils;

public class BBCodeConverter {

    public static String decode(String line) {
        String data, openTag, closeTag;

        // Replace line breaks and bold tags
        data = StringUtils.replace(line, "\n", "<br />");
        openTag = "[b]";
        closeTag = "[/b]";
        data = StringUtils.replace(data, openTag, "<strong>");
        data = StringUtils.replace(data, closeTag, "</strong>");
        data = StringUtils.replace(data, "[br]", "<br />");

        // Now let's look for links
        if (data.indexOf("http://") != -1) {
            String tag, temp;
            StringBuffer result;
            int start, stop, prevStop;

            tag = "http://";
            result = new StringBuffer();
            prevStop = 0;
            start = data.indexOf(tag);
            while (start != -1) {
                // Skip this occurrence by searching again past its tag, without copying anything
                // yet. The text before it is still copied later from prevStop.
                if (start != 0 && data.charAt(start - 1) != ' ') {
                    start = data.indexOf(tag, start + tag.length());
                    continue;
                }

                stop = data.indexOf(" ", start);
                if (stop == -1) {
                    stop = data.length();
                }
                temp = data.substring(start, stop);
                result.append(data.substring(prevStop, start));
                result.append("<a href='");
                result.append(temp);
                result.append("'>");
                result.append(temp);
                result.append("</a>");
                prevStop = stop;
                start = data.indexOf(tag, prevStop);
            }
            // This copies the tail after the last link, or the whole text from prevStop when every
            // match was skipped.
            result.append(data.substring(prevStop, data.length()));

            data = result.toString();
        }

        // Now let's look for links which do not begin with 'http://'
        if (data.indexOf("www.") != -1) {
            String tag, temp;
            StringBuffer result;
            int start, stop, prevStop;

            tag = "www.";
            result = new StringBuffer();
            prevStop = 0;
            start = data.indexOf(tag);
            while (start != -1) {
                if (start != 0 && data.charAt(start - 1) != ' ') {
                    start = data.indexOf(tag, start + tag.length());
                    continue;
                }

                stop = data.indexOf(" ", start);
                if (stop == -1) {
                    stop = data.length();
                }
                temp = data.substring(start, stop);
                result.append(data.substring(prevStop, start));
                result.append("<a href='http://");
                result.append(temp);
                result.append("'>");
                result.append(temp);
                result.append("</a>");
                prevStop = stop;
                start = data.indexOf(tag, prevStop);
            }
            result.append(data.substring(prevStop, data.length()));

            data = result.toString();
        }

        // Now we deal with images
        if (data.indexOf("[img]") != -1) {
            String tag;
            StringBuffer result;
            int start, stop, prevStop;

            tag = "[img]";
            result = new StringBuffer();
            prevStop = 0;
            start = data.indexOf(tag);
            while (start != -1) {
                // Tracing "a[img]p.png[/img]b": start=1 and stop=11, so src is
                // substring(6,11)="p.png", and prevStop=17 resumes at "b".
                stop = data.indexOf("[/img]", start);
                if (stop == -1) {
                    stop = data.length();
                }
                result.append(data.substring(prevStop, start));
                result.append("<img class='thumbnail' src='");
                result.append(data.substring(start + tag.length(), stop));
                result.append("' />");
                // an unclosed tag runs to the end of the text
                prevStop = Math.min(stop + "[/img]".length(), data.length());
                start = data.indexOf(tag, prevStop);
            }
            result.append(data.substring(prevStop, data.length()));

            data = result.toString();
        }

        // Now let's look for links
        if (data.indexOf("[url]") != -1) {
            String tag, temp;
            StringBuffer result;
            int start, stop, prevStop;

            tag = "[url]";
            result = new StringBuffer();
            prevStop = 0;
            start = data.indexOf(tag);
            while (start != -1) {
                // An unclosed [url] turns the whole rest of the text into both the href and the
                // label.
                stop = data.indexOf("[/url]", start);
                if (stop == -1) {
                    stop = data.length();
                }
                temp = data.substring(start + tag.length(), stop);
                result.append(data.substring(prevStop, start));
                result.append("<a href='");
                result.append(temp);
                result.append("'>");
                result.append(temp);
                result.append("</a>");
                // an unclosed tag runs to the end of the text
                prevStop = Math.min(stop + "[/url]".length(), data.length());
                start = data.indexOf(tag, prevStop);
            }
            result.append(data.substring(prevStop, data.length()));

            data = result.toString();
        }

        // Now let's look for named links
        if (data.indexOf("[url=") != -1) {
            String tag, href, temp;
            StringBuffer result;
            int start, stop, prevStop, hrefEnd;

            tag = "[url=";
            result = new StringBuffer();
            prevStop = 0;
            start = data.indexOf(tag);
            while (start != -1) {
                stop = data.indexOf("]", start);
                if (stop == -1) {
                    stop = data.length();
                }

                // get the url
                href = data.substring(start + tag.length(), stop);
                hrefEnd = stop;

                // now look for the name
                stop = data.indexOf("[/url]", hrefEnd);
                if (stop == -1) {
                    stop = data.length();
                }

                // The name starts just past ']' and ends before [/url]; in the example above it is
                // substring(14,15)="A". When no ']' exists, hrefEnd and stop both equal the
                // length, and Math.min gives an empty name instead of a reversed range.
                temp = data.substring(Math.min(hrefEnd + "]".length(), stop), stop);
                result.append(data.substring(prevStop, start));
                result.append("<a href='");
                result.append(href);
                result.append("'>");
                result.append(temp);
                result.append("</a>");
                // an unclosed tag runs to the end of the text
                prevStop = Math.min(stop + "[/url]".length(), data.length());
                start = data.indexOf(tag, prevStop);
            }
            result.append(data.substring(prevStop, data.length()));

            data = result.toString();
        }

        return data;
    }
}
