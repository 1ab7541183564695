/*
 * A checked exception that XmlGenerator2 throws when building a request fails. It only logs on
 * construction and carries no message.
 */
package com.melneren.econnect.act.chargingstation;

import com.melneren.econnect.generic.AppLog;

public class XmlGeneratorException extends Exception
{
  public XmlGeneratorException(XmlGenerator2 paramXmlGenerator2)
  {
    AppLog.debug("EVPHV_UI", XmlGenerator2.className + ".XmlGeneratorException ----------");
  }
}
