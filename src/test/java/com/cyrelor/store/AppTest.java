/*
 * Base for end-to-end tests that run the real app against a local StoreServer. The server starts
 * once per class, and its address is set before each test's Application is built. Before a test,
 * static app state is reset. After it, running requests and posted work are drained, and then the
 * server is swapped. Helpers never sleep a fixed time: they run the main looper in a polling loop
 * until a condition holds, because replies arrive on OkHttp threads and are posted back to the
 * main thread.
 */
package com.cyrelor.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrelor.store.app.UserConfig;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.member.MemberPwdForgetActivity;
import com.cyrelor.store.member.MemberVerifyActivity;
import com.cyrelor.store.my.LoginActivity;
import com.kw.lib.ui.keyboardview.XKeyboardView;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import server.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the server replacement (a fresh one per test, reached
 * through the store.server setting). Helpers drive screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The seed's staff login. */
    public static final String STORE_CODE = "A2", STAFF_PHONE = "13900000001", STAFF_PASSWORD = "123456";

    /**
     * Shared by the tests of a class and replaced after each test.
     */
    protected static StoreServer server;

    @BeforeClass
    public static void startServer() {
        server = StoreServer.start();
        // Set before any test builds the Application, because AppConfig reads it only in onCreate.
        System.setProperty("store.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Robolectric makes a new Application per test; the app keeps process-wide statics (the bill too). */
    @Before
    public void resetProcessState() throws Exception {
        // Points IntentFactory's static context at this test's Application instead of the previous
        // test's one.
        setStatic(IntentFactory.class, "context", RuntimeEnvironment.getApplication());
        // Dropping the default instance discards subscribers that the previous test's screens
        // registered; EventBus.getDefault builds a new instance on demand.
        setStatic(EventBus.class, "defaultInstance", null);
        // Forgets the previous test's bill.
        setStatic(BillManager.class, "billManager", null);
        // Every test starts with a walk-in customer.
        UserConfig.setUserId("");
    }

    /**
     * Lets replies still on their way arrive in this test rather than in the next one: the
     * requests, the images (Glide's threads) and the code countdowns (their timers are static).
     */
    @After
    public void settleReplies() throws Exception {
        // The countdown timers are static fields, read with get(null). Cancelling them stops ticks
        // from the previous screens from reaching the next test.
        for (Class<?> screen : new Class<?>[] {MemberVerifyActivity.class, MemberPwdForgetActivity.class}) {
            Field timer = screen.getDeclaredField("timer");
            timer.setAccessible(true);
            if (timer.get(null) != null) ((Timer) timer.get(null)).cancel();
        }
        // Requests are drained first, so that their replies are already posted before the quiet
        // check.
        settle();
        // The loop ends only after ten idle checks in a row, 10 ms apart, and any busy check
        // starts the count again. Late posts from Glide's threads therefore still run in this
        // test.
        for (int quiet = 0; quiet < 10; Thread.sleep(10)) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The next test starts from the seed (the app reads the setting when it starts).
        stopServer();
        startServer();
    }

    /**
     * Works only for static, non-final fields; setAccessible lets it reach private ones.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (replies arrive from OkHttp's threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // Gives up after 10 seconds, polling every 5 ms. The looper runs before each check so that
        // posted replies are delivered first. An exception thrown by the condition becomes an
        // AssertionError labelled by what.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next screen the app starts, asserts its class and creates it. */
    protected static <T extends Activity> T next(final Class<T> type) {
        // A one-element array lets the callback hand the intent back. getNextStartedActivity
        // removes the intent it returns, so an unrelated earlier start would be taken here and
        // fail the class check.
        final Intent[] started = new Intent[1];
        waitFor("start of " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup takes the screen through its launch lifecycle until it is resumed and visible.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Builds the screen at once, without waiting for the app to start it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts, so a matching toast followed by another toast does
                // not satisfy the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing id fails as an assertion instead of a NullPointerException.
        assertNotNull(view);
        view.performClick();
    }

    /** Waits until no request is running, then runs what its replies posted. */
    protected static void settle() {
        final Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Repeats because the callbacks run by idle may start new requests. It ends only when no
        // request is running after the looper has drained.
        do {
            waitFor("replies", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return calls.runningCallsCount() == 0;
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() > 0);
    }

    /** Waits for a row of the list showing this text and taps it (its ll_item, else the row). */
    protected static void tap(final AbsListView list, final String text) {
        final int[] at = {-1};
        waitFor("row " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each row is built fresh with getView and no recycled view. The loop does not
                // stop at a match, so the last matching row is the one chosen.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (texts(list.getAdapter().getView(i, null, list)).contains(text)) at[0] = i;
                }
                return at[0] >= 0;
            }
        });
        View row = list.getAdapter().getView(at[0], null, list), item = row.findViewById(R.id.ll_item);
        // When the row's ll_item has its own click listener, that listener handles the tap;
        // otherwise the list's item click runs.
        if (item != null && item.hasOnClickListeners()) item.performClick();
        else list.performItemClick(row, at[0], list.getAdapter().getItemId(at[0]));
    }

    /** The content of the popup window the screen showed last. */
    protected static View popup(Activity activity) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The last view added to the window manager is the most recently shown window.
        return views.get(views.size() - 1);
    }

    /** Logs in through the login screen; the session cookie is then kept by the app. */
    protected static void login() {
        // Uses the seed's staff credentials, after which the session cookie stays in OkGo's cookie
        // store for the rest of the test.
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.et_code, STORE_CODE);
        type(login, R.id.et_phone, STAFF_PHONE);
        type(login, R.id.et_password, STAFF_PASSWORD);
        click(login, R.id.bt_login);
        waitForToast("登录成功");
        // Clears any screens started by the login, so that later next and started calls see only
        // what the test itself triggers.
        shadowOf(app()).clearNextStartedActivities();
    }

    protected static Intent started(Class<?> type) {
        // The cast selects the String overload; a bare null would be ambiguous between the two
        // overloads.
        Intent intent = started((String) null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static Intent started(String action) {
        final Intent[] started = new Intent[1];
        // Consumes the started intent, and checks the action only when one is given.
        waitFor("a started screen", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        if (action != null) assertEquals(action, started[0].getAction());
        return started[0];
    }

    protected static void waitForText(Activity a, String text) {
        // A substring of the joined screen texts is enough, so part of a label also matches.
        waitFor(text, () -> texts(a).contains(text));
    }

    /** Taps the row or button that shows the text. */
    protected static void tap(Activity a, String text) {
        // find needs the whole trimmed text. The loop then climbs to the first view with a click
        // listener, so tapping a label inside a clickable row clicks the row.
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    protected static View find(View v, String text) {
        // Hidden and gone views are skipped along with their children. The search is depth-first
        // and returns the first match.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the keys with these labels on the plate keyboard. */
    protected static void press(Activity activity, String... labels) {
        XKeyboardView keyboard = (XKeyboardView) activity.findViewById(R.id.view_keyboard);
        for (String label : labels) {
            Keyboard.Key key = null;
            // When several keys share a label, the last one wins.
            for (Keyboard.Key k : keyboard.getKeyboard().getKeys()) {
                if (label.equals(String.valueOf(k.label))) key = k;
            }
            // Touches the key's centre; a down and an up 50 ms apart at the same point make a tap.
            float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
            long now = SystemClock.uptimeMillis();
            keyboard.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            keyboard.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** Logs in and opens the main screen's members tab on the seed's members. */
    protected static MainFragmentActivity membersTab() {
        login();
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        // Waits for the member-count header that the seed's four members produce.
        click(main, R.id.rb_user);
        waitForText(main, "4位会员");
        shadowOf(app()).clearNextStartedActivities();
        return main;
    }

    /** The visible texts of a screen, in layout order. */
    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The visible texts of a view (a dialog's, a popup's or a list row's), in layout order. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Each visible, non-empty TextView adds its text followed by " | ", and the trailing space
        // is trimmed. Two views showing A and B therefore give "A | B |".
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) out.append(text).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    protected static void answer(String text, int which) {
        // Passes at once if any dialog was already shown earlier in the test, so it is the
        // button-label check that confirms this is the expected dialog. which is a DialogInterface
        // button constant such as BUTTON_POSITIVE.
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
    }

    /** A finger drag: down, moves and up, dy pixels downwards (negative upwards). */
    protected static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts 5 px inside the edge opposite its direction, so a downward drag begins
        // near the top of the view.
        float x = v.getWidth() / 2f, y = dy > 0 ? 5 : v.getHeight() - 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten evenly spaced moves, 20 ms apart: with dy 100 the finger passes y 15, 25 … 105. The
        // up event comes at the final point, 800 ms after the last move.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    protected static android.widget.ListView list(Activity a) {
        // The inner ListView of the pull-to-refresh view with id plv, whose rows are what tap
        // reads.
        return ((com.view.pullrefreshview.PullToRefreshListView) a.findViewById(R.id.plv)).getRefreshableView();
    }
}
