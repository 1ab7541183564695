/*
 * Holds the RETURN, PRESENT and FILTER attribute strings and the text value of one pickup entry;
 * all four start null and are read and written only through plain accessors, without parsing or
 * checks.
 */
package app.telrabex.auth;

// one <PICKUP RETURN PRESENT FILTER>value</PICKUP> entry of GBService.xml
/*package*/ class Pickup {
  private String ret;
  private String present;
  private String filter;
  private String value;

  public String getReturn(
  ) {
    return ret;
  }

  public void setReturn(
    String r
  ) {
    ret = r;
  }

  public String getPresent(
  ) {
    return present;
  }

  public void setPresent(
    String p
  ) {
    present = p;
  }

  public String getFilter(
  ) {
    return filter;
  }

  public void setFilter(
    String f
  ) {
    filter = f;
  }

  public String getValue(
  ) {
    return value;
  }

  public void setValue(
    String v
  ) {
    value = v;
  }
}
