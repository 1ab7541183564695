/*
 * XML helpers of the stand-in servers (test code): reads request bodies and standins.xml with the
 * JDK's own DOM parser, and writes replies as plain text, with the DateTime format of the TSC.
 */
package standins;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Xml {
    private final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    /** The root element of a body; IllegalArgumentException (HTTP 400) when it is not XML. */
    static Element parse(byte[] body) {
        try {
            // newDefaultInstance: the JDK's parser, not one that a jar on the class path registers
            return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML", e);
        }
    }

    /** The first element of that name at any depth below e, or null. */
    static Element first(Element e, String tag) {
        return (Element) e.getElementsByTagName(tag).item(0);
    }

    /** The trimmed text of the first element of that name below e; "" when there is none. */
    static String text(Element e, String tag) {
        Element found = first(e, tag);
        return found == null ? "" : found.getTextContent().trim();
    }

    /** The child elements of e, all of them when tag is null. */
    static List<Element> children(Element e, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || tag.equals(n.getNodeName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Element child(Element e, String tag) {
        List<Element> list = children(e, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd 'T'HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** UTC, as the app's Utils reads it, e.g. "2014 03 05 T12:00:00". */
    static String dateTime(long millis) {
        return format().format(new Date(millis));
    }

    static long parseDateTime(String text) {
        try {
            return format().parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad DateTime " + text, e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Opens an element; attributes come as name, value pairs. */
    Xml open(String tag, String... attributes) {
        out.append('<').append(tag);
        for (int i = 0; i < attributes.length; i += 2) {
            out.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
        }
        out.append('>');
        return this;
    }

    Xml close(String tag) {
        out.append("</").append(tag).append('>');
        return this;
    }

    Xml leaf(String tag, String text, String... attributes) {
        return open(tag, attributes).text(text).close(tag);
    }

    Xml text(String text) {
        out.append(escape(text == null ? "" : text));
        return this;
    }

    /** Writes a copy of e (elements, attributes and trimmed text; comments and layout left out). */
    Xml copy(Element e) {
        List<String> attributes = new ArrayList<>();
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            attributes.add(e.getAttributes().item(i).getNodeName());
            attributes.add(e.getAttributes().item(i).getNodeValue());
        }
        open(e.getNodeName(), attributes.toArray(new String[0]));
        List<Element> children = children(e, null);
        if (children.isEmpty()) {
            text(e.getTextContent().trim());
        }
        for (Element child : children) {
            copy(child);
        }
        return close(e.getNodeName());
    }

    @Override
    public String toString() {
        return out.toString();
    }
}
