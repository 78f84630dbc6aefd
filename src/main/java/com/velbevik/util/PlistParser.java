package com.velbevik.util;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the top-level dictionary of an Apple XML property list (the routing files
 * {@code metro_tile_def.plist}, {@code metro_num_to_line.plist}) into a map of texts:
 * <pre>
 * &lt;plist version="1.0"&gt;&lt;dict&gt;
 *   &lt;key&gt;LAT_NB_TILES&lt;/key&gt;&lt;integer&gt;12&lt;/integer&gt;
 *   &lt;key&gt;1&lt;/key&gt;&lt;string&gt;M1&lt;/string&gt;
 * &lt;/dict&gt;&lt;/plist&gt;
 * </pre>
 * gives {"LAT_NB_TILES": "12", "1": "M1"}. The keys are the elements named like the key tag; each value is
 * the element that follows its key when it is a scalar: the value tag the caller names, or any other plist
 * scalar ({@code string}, {@code integer}, {@code real}, {@code date}, {@code data}; {@code true} and
 * {@code false} give "true" and "false"). A value that is a {@code dict} or an {@code array} is skipped with
 * its content. The plist DOCTYPE is never fetched.
 */
public final class PlistParser {

    private final InputSource source;

    private final String keyTag;

    private final String valueTag;

    public PlistParser(InputSource source, String keyTag, String valueTag) {
        this.source = source;
        this.keyTag = keyTag;
        this.valueTag = valueTag;
    }

    /**
     * @return the keys and values of the top-level dictionary
     * @throws IOException when the file cannot be read
     * @throws SAXException when it is not well-formed XML
     */
    public final HashMap<String, String> parse() throws IOException, SAXException {
        Handler handler = new Handler();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            SAXParser parser = factory.newSAXParser();
            parser.getXMLReader().setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            parser.getXMLReader().setContentHandler(handler);
            parser.getXMLReader().parse(source);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        return handler.values;
    }

    private boolean isScalar(String tag) {
        return tag.equals(valueTag) || "string".equals(tag) || "integer".equals(tag) || "real".equals(tag)
                || "date".equals(tag) || "data".equals(tag) || "true".equals(tag) || "false".equals(tag);
    }

    private final class Handler extends DefaultHandler {
        final HashMap<String, String> values = new HashMap<String, String>();

        /** Depth of the dict/array containers; the top-level dictionary is depth 1. */
        private int depth;

        private final StringBuilder text = new StringBuilder();

        private String pendingKey;

        private boolean inKey;

        private boolean inValue;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            String tag = qName != null && qName.length() > 0 ? qName : localName;
            if ("dict".equals(tag) || "array".equals(tag)) {
                depth++;
                if (depth > 1) {
                    pendingKey = null; // a nested container is not a text value
                }
                return;
            }
            if (depth != 1) {
                return;
            }
            text.setLength(0);
            if (tag.equals(keyTag)) {
                inKey = true;
            } else if (pendingKey != null && isScalar(tag)) {
                inValue = true;
                if ("true".equals(tag) || "false".equals(tag)) {
                    text.append(tag);
                }
            } else {
                pendingKey = null;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (inKey || inValue) {
                text.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String tag = qName != null && qName.length() > 0 ? qName : localName;
            if ("dict".equals(tag) || "array".equals(tag)) {
                depth--;
                return;
            }
            if (inKey) {
                inKey = false;
                pendingKey = text.toString().trim();
            } else if (inValue) {
                inValue = false;
                values.put(pendingKey, text.toString().trim());
                pendingKey = null;
            }
        }
    }
}
