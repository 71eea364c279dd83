/*
 * Drives log-in, log-out, the web pages and the version check under Robolectric against the test
 * server, polling with waitFor until asynchronous replies land. The session lives in OkGo's shared
 * cookie store, so tests read it through cookies(): an empty store means no session, and a 403
 * from the server clears it and starts LoginActivity. Checks go through started intents, toasts,
 * the WebView shadow's last loaded URL and view texts. The private helpers at the end open the My
 * tab, catch the browser intent and read text views, loaded URLs and cookies.
 */
package com.cyrelor.store.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyrelor.store.AppTest;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.web.BaseWebActivity;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-5: log in, log out, the web pages, the version check; and the session's error paths. */
public class SessionTest extends AppTest {

    /**
     * The store page that both the My tab's download row and the update dialog's positive button
     * open in the browser.
     */
    private static final String APP_STORE = "http://a.app.qq.com/o/simple.jsp?pkgname=com.cyrelor.store";

    @Test
    public void logInReloadsTheHomeBehindItAndShowsTheStoreUser() {
        // The start with no cookie: the main screen opens login, and the server refuses its home's three requests.
        ActivityController<MainFragmentActivity> start = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        final MainFragmentActivity main = start.get();
        LoginActivity login = next(LoginActivity.class);
        start.pause().stop();
        // A one-element array because the anonymous Callable can only capture final locals; each
        // started activity counts as one refused request answered by another login screen.
        final int[] refused = {0};
        waitFor("three more logins after 403", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each start is counted
                // once across polls.
                if (shadowOf(app()).getNextStartedActivity() != null) refused[0]++;
                return refused[0] == 3;
            }
        });

        type(login, R.id.et_code, STORE_CODE);
        type(login, R.id.et_phone, STAFF_PHONE);
        type(login, R.id.et_password, STAFF_PASSWORD);
        click(login, R.id.bt_login);
        waitForToast("登录成功");
        // Success starts the main screen with index 1 rather than finishing into the old one, as
        // the assertions below require.
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("index", 0));
        assertTrue(login.isFinishing());
        // The main screen is stopped here, yet its in-service count still updates, so the reload
        // must be driven by the login event rather than by a resume.
        waitFor("home reloaded on the login event", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, R.id.tv_inservice).equals("2");
            }
        });
        start.newIntent(home).restart().resume(); // singleTask: the same main screen comes back
        // The user and store names only appear once the session's user has been loaded.
        assertTrue(texts(main).contains("张店长 | 鄂城汽车服务中心"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.et_code, STORE_CODE);
        type(login, R.id.et_phone, STAFF_PHONE);
        // A password the server rejects.
        type(login, R.id.et_password, "654321");
        click(login, R.id.bt_login);
        waitForToast("密码错误");
        // Nothing is started, login stays open and no session cookie was saved.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertTrue(cookies().isEmpty());
    }

    @Test
    public void logOutEndsTheSessionAndLoginComesBackFilledIn() {
        login();
        MainFragmentActivity main = mainOnMyTab();
        settle(); // a request still on its way would go without the cookie: 403, another login, the new cookie cleared
        click(main, R.id.bt_out);
        LoginActivity login = next(LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logging out empties the cookie store as well as closing the main screen.
        assertTrue(cookies().isEmpty());

        // The store code and phone are kept from the last login, so only the password needs typing
        // again.
        assertEquals(STORE_CODE, text(login, R.id.et_code));
        assertEquals(STAFF_PHONE, text(login, R.id.et_phone));
        type(login, R.id.et_password, STAFF_PASSWORD);
        click(login, R.id.bt_login);
        final MainFragmentActivity again = next(MainFragmentActivity.class);
        waitFor("home of the new session", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(again, R.id.tv_inservice).equals("2");
            }
        });
    }

    @Test
    public void requestWithoutAValidSessionGets403AndOpensLogin() {
        login();
        // The server no longer knows the kept session.
        HttpUrl url = HttpUrl.parse(server.url());
        // Replaces the session cookie for the server's URL with a value it does not know; Max-Age
        // keeps it unexpired on the client, so only the server's 403 can end it.
        OkGo.getInstance().getCookieJar().getCookieStore().saveCookies(url,
                Collections.singletonList(Cookie.parse(url, "STORESESSION=ended; Path=/; Max-Age=3600")));
        open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        // The 403 opens login and clears the store.
        next(LoginActivity.class);
        assertTrue(cookies().isEmpty());
    }

    @Test
    public void registerTrialAndAboutOpenTheirPagesAndDownloadOpensTheBrowser() {
        login();
        // Login is opened directly, although a session exists, to reach its register and trial
        // links.
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        click(login, R.id.tv_regist);
        BaseWebActivity register = next(BaseWebActivity.class);
        assertEquals("https://mall.carstore.example/app/register", loaded(register));
        // The page's login link opens login filled from the link.
        WebView web = (WebView) register.findViewById(R.id.web_view);
        // Calling the WebViewClient directly stands in for a tap on a link inside the page; this
        // link is handled by the app and opens login filled from its query.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://mall.carstore.example/app/appAction?act=login&storecode=A2&mobile=13900000001");
        LoginActivity fromPage = next(LoginActivity.class);
        assertEquals("A2", text(fromPage, R.id.et_code));
        assertEquals("13900000001", text(fromPage, R.id.et_phone));

        // The trial button of the first login screen, still open under the register page.
        click(login, R.id.bt_try);
        assertEquals("http://mall.carstore.example/app/experience", loaded(next(BaseWebActivity.class)));

        MainFragmentActivity main = mainOnMyTab();
        click(main, R.id.ll_about);
        assertEquals("http://mall.carstore.example/app/abouts", loaded(next(BaseWebActivity.class)));
        click(main, R.id.ll_version_download);
        assertBrowserOpened(APP_STORE);
    }

    @Test
    public void versionCheckIsSilentAtStartAndAskedForFromMy() {
        login();
        MainFragmentActivity main = mainOnMyTab();
        assertEquals("当前版本V1.0", text(main, R.id.tv_version));
        click(main, R.id.ll_version);
        waitForToast("已是最新版本");
        assertEquals(2, ShadowToast.shownToastCount()); // the login's, then this one: none from the start

        // Raising versionCode in the server's version row makes the next start's check find an
        // update; fluentPut returns the row, so the remark is set on the same object.
        server.table("version").getJSONObject(0).fluentPut("versionCode", 2).put("remark", "修复若干问题");
        open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        // The update dialog appears only after the version reply arrives, so it is polled for.
        waitFor("update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertBrowserOpened(APP_STORE);
    }

    @Test
    public void aRefusalToastsItsRtnInfoToTheScreensOnFailAndAnEmptyReplyIsARefusal() {
        // Records each status that reaches onFail, in order.
        final List<String> failed = new ArrayList<String>();
        CommonCallback callback = new CommonCallback(null) {
            @Override
            public void onSucess(String data) {
            }

            @Override
            protected void onFail(String status, String rtnInfo) {
                // super is kept so the toast behaviour under test still runs.
                super.onFail(status, rtnInfo);
                failed.add(status);
            }
        };
        // The reply is fed straight to onSuccess, without the network; status -1 must reach onFail
        // and toast its rtnInfo.
        callback.onSuccess("{\"status\":\"-1\",\"rtnInfo\":\"门店不存在\",\"data\":\"\"}", null, null);
        assertEquals("门店不存在", ShadowToast.getTextOfLatestToast());
        // An empty body also reaches onFail, with a null status, giving the list ["-1", null].
        callback.onSuccess("", null, null);
        assertEquals(Arrays.asList("-1", null), failed);
    }

    @Test
    public void aPageThatFailedToLoadIsLoadedAgainFromItsRefreshButton() {
        String about = "http://mall.carstore.example/app/abouts";
        BaseWebActivity page = open(BaseWebActivity.class, new Intent(app(), BaseWebActivity.class).putExtra("url", about));
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // Simulates a failed host lookup through the page's own WebViewClient.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", about);
        // Refresh starts a new page on the same URL and finishes the failed one.
        click(page, R.id.bt_refresh);
        assertEquals(about, loaded(next(BaseWebActivity.class)));
        assertTrue(page.isFinishing());
    }

    private static MainFragmentActivity mainOnMyTab() {
        // The logout button only exists once the My fragment's views are created after the tab
        // tap, hence the wait.
        final MainFragmentActivity main = open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        click(main, R.id.rb_my);
        waitFor("My tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.bt_out) != null;
            }
        });
        return main;
    }

    private static void assertBrowserOpened(String url) {
        // Holds the intent from inside the Callable; the first activity started after the tap must
        // be the browser, since any earlier start would be taken here instead.
        final Intent[] started = new Intent[1];
        waitFor("the browser", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (started[0] = shadowOf(app()).getNextStartedActivity()) != null;
            }
        });
        Intent browser = started[0];
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    private static String loaded(BaseWebActivity page) {
        // The last URL handed to the WebView's load calls, as recorded by the shadow.
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<Cookie> cookies() {
        // Every cookie in OkGo's store, for all hosts.
        return OkGo.getInstance().getCookieJar().getCookieStore().getAllCookie();
    }
}
