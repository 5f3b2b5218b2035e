/*
 * Pulls single text values out of a parsed XML reply by tag name, returning "" or -1 when a value
 * is missing or not a number.
 */
package app.camera;

import org.w3c.dom.NodeList;

import core.net.XmlResponse;

/**
 * Reads the values of a Novatek reply: {@code <Function><Cmd/><Status/><Value/>...</Function>}.
 */
public class DeviceXmlUtils {

    /**
     * The text of the reply's Value, or "" when it has none.
     */
    public static String getText(XmlResponse response) {
        return getElement(response, "Value");
    }

    /**
     * The reply's Value as a number, -1 when it has none.
     */
    public static long getLongValue(XmlResponse response) {
        return toLong(getElement(response, "Value"));
    }

    public static int getIntValue(XmlResponse response) {
        // A narrowing cast: values outside the int range wrap around, while -1 stays -1.
        return (int) getLongValue(response);
    }

    /**
     * The reply's TotalSize, -1 when it has none.
     */
    public static long getTotalSize(XmlResponse response) {
        return toLong(getElement(response, "TotalSize"));
    }

    public static String getElement(XmlResponse response, String tag) {
        if (response.document == null) {
            return "";
        }
        NodeList list = response.document.getElementsByTagName(tag);
        // getElementsByTagName searches the whole tree in document order, so the first element
        // with the tag wins at any depth.
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static long toLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            // Missing, empty and non-numeric text all give -1, so a reply whose value really is -1
            // looks the same.
            return -1;
        }
    }
}
