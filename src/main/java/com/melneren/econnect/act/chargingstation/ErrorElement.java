/*
 * Holds the error code and error statement read from a server error reply. Both start as empty
 * strings and are filled through the setters by XmlParser2.parseErrorElement.
 */
package com.melneren.econnect.act.chargingstation;

import com.melneren.econnect.generic.AppLog;

public class ErrorElement
{
  private String errorCode = "";
  private String errorStatement = "";

  /**
   * The parser argument is not stored or used; the constructor only writes a log line.
   */
  public ErrorElement(XmlParser2 paramXmlParser2)
  {
    AppLog.debug("EVPHV_UI", XmlParser2.className + ".ErrorElement ----------");
  }

  public String getErrorCode()
  {
    return errorCode;
  }

  public String getErrorStatement()
  {
    return errorStatement;
  }

  public void setErrorCode(String paramString)
  {
    errorCode = paramString;
  }

  public void setErrorStatement(String paramString)
  {
    errorStatement = paramString;
  }
}
