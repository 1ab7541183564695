package com.melneren.econnect.act.espo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.Request;
import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.evphv.lib.core.Bound;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standins.StandIns;
import standins.Twitter;

/**
 * The eco-driving tab's jobs, from Main's fourth tab, with dcmuser01 logged in through the core
 * service against the stand-ins (its report: last trip 1 day ago 31.2 Km/L, score 82; Green Friend
 * won this month).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EspoTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Main main;
    private EspoTabActivity tab;
    private EspoHomeActivity home;

    @Before
    public void openEcoTab() {
        StandIns.start();
        StandIns.reset();
        new Bound().loginWithVehicles("dcmuser01", "Evphv2014");

        main = Robolectric.buildActivity(Main.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_tab_radiobutton4)).performClick();
        tab = (EspoTabActivity) main.getLocalActivityManager().getCurrentActivity();
        home = (EspoHomeActivity) tab.getLocalActivityManager().getActivity(EspoTabActivity.HOME_TAB);
        // The reload button showing is the sign, here and after a reload, that the home report
        // request has finished and its fields are filled.
        waitFor(() -> home.findViewById(R.id.imageButton_e0_reload).getVisibility() == View.VISIBLE);
    }

    /** Runs the main looper until the condition holds (network replies come on other threads). */
    private void waitFor(BooleanSupplier condition) {
        // Wall-clock limit of 30 s; the condition is checked after every idle, so one already met
        // returns at once.
        long end = System.currentTimeMillis() + 30000;
        do {
            // idle runs only work already due; it does not move the looper clock forward.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Activity page(String tag) {
        // Idles first so the tab switch from the preceding click has run before the page is
        // fetched by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return tab.getLocalActivityManager().getActivity(tag);
    }

    private Intent nextStarted(String action) {
        // Drains started intents in order, dropping the ones that don't match, so a later call
        // sees only intents started after the one returned; the test fails if none match.
        for (Intent i = shadowOf((Activity) main).getNextStartedActivity(); i != null; i = shadowOf((Activity) main).getNextStartedActivity()) {
            // Matches either the action or the component's class name, so both a chooser and an
            // explicit intent can be found.
            if (action.equals(i.getAction()) || (i.getComponent() != null && i.getComponent().getClassName().equals(action))) {
                return i;
            }
        }
        throw new AssertionError("no " + action + " started");
    }

    private Activity challengeWithMenuOpen() {
        home.findViewById(R.id.challenge_btn).performClick();
        Activity challenge = page(EspoTabActivity.CHALLENGE_TAB);
        // Opening the menu fills sns_menu_frame, which tapMenu searches.
        challenge.findViewById(R.id.menu).performClick();
        return challenge;
    }

    private static void tapMenu(Activity page, int text) {
        // The button is found by its shown text among the frame's touchables, compared with the
        // string resource.
        for (View button : page.findViewById(R.id.sns_menu_frame).getTouchables()) {
            if (button instanceof TextView && ((TextView) button).getText().toString().equals(page.getString(text))) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no menu button " + page.getString(text));
    }

    @Test
    public void homeShowsTheReportOfTheTsc() {
        assertEquals("Blue Leaf", text(home, R.id.textView_e0_userName));
        assertEquals("31.2", text(home, R.id.textView_e0_firstValue));
        assertEquals("82", text(home, R.id.textView_e0_firstLabel));
        assertEquals("1", text(home, R.id.textView_e0_driveScore));
    }

    @Test
    public void rankingPageShowsThisMonthsRanking() {
        home.findViewById(R.id.ranking_btn).performClick();
        Activity ranking = page(EspoTabActivity.RANKING_TAB);

        assertEquals(ranking.getString(R.string.espo_efficiency_ranking), text(ranking, R.id.espo_ranking_title));
        // The "your rank" line is the format string filled with the rate shown on home, so both
        // pages show the same rank.
        assertEquals(ranking.getString(R.string.espo_ranking_your_rank, text(home, R.id.textView_e0_rate)), text(ranking, R.id.espo_ranking_your_rank));
        // Expected rows are the entries of every monthly ranking whose month equals the current
        // "yyyy MM"; other months add 0.
        String month = new SimpleDateFormat("yyyy MM").format(Calendar.getInstance().getTime());
        int rows = 0;
        for (Object r : home.getEspoData().getMonthlyRankings()) {
            rows += month.equals(((MonthlyRecord) r).getMonth()) ? ((MonthlyRecord) r).getEntries().size() : 0;
        }
        assertEquals(rows, ((ListView) ranking.findViewById(R.id.espo_ranking_list)).getAdapter().getCount());
    }

    @Test
    public void historyShowsTheMonthOfTheLastTripAndSwitchesToTheScorePage() {
        home.findViewById(R.id.history_btn).performClick();
        EspoHistoryActivity history = (EspoHistoryActivity) page(EspoTabActivity.HISTORY_TAB);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar now = Calendar.getInstance();
        // Month buttons run btnMonthCost1 to 6 with 6 for the current month, stepping back by the
        // months between now and yesterday; on 1 January, for example, (1 × 12) + 0 − 11 = 1 gives
        // button 5.
        int button = 6 - ((now.get(Calendar.YEAR) - yesterday.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - yesterday.get(Calendar.MONTH));
        ((RadioButton) history.findViewById(history.getResources().getIdentifier("btnMonthCost" + button, "id", history.getPackageName()))).setChecked(true);

        // Row 1 of the chosen month holds yesterday's trip: its date as MM/dd and its value 31.2.
        assertEquals(new SimpleDateFormat("MM/dd").format(yesterday.getTime()), text(history, history.getResources().getIdentifier("tblDateValue1", "id", history.getPackageName())));
        assertEquals("31.2", text(history, history.getResources().getIdentifier("tblCostValue1", "id", history.getPackageName())));

        ((RadioButton) history.findViewById(R.id.headIndicatorScore)).setChecked(true);
        // Checking the score indicator swaps the score view in and the cost view out.
        assertEquals(View.VISIBLE, history.findViewById(R.id.cmnTab06ScoreView).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.cmnTab06CostView).getVisibility());
    }

    @Test
    public void aWonBadgeIsSharedThroughTheChooserWithAPng() throws Exception {
        home.findViewById(R.id.challenge_btn).performClick();
        Activity challenge = page(EspoTabActivity.CHALLENGE_TAB);
        // Tapping the ignition badge shows a dialog; its positive button is pressed before the
        // post item is tapped in the menu frame.
        challenge.findViewById(R.id.ignition).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tapMenu(challenge, R.string.sns_post);

        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent sent = nextStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(challenge.getString(R.string.ignition)));
        Uri png = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri's last segment names a file in the app cache; bytes 1 to 3 of a PNG file
        // spell "PNG" in its signature.
        byte[] bytes = Files.readAllBytes(new File(app.getCacheDir(), png.getLastPathSegment()).toPath());
        assertEquals("PNG", new String(bytes, 1, 3, "US-ASCII"));
    }

    @Test
    public void aFacebookPostReachesTheStandInWithTheTextTyped() {
        tapMenu(challengeWithMenuOpen(), R.string.sns_facebook);
        // Robolectric records started activities without launching them, so FacebookClient is
        // built by hand from the intent.
        ActivityController<FacebookClient> facebook = Robolectric.buildActivity(FacebookClient.class,
                nextStarted(FacebookClient.class.getName())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) facebook.get().findViewById(R.id.facebook_message)).setText("Green all month");
        facebook.get().onSend(null);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> posted = Request.getPostedStatuses();
        assertEquals("Green all month", posted.get(posted.size() - 1));
        assertTrue(facebook.get().isFinishing());
    }

    @Test
    public void aTwitterPostReachesTheStandInWithTheTextTyped() throws Exception {
        tapMenu(challengeWithMenuOpen(), R.string.sns_twitter);
        ActivityController<OAuthTwitterClient> twitter = Robolectric.buildActivity(OAuthTwitterClient.class,
                nextStarted(OAuthTwitterClient.class.getName())).setup();
        // the request token, the access token and the post come back from threads of their own
        waitFor(() -> shadowOf((Activity) main).peekNextStartedActivity() != null);
        TwitterWebView web = Robolectric.buildActivity(TwitterWebView.class, nextStarted(TwitterWebView.class.getName())).setup().get();
        // the browser's part: load the authorize page, which sends it on to the app's callback
        WebView page = (WebView) web.findViewById(R.id.twitter);
        // Redirects are turned off so the 302 and its Location header can be handed to the web
        // view client as the browser would.
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorize.getHeaderField("Location"));
        // newIntent delivers the callback to the existing OAuthTwitterClient; the wait below
        // checks that the token key is then in its preferences.
        twitter.newIntent(nextStarted(OAuthTwitterClient.class.getName()));
        waitFor(() -> twitter.get().getSharedPreferences("_TWITTER_PREFERENCE_", 0).contains("_TWITTER_PREFERENCE_TOKEN_"));

        ((EditText) twitter.get().findViewById(R.id.facebook_message)).setText("Eco week done");
        twitter.get().onSend(null);
        waitFor(() -> twitter.get().isFinishing());

        List<String> posted = Twitter.statuses();
        assertEquals("Eco week done", posted.get(posted.size() - 1));
        assertTrue(twitter.get().isFinishing());
    }

    @Test
    public void aTscErrorShowsTheErrorMessage() {
        StandIns.user("dcmuser01").vehicles.clear();
        home.onReloadBtn(null);
        waitFor(() -> home.findViewById(R.id.imageButton_e0_reload).getVisibility() == View.VISIBLE);

        List<String> messages = new ArrayList<>();
        // Every dialog shown is checked, so the test does not depend on which dialog came last.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertTrue(messages.toString(), messages.contains(home.getString(R.string.ETX05003)));
    }
}
