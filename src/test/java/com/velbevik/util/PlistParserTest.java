/*
 * Feeds a small property list through PlistParser and checks that each top-level key maps to its
 * value as text, whatever the value's element, while a nested dictionary yields no entries.
 */
package com.velbevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.HashMap;

/** The routing files are read by PlistParser: the scalars of the top-level dictionary, by key. */
public class PlistParserTest {

    @Test
    public void readsTheTopLevelScalarsAndSkipsNestedContainers() throws Exception {
        String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
                + "<plist version=\"1.0\"><dict>\n"
                + " <key>LAT_NB_TILES</key><integer>12</integer>\n"
                + " <key>1</key><string>M1</string>\n"
                + " <key>nested</key><dict><key>inner</key><integer>5</integer></dict>\n"
                + " <key>LON_MIN</key><real>-3.05</real>\n"
                + " <key>night</key><true/>\n"
                + "</dict></plist>";
        HashMap<String, String> values = new PlistParser(new InputSource(new StringReader(plist)), "key", "integer").parse();
        assertEquals("12", values.get("LAT_NB_TILES"));
        assertEquals("M1", values.get("1"));
        assertEquals("-3.05", values.get("LON_MIN"));
        // An empty true element comes back as the text "true".
        assertEquals("true", values.get("night"));
        // Neither the nested dictionary's own key nor the keys inside it appear, so the map holds
        // only the four scalars.
        assertFalse(values.containsKey("nested"));
        assertFalse(values.containsKey("inner"));
        assertEquals(4, values.size());
    }
}
