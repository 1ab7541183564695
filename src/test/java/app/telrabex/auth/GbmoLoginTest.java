/*
 * Exercises GbmoInterface's login and service requests: a good password gives a reply carrying a
 * SAML assertion, and a later service request on the same context is answered with the user's mail
 * address, while a wrong password gives a different result code, no assertion and no
 * GBSignature.xml file. Each test relies on the service configuration having been downloaded in
 * setup.
 */
package app.telrabex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class GbmoLoginTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * StandIns is started before it is reset, and the download must return 1, so every test begins
   * from reset data with the service configuration written to app storage.
   */
  @Before
  public void installServiceKeys() {
    StandIns.start();
    StandIns.reset();
    assertEquals(1, GbmoInterface.downloadServiceConfig(context));
  }

  @Test
  public void loginStoresThePassportThatServiceRequestsCarry() {
    StringBuilder login = new StringBuilder();
    assertEquals(1, GbmoInterface.login(login, "01001", "dcmuser01", "Evphv2014", true, context));
    assertTrue(login.toString().contains("<CODE>001000</CODE>"));
    assertTrue(login.toString().contains("<SAML_ASSERTION>"));

    // The request passes only a service id and a body, with no user credentials, so a reply naming
    // this user's address shows that the passport stored by the login is carried along.
    StringBuilder addresses = new StringBuilder();
    assertEquals(1, GbmoInterface.sendServiceRequest(addresses, "07001", "<SPML/>", context));
    assertTrue(addresses.toString().contains("<CODE>007000</CODE>"));
    assertTrue(addresses.toString().contains("<ADREML_01>dcmuser01@mail.example</ADREML_01>"));
  }

  @Test
  public void wrongPasswordGetsTheErrorResultAndNoPassport() {
    StringBuilder login = new StringBuilder();
    // A refused password still returns 1; the failure shows only in the reply's CODE element.
    assertEquals(1, GbmoInterface.login(login, "01001", "dcmuser01", "wrong", true, context));
    assertTrue(login.toString().contains("<CODE>101001</CODE>"));
    assertFalse(login.toString().contains("SAML_ASSERTION"));
    // Robolectric gives each test fresh app storage, so this file could only have come from this
    // failed login.
    assertFalse(context.getFileStreamPath("GBSignature.xml").exists());
  }
}
