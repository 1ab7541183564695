/*
 * A checked exception that XmlParser2 throws when a reply cannot be parsed. Its constructor only
 * logs and stores no message or cause.
 */
package com.melneren.econnect.act.chargingstation;

import com.melneren.econnect.generic.AppLog;

public class XmlParserException extends Exception
{
  public XmlParserException(XmlParser2 paramXmlParser2)
  {
    AppLog.debug("EVPHV_UI", XmlParser2.className + ".XmlParserException ----------");
  }
}
