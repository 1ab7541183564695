/*
 * Holds the key text and the URL, COUNT and INTERVAL attribute strings of one service-key entry,
 * all kept unparsed; the no-argument constructor leaves every field null until a setter fills it.
 */
package app.telrabex.auth;

// one <ServiceKey URL COUNT INTERVAL>key</ServiceKey> entry of GBService.xml
/*package*/ class Endpoint {
  private String key;
  private String url;
  private String count;
  private String interval;

  public Endpoint(
  ) {
  }

  /**
   * Copies all four fields from src, so the new entry starts equal to src and can then be changed
   * on its own.
   */
  public Endpoint(
    Endpoint src
  ) {
    key = src.key;
    url = src.url;
    count = src.count;
    interval = src.interval;
  }

  public String getKey(
  ) {
    return key;
  }

  public void setKey(
    String k
  ) {
    key = k;
  }

  public String getUrl(
  ) {
    return url;
  }

  public void setUrl(
    String u
  ) {
    url = u;
  }

  public String getCount(
  ) {
    return count;
  }

  public void setCount(
    String c
  ) {
    count = c;
  }

  public String getInterval(
  ) {
    return interval;
  }

  public void setInterval(
    String i
  ) {
    interval = i;
  }
}
