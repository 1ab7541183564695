/*
 * Holds the stored passport and login-type bits and converts them to and from a small XML document
 * with root LOGININFO. loadFromFile opens a file and hands the stream to parseXml, which replaces
 * both fields together once the root element has been seen. saveToFile writes the current fields
 * back in the same layout. GbmoInterface loads and saves this as GBSignature.xml.
 */
package app.telrabex.auth;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/*package access*/ class LoginSignature {
  private String passport;
  private int loginType;

  /**
   * A null namespace writes and reads unprefixed element names.
   */
  private static final String namespace = null;

  public int getLoginType(
  ) {
    return loginType;
  }

  public String getPassport(
  ) {
    return passport;
  }

  public boolean hasPassport(
  ) {
    return (
      passport != null
      && passport.length() != 0
    );
  }

  public boolean loadFromFile(
    File f
  ) {
    // A null or missing file returns false and leaves the fields unchanged.
    if (f == null || f.exists() != true) {
      return false;
    }
    FileInputStream instream = null;
    boolean         result   = false;

    try {
      try {
        instream = new FileInputStream(f);
        result = parseXml(instream);
      }
      catch (Exception e) {
        Log.w("GmoSigneture", "", e);
        result = false;
      }
    }
    finally {
      IoUtils.closeInput(instream);
    }
    return result;
  }

  public boolean parseXml(
    InputStream in
  ) {
    XmlPullParser parser = Xml.newPullParser();
    boolean result = false;
    String newPassport = null;
    int newLoginType = 0;

    try {
      parser.setInput(in, "UTF-8");
      int eventType = parser.getEventType();
      // nextText reads an element's text and leaves the parser on its end tag, and the next call
      // to next moves past it.
      while (eventType != XmlPullParser.END_DOCUMENT) {
        String name=null;
        name=parser.getName();
        switch (eventType) {
          case XmlPullParser.START_DOCUMENT:
            break;
          case XmlPullParser.START_TAG:
            if ("LOGININFO".equals(name)) {
              result = true;
            } else if ("PASSPORT".equals(name)) {
              newPassport = parser.nextText();
            } else if ("LOGINTYPE".equals(name)) {
              // A non-numeric LOGINTYPE throws; the catch below returns false and keeps the old
              // fields.
              newLoginType = Integer.parseInt(parser.nextText());
            }
            break;
          case XmlPullParser.END_TAG:
            break;
        }
        eventType = parser.next();
      }
      // values are only taken over when the root element was found
      if (result) {
        passport  = newPassport;
        loginType = newLoginType;
      }
    } catch (Exception e) {
      Log.w("GmoSigneture", "", e);
      return false;
    } finally {
      // The stream passed in is closed here.
      IoUtils.closeInput(in);
    }
    return true;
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
        serializer.startTag(namespace, "LOGININFO");
        // A null or empty passport is left out, so parsing that file back gives a null passport.
        if (hasPassport()) {
          serializer.startTag(namespace, "PASSPORT");
          IoUtils.writeText(serializer, passport);
          serializer.endTag(namespace, "PASSPORT");
        }
        serializer.startTag(namespace, "LOGINTYPE");
        // The type is written as a decimal string, for example 3, which parseXml reads back with
        // Integer.parseInt.
        IoUtils.writeText(serializer, "" + loginType);
        serializer.endTag(namespace, "LOGINTYPE");
        serializer.endTag(namespace, "LOGININFO");
        serializer.endDocument();
        result = true;
      }
      catch (Exception e) {
        Log.w("GmoSigneture", "", e);
        result = false;
      }
    }
    finally {
      IoUtils.closeOutput(fos);
    }
    return result;
  }

  public void setLoginType(
    int type
  ) {
    loginType = type;
  }

  public void setPassport(
    String p
  ) {
    passport = p;
  }

}
