/*
 * Pulls the version, url and description texts out of an update XML stream and puts them into one
 * UpdataInfo.
 */
package com.fennelio.utils.upgrade;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class UpdataInfoParser {

    /**
     * Reads the update XML: {@code <info><version/><url/><description/></info>}.
     */
    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        UpdataInfo info = new UpdataInfo();
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            // Tags are matched by name at any depth. A repeated tag overwrites the earlier value,
            // and a missing tag leaves its field null.
            if (type == XmlPullParser.START_TAG) {
                if ("version".equals(parser.getName())) {
                    info.setVersion(parser.nextText());
                } else if ("url".equals(parser.getName())) {
                    info.setUrl(parser.nextText());
                } else if ("description".equals(parser.getName())) {
                    info.setDescription(parser.nextText());
                }
            }
            // nextText leaves the parser on the END_TAG, so next moves past it and on to the
            // following event.
            type = parser.next();
        }
        return info;
    }
}
