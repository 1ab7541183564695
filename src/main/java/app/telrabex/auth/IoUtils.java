package app.telrabex.auth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

/*package*/ class IoUtils {
  // closes quietly; null is allowed
  public static void closeInput(
    InputStream in
  ) {
    if (in != null) {
      try {
        in.close();
      } catch (IOException e) {
        // ignore
      }
    }
  }

  // closes quietly; null is allowed
  public static void closeOutput(
    OutputStream out
  ) {
    if (out != null) {
      try {
        out.close();
      } catch (IOException e) {
        // ignore
      }
    }
  }

  // a null value writes nothing
  public static void writeText(
    XmlSerializer serializer,
    String text
  ) throws IOException {
    if (text != null) {
      serializer.text(text);
    }
  }

  // a null value leaves the attribute out
  public static void writeAttribute(
    XmlSerializer serializer,
    String namespace,
    String name,
    String value
  ) throws IOException {
    if (value != null) {
      serializer.attribute(namespace, name, value);
    }
  }
}
