/*
 * Checks that GbmoInterface.downloadServiceConfig writes GBService.xml into app storage and that
 * ServiceConfig parses it back, giving the version, a URL for each listed service id, and null for
 * an unlisted id.
 */
package app.telrabex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceKeyInstallTest {
  @Test
  public void installCopiesTheBundledKeysAndReadsThemBack() throws Exception {
    Context context = RuntimeEnvironment.getApplication();

    assertEquals(1, GbmoInterface.downloadServiceConfig(context));

    ServiceConfig config = new ServiceConfig();
    // The file is read through openFileInput, so the install must write it to the app's private
    // files directory.
    config.parseXml(context.openFileInput("GBService.xml"));
    assertEquals("1.0", config.getVersion());
    assertEquals("https://gdc.econnect.example/gbmo/login", config.findServiceKey("01001").getUrl());
    assertEquals("https://gdc.econnect.example/gbmo/service", config.findServiceKey("99002").getUrl());
    // An unlisted service id gives null rather than an exception, so callers have to check for it.
    assertNull(config.findServiceKey("12345"));
  }
}
