/*
 * Holds a list of service-key endpoints, a list of pickup entries and a version string, and
 * converts them to and from XML with root SERVICEKEY. parseXml reads ServiceKey and PICKUP
 * elements into fresh lists. Once the root has been seen, it swaps those lists in together with
 * the version. parseXmlString feeds it a string, and saveToFile writes the same data back.
 * GbmoInterface looks up endpoints by key through findServiceKey.
 */
package app.telrabex.auth;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

// GBMO service key list stored in GBService.xml
/*package*/ class ServiceConfig {
  private ArrayList<Endpoint> serviceKeys;
  private ArrayList<Pickup> pickups;
  /**
   * Null until a parsed document with a SERVICEKEY root supplies VER.
   */
  private String version;

  private static final String namespace = null;

  /**
   * Starts with empty lists, so a fresh instance can be searched or saved without null checks.
   */
  public ServiceConfig(
  ) {
    serviceKeys = new ArrayList<Endpoint>();
    pickups = new ArrayList<Pickup>();
  }

  // get service key info with servicekey
  public Endpoint findServiceKey(
    String key
  ) {
    // Linear scan; with duplicate keys the first match wins, and no match returns null.
    ArrayList<Endpoint> list = serviceKeys;
    int len = list.size();
    int i;
    for (i = 0; i < len; ++i) {
      Endpoint ret = list.get(i);
      if (ret.getKey().equals(key)) {
        // Returns a new Endpoint built from the match, not the list element itself.
        return new Endpoint(ret);
      }
    }
    return null;
  }

  public String getVersion(
  ) {
    return version;
  }


  public boolean parseXml(
    InputStream in
  ) {
    XmlPullParser parser = Xml.newPullParser();
    boolean result = false;
    ArrayList<Endpoint> keys      = new ArrayList<Endpoint>();
    ArrayList<Pickup> pickups = new ArrayList<Pickup>();
    String newVersion = null;

    try {
      parser.setInput(in, "UTF-8");
      int eventType = parser.getEventType();
      // Elements are matched by name wherever they appear, so the LIST wrapper that saveToFile
      // writes needs no handling, and its ServiceKey children are still read.
      while (eventType != XmlPullParser.END_DOCUMENT) {
        String name=null;
        name=parser.getName();
        switch (eventType) {
          case XmlPullParser.START_DOCUMENT:
            break;
          case XmlPullParser.START_TAG:
            if ("SERVICEKEY".equals(name)) {
              result = true;
            } else if ("VER".equals(name)) {
              newVersion = parser.nextText();
            } else if ("ServiceKey".equals(name)) {
              // URL, COUNT and INTERVAL are read from the attributes before nextText takes the
              // key, because nextText moves the parser past the start tag.
              Endpoint item = new Endpoint();
              item.setUrl(parser.getAttributeValue(
                namespace, "URL"
              ));
              item.setCount(parser.getAttributeValue(
                namespace, "COUNT"
              ));
              item.setInterval(parser.getAttributeValue(
                namespace, "INTERVAL"
              ));
              item.setKey(parser.nextText());

              keys.add(item);
            } else if ("PICKUP".equals(name)) {
              Pickup item = new Pickup();
              item.setReturn(parser.getAttributeValue(
                namespace, "RETURN"
              ));
              item.setPresent(parser.getAttributeValue(
                namespace, "PRESENT"
              ));
              item.setFilter(parser.getAttributeValue(
                namespace, "FILTER"
              ));
              item.setValue(parser.nextText());

              pickups.add(item);
            } else if ("Result".equals(name)) {
              // The text of a Result element is consumed and discarded.
              parser.nextText();
            }
            break;
          case XmlPullParser.END_TAG:
            break;
        }
        eventType = parser.next();
      }
      // values are only taken over when the root element was found
      if (result) {
        version = newVersion;
        serviceKeys  = keys;
        this.pickups = pickups;
      }
    } catch (Exception e) {
      Log.w("GbmoService", "", e);
      return false;
    } finally {
      IoUtils.closeInput(in);
    }
    return true;
  }

  public boolean parseXmlString(
    String  xmlStr
  ) {
    boolean                 result    = false;
    ByteArrayInputStream    instream  = null;

    try {
      try {
        // The string is encoded as UTF-8 to match the encoding parseXml declares; a null string
        // throws here and the method returns false.
        instream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
        result = parseXml(instream);
      }
      catch (Exception e) {
        Log.w("GbmoService", "", e);
      }
    }
    finally {
      IoUtils.closeInput(instream);
    }
    return result;
  }

  public boolean saveToFile(
    File target
  ) {
    XmlSerializer    serializer = Xml.newSerializer();
    FileOutputStream fos        = null;
    boolean          result     = false;
    try {
      try {
        fos = new FileOutputStream(target);
        serializer.setOutput(fos, "UTF-8");
        serializer.startDocument("UTF-8", Boolean.TRUE);
        // Layout: VER first, then ServiceKey elements inside LIST, then PICKUP elements, all under
        // SERVICEKEY.
        serializer.startTag(namespace, "SERVICEKEY");

        serializer.startTag(namespace, "VER");
        IoUtils.writeText(serializer, version);
        serializer.endTag(namespace, "VER");

        serializer.startTag(namespace, "LIST");
        for (Endpoint item : serviceKeys) {
          serializer.startTag(namespace, "ServiceKey");
          IoUtils.writeAttribute(serializer, namespace, "URL",
            item.getUrl()
          );
          IoUtils.writeAttribute(serializer, namespace, "COUNT",
            item.getCount()
          );
          IoUtils.writeAttribute(serializer, namespace, "INTERVAL",
            item.getInterval()
          );
          IoUtils.writeText(serializer, item.getKey());
          serializer.endTag(namespace, "ServiceKey");
        }
        serializer.endTag(namespace, "LIST");

        for (Pickup item : pickups) {
          serializer.startTag(namespace, "PICKUP");
          IoUtils.writeAttribute(serializer, namespace, "RETURN",
            item.getReturn()
          );
          IoUtils.writeAttribute(serializer, namespace, "PRESENT",
            item.getPresent()
          );
          IoUtils.writeAttribute(serializer, namespace, "FILTER",
            item.getFilter()
          );
          IoUtils.writeText(serializer, item.getValue());
          serializer.endTag(namespace, "PICKUP");
        }
        serializer.endTag(namespace, "SERVICEKEY");
        serializer.endDocument();
        result = true;
      }
      catch (Exception e) {
        Log.w("GbmoService", "", e);
        result = false;
      }
    }
    finally {
      IoUtils.closeOutput(fos);
    }
    return result;
  }

}
