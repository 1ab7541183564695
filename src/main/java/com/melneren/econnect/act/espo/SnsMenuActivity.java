/*
 * Hosts the slide-up share menu inside a tab activity and turns the parent tab's eco-driving
 * report into share text. formatWithTargets, buildShareBody and buildShareSubject read that report
 * and pick templates by ecoMode and vehicleType. The button handlers send the text by mail,
 * through a chooser with a screenshot, or to the Facebook and Twitter client activities, and most
 * paths end in closeSnsMenu. openSnsMenu and closeSnsMenu keep snsMenuOpen in step, which
 * onKeyDown reads; onCreate must run first because it sets parentTab and vehicleType.
 */
package com.melneren.econnect.act.espo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

public class SnsMenuActivity extends Activity
{
  private static final String logTag = SnsMenuActivity.class.getName() + " ";
  /**
   * Selects the eco subject and message templates; set through setEcoMode and cleared by
   * onCancelBtn.
   */
  private boolean ecoMode = false;
  /**
   * Set in onCreate from getParent and null until then, so the text builders must not run earlier.
   */
  private EspoTabActivity parentTab = null;
  /**
   * Compared with "_EV_" to choose the EV message and the eco_butler label.
   */
  public String vehicleType = "";
  /**
   * Set to true by openSnsMenu, and to false on resume, on cancel and on close. While it is true,
   * onKeyDown swallows Back.
   */
  public boolean snsMenuOpen = false;

  /**
   * Fills placeholder {0} with the labels of every current trophy state equal to "3", comma-joined
   * in fixed order. Example: if only GreenFriend and EcoStatus are "3", {0} becomes the
   * green_friend label, a comma, then the eco_status label; with no report or no "3" it is empty.
   */
  public String formatWithTargets(String format)
  {
    EcoDrivingReport report = parentTab.getHomeContent();

    if (report == null)
    {
      return MessageFormat.format(format, "");
    }

    String[] statuses = {
      report.getGreenFriend(),
      report.getMobileMaster(),
      report.getRankingWarrior(),
      report.getEcoMeister(),
      report.getEcoStatus()
    };
    // Labels line up index by index with statuses above; the fourth depends on whether the vehicle
    // type is "_EV_".
    String[] labels = {
      getString(R.string.green_friend),
      getString(R.string.mobile_master),
      getString(R.string.ranking_warrior),
      getString("_EV_".equals(vehicleType) ? R.string.eco_butler : R.string.eco_meister),
      getString(R.string.eco_status)
    };

    String targets = "";
    for (int i = 0; i < statuses.length; i++)
    {
      if ("3".equals(statuses[i]))
      {
        // The first match goes in without a comma and later ones get a leading comma, so no stray
        // separators appear.
        targets += "".equals(targets) ? labels[i] : "," + labels[i];
      }
    }

    return MessageFormat.format(format, targets);
  }

  /**
   * ecoMode wins over vehicle type; otherwise "_EV_" picks the electric template and figures, and
   * any other type the fuel ones. Both non-eco templates get seven arguments: {0} efficiency, {1}
   * unit, {2} score, {3} and {5} the two rankings in thousands format, {4} and {6} their option
   * labels.
   */
  public String buildShareBody()
  {
    EcoDrivingReport report = parentTab.getHomeContent();
    String message = "";

    if (report == null)
    {
      // No report yields an empty body rather than a template with blank fields.
      return "";
    }

    String rankingLabel = report.getMonthlyEfficiencyRanking();
    String scoreRankingLabel = report.getMonthlyDrivingScoreRanking();

    if (ecoMode)
    {
      message = formatWithTargets(getString(R.string.sns_eco_message));
    }
    else if ("_EV_".equals(vehicleType))
    {
      String efficienty = EvUtils.formatOneDecimal(report.getPrevElectricEfficiency(), "-");
      // The unit is dropped when the efficiency comes back as "-", so the text never shows a unit
      // without a number.
      String unit = "-".equals(efficienty) ? "" : EvUtils.getEconomyUnitLabel(this, report.getPrevElectricEfficiencyUnit());
      message = MessageFormat.format(
          getString(R.string.sns_ev_message),
        new Object[] { efficienty,
            unit,
            EvUtils.formatIntPercent(report.getPrevEcoDrivingScore(), "-"),
            EvUtils.formatThousands(rankingLabel),
            EvUtils.getOptionLabel(rankingLabel, this),
            EvUtils.formatThousands(scoreRankingLabel),
            EvUtils.getOptionLabel(scoreRankingLabel, this)});
    }
    else
    {
      String efficienty = EvUtils.formatOneDecimal(report.getPrevFuelEfficiency(), "-");
      String unit = "-".equals(efficienty) ? "" : EvUtils.getEconomyUnitLabel(this, report.getPrevFuelEfficiencyUnit());
      message = MessageFormat.format(
        getString(R.string.sns_message),
        new Object[] { efficienty,
            unit,
            EvUtils.formatIntPercent(report.getPrevEcoDrivingScore(), "-"),
            EvUtils.formatThousands(rankingLabel),
            EvUtils.getOptionLabel(rankingLabel, this),
            EvUtils.formatThousands(scoreRankingLabel),
            EvUtils.getOptionLabel(scoreRankingLabel, this)});
    }

    return message;
  }

  public String buildShareSubject()
  {
    return formatWithTargets(getString(ecoMode ? R.string.sns_eco_subject : R.string.sns_subject));
  }

  /**
   * Opens the companion app if its package is installed and the launch succeeds; in either failure
   * case it opens a store search for that package instead, and the menu closes afterward.
   */
  public void launchEcophvApp()
  {
    AppLog.debug("EVPHV_UI", logTag + " onClickEcophv");

    if (EvUtils.isPackageInstalled(getApplication(), "jp.co.toyota_ms.ecogazoopets"))
    {
      if (!EvUtils.launchEcophv(this))
      {
        Intent storeIntent = new Intent(
            "android.intent.action.VIEW",
            Uri.parse("market://search?q=pname:jp.co.toyota_ms.ecogazoopets"));
        startActivity(storeIntent);
      }
    }
    else
    {
      Intent storeIntent = new Intent(
          "android.intent.action.VIEW",
          Uri.parse("market://search?q=pname:jp.co.toyota_ms.ecogazoopets"));
      startActivity(storeIntent);
    }

    closeSnsMenu();
  }

  /**
   * Draws the content view into an RGB_565 bitmap of its current size, saves it as a PNG in the
   * cache directory and offers it with subject and body through a chooser. A failure while writing
   * the file or setting its mode logs and returns early, leaving the menu open.
   */
  public void shareScreenshot()
  {
    AppLog.debug("EVPHV_UI", logTag + " onClickSNS");
    // The root of this activity's content.
    View rootView = this.findViewById(android.R.id.content);
    Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    rootView.draw(canvas);
    File file;
    try
    {
      file = File.createTempFile("screenshot", ".png", getCacheDir());
      file.deleteOnExit();
      // Set mode 0774 on the temp file through the hidden FileUtils API
      Class fileUtils = Class.forName("android.os.FileUtils");
      ((Integer) fileUtils.getMethod("setPermissions", new Class[] { String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE }).invoke(
        null,
          new Object[] { file.getPath(), Integer.valueOf(508), Integer.valueOf(-1), Integer.valueOf(-1) })).intValue();
      OutputStream fos = new FileOutputStream(file);
      try
      {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
      }
      finally
      {
        fos.close();
      }
    }
    catch (IOException e)
    {
      AppLog.error("EVPHV_UI", ": onClickSNS() create screenshot temp file error." , e);
      return;
    }
    catch (IllegalArgumentException e)
    {
      AppLog.error("EVPHV_UI", ": onClickSNS() set permissions error." , e);
      return;
    }
    catch (IllegalAccessException e)
    {
      AppLog.error("EVPHV_UI", ": onClickSNS() set permissions error." , e);
      return;
    }
    catch (InvocationTargetException e)
    {
      AppLog.error("EVPHV_UI", ": onClickSNS() set permissions error." , e);
      return;
    }
    catch (SecurityException e)
    {
      AppLog.error("EVPHV_UI", ": onClickSNS() set permissions error." , e);
      return;
    }
    catch (NoSuchMethodException e)
    {
      AppLog.error("EVPHV_UI", ": onClickSNS() set permissions error." , e);
      return;
    }
    catch (ClassNotFoundException e)
    {
      AppLog.error("EVPHV_UI", ": onClickSNS() set permissions error." , e);
      return;
    }
    Intent intent = new Intent();
    // The authority is the package name plus ".fileProvider"; it must match the app's declared
    // provider or getUriForFile throws.
    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
    intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", getPackageName());
    intent.putExtra("android.intent.extra.STREAM", uri);
    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the receiver read the content URI.
    intent.setFlags(1);
    // 65536 is MATCH_DEFAULT_ONLY; each resolved package gets mode 3, read plus write permission
    // on the URI.
    for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 65536))
    {
      grantUriPermission(resolveInfo.activityInfo.packageName, uri, 3);
    }
    intent.setAction("android.intent.action.SEND");
    intent.setType("image/*");
    intent.putExtra("android.intent.extra.SUBJECT", buildShareSubject());
    intent.putExtra("android.intent.extra.TEXT", buildShareBody());
    try
    {
      // A null title gives the platform's default chooser title; finally closes the menu whether
      // or not a target was found.
      startActivity(Intent.createChooser(intent, null));
    }
    catch (ActivityNotFoundException e)
    {
      AppLog.error("EVPHV_UI", ": onClickSNS() Activity Not Found Error.", e);
    }
    finally
    {
      closeSnsMenu();
    }
  }

  /**
   * Slides the menu frame down by the display height over 250 ms and sets it GONE (8) right after
   * the animation starts, clearing snsMenuOpen so Back works again.
   */
  public void closeSnsMenu()
  {
    AppLog.debug("EVPHV_UI", logTag + " onClickSNSCancel");
    snsMenuOpen = false;

    FrameLayout frame = (FrameLayout)findViewById(R.id.sns_menu_frame);

    WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
    Display d = wm.getDefaultDisplay();
    int h = d.getHeight();

    // Type 0 is ABSOLUTE: Y moves from 0 to h pixels, carrying the frame off the bottom.
    TranslateAnimation transAnimation = new TranslateAnimation(0, 0.0F, 0, 0.0F, 0, 0.0F, 0, h);
    transAnimation.setDuration(250L);
    frame.startAnimation(transAnimation);
    frame.setVisibility(8);
  }

  /**
   * Slides the menu frame up from below the display over 250 ms and shows it. The layouts' share
   * buttons and the badge dialog's Share open it.
   */
  public void openSnsMenu(View view)
  {
    AppLog.debug("EVPHV_UI", logTag + " onClickSNSOpen");
    snsMenuOpen = true;

    FrameLayout frame = (FrameLayout)findViewById(R.id.sns_menu_frame);

    WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
    int h = wm.getDefaultDisplay().getHeight();

    // Reverse of closeSnsMenu: Y starts h pixels down and ends at 0, and the frame is made VISIBLE
    // (0) before the slide starts.
    TranslateAnimation transAnimation = new TranslateAnimation(0, 0.0F, 0, 0.0F, 0, h, 0, 0.0F);
    transAnimation.setDuration(250L);
    frame.setVisibility(0);
    frame.startAnimation(transAnimation);
  }

  /**
   * Starts the Facebook client activity with a freshly built share body as EXTRA_TEXT, then closes
   * the menu.
   */
  public void shareToFacebook(String subject, String text)
  {
    AppLog.debug("EVPHV_UI", logTag + " onClickSNSFacebook");
    Intent intent = new Intent(this, FacebookClient.class);
    intent.putExtra("android.intent.extra.TEXT", buildShareBody());
    intent.setAction("android.intent.action.VIEW");
    startActivity(intent);
    closeSnsMenu();
    closeSnsMenu();
  }

  /**
   * Opens a mail app with subject and body filled in; with no mail app it only logs, and the menu
   * closes in both cases.
   */
  public void shareByMail()
  {
    AppLog.debug("EVPHV_UI", logTag + " onClickSNSMail");
    Uri mailUri = Uri.parse("mailto:");
    // SENDTO with a bare mailto: limits the targets to mail apps.
    Intent intent = new Intent("android.intent.action.SENDTO", mailUri);
    intent.putExtra("android.intent.extra.SUBJECT", buildShareSubject());
    intent.putExtra("android.intent.extra.TEXT", buildShareBody());
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try
    {
      startActivity(intent);
    }
    catch (ActivityNotFoundException e)
    {
      AppLog.error("EVPHV_UI", ": onClickSNSMail() Activity Not Found Error.", e);
    }
    finally
    {
      closeSnsMenu();
    }
  }

  /**
   * Hands the share body to the Twitter OAuth client activity as EXTRA_TEXT, then closes the menu.
   */
  public void shareToTwitter()
  {
    AppLog.debug("EVPHV_UI", logTag + " onClickSNSTwitter");
    Intent intent = new Intent(this, OAuthTwitterClient.class);
    intent.putExtra("android.intent.extra.TEXT", buildShareBody());
    intent.setAction("android.intent.action.VIEW");
    startActivity(intent);
    closeSnsMenu();
  }

  /**
   * Callers set this before opening the menu to get eco text; it persists until onCancelBtn.
   */
  public void setEcoMode(boolean isEco)
  {
    ecoMode = isEco;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    AppLog.debug("EVPHV_UI", logTag + "onCreate");
    // Throws ClassCastException unless the parent is an EspoTabActivity.
    parentTab = ((EspoTabActivity)getParent());
    vehicleType = EvUtils.getNoDataLabel(getApplicationContext());
  }

  @Override
  public void onResume()
  {
    super.onResume();
    AppLog.debug("EVPHV_UI", logTag + "onResume");
    // Clearing the flag on resume keeps Back working when the user returns from a share target.
    snsMenuOpen = false;
  }

  public void onCancelBtn(View view)
  {
    AppLog.debug("EVPHV_UI", logTag + " onClick " + "CancelBtn");
    snsMenuOpen = false;
    // Cancel also resets eco mode, so the next open uses the normal templates unless setEcoMode is
    // called again.
    ecoMode = false;
    closeSnsMenu();
  }

  public void onEcophvBtn(View view)
  {
    AppLog.debug("EVPHV_UI", logTag + " onClick " + "EcophvBtn");
    launchEcophvApp();
  }

  public void onSNSPostBtn(View view)
  {
    AppLog.debug("EVPHV_UI", logTag + " onClick " + "SNSPostBtn");
    shareScreenshot();
  }

  public void onClickSNSFrame(View view)
  {
  }

  public void onFacebookBtn(View view)
  {
    AppLog.debug("EVPHV_UI", logTag + " onClick " + "btnFacebook");
    shareToFacebook(buildShareSubject(), buildShareBody());
  }

  public void onMailBtn(View view)
  {
    AppLog.debug("EVPHV_UI", logTag + " onClick " + "btnMail");
    shareByMail();
  }

  public void onTwitterBtn(View view)
  {
    AppLog.debug("EVPHV_UI", logTag + " onClick " + "btnTwitter");
    shareToTwitter();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    AppLog.debug("EVPHV_UI", logTag + " onKeyDown");
    // Back is consumed while the SNS menu is open
    if ((keyCode == 4) && (snsMenuOpen))
    {
      AppLog.debug("EVPHV_UI", logTag + " mSNSMenuOpenFlg=" + snsMenuOpen);
      return true;
    }
    AppLog.debug("EVPHV_UI", logTag + " mSNSMenuOpenFlg=" + snsMenuOpen);
    return super.onKeyDown(keyCode, event);
  }
}
