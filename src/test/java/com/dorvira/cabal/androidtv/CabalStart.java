package com.dorvira.cabal.androidtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.dorvira.cabal.nativelib.NativeGameLibrary;
import com.dorvira.cabal.standins.StandIns;
import com.pridalio.android.gamebase.Gamebase;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: builds CabalActivity under Robolectric with the server stand-ins running, then makes
 * the calls that the native game makes into the activity, as named in the system property
 * start.calls ("method arg arg;method ..."), and prints what reaches the game through CabalJNI,
 * the game's own log lines (tag CABAL), the toasts, the popups, what the host opened and closed,
 * the screen and the web page on top, the notifications, and at the end the app's own data (the
 * terms flag in agree.db, AdjustFunnelPrefs) and what each stand-in received. Run through ./start.
 */
@RunWith(RobolectricTestRunner.class)
public class CabalStart {
    private int toastsSeen;
    private int callsSeen;
    private Object popupSeen;
    private int dialogsSeen;
    private int eventsSeen;
    private int logsSeen;
    private String screenSeen;
    private String pageSeen;
    private final Set<Object> notificationsSeen = new HashSet<>();

    @Test
    public void start() throws Exception {
        StandIns standIns = AppHost.startStandIns();
        // The start's catalogue: one product, known to the gateway and the store.
        standIns.addProduct("gold_100", "market.gold_100", "100 gold", 4.99, "USD");
        try {
            System.out.println("== start: CabalActivity");
            CabalActivity activity = AppHost.launch();
            long end = System.currentTimeMillis() + 20000;
            while (!Gamebase.isInitialized() && System.currentTimeMillis() < end) AppHost.waitOnMain(100);
            // What the launch brings up (the terms popup comes on the app's 2 second retry) is
            // shown before the first call, as the user sees it.
            AppHost.waitOnMain(3000);
            report();
            for (String call : System.getProperty("start.calls", "").split(";")) {
                if (call.isBlank()) continue;
                List<String> words = Arrays.asList(call.trim().split("\\s+"));
                System.out.println("== call: " + String.join(" ", words));
                Object result = invoke(targets(standIns, activity), words.get(0), words.subList(1, words.size()));
                if (result instanceof CabalActivity) activity = (CabalActivity) result;
                AppHost.waitOnMain(3000);
                report();
            }
            System.out.println("== app data");
            AgreeDbHelper agreed = new AgreeDbHelper(RuntimeEnvironment.getApplication(), "agree.db", null, 1);
            System.out.println("agree.db terms: " + agreed.getAgreeTerms());
            agreed.close();
            System.out.println("AdjustFunnelPrefs: " + new TreeMap<>(RuntimeEnvironment.getApplication()
                    .getSharedPreferences("AdjustFunnelPrefs", Context.MODE_PRIVATE).getAll()));
            System.out.println("== stand-ins");
            System.out.println(standIns.describe());
        } finally {
            standIns.close();
        }
    }

    /**
     * What a call can name: a CabalActivity method as the game calls it ("loginGuest"), or, with a
     * prefix, a stand-in's part ("gateway.ban GB000001") or the host's, which plays the system and
     * the user ("host.follow gamebase://dismiss", "host.launch"). A host call that gives a new
     * activity makes it the current one.
     */
    private static Map<String, Object> targets(StandIns standIns, CabalActivity activity) {
        Map<String, Object> targets = new LinkedHashMap<>();
        targets.put("", activity);
        targets.put("gateway", standIns.gateway);
        targets.put("purchase", standIns.purchase);
        targets.put("push", standIns.push);
        targets.put("logs", standIns.logs);
        targets.put("gameLogs", standIns.gameLogs);
        targets.put("host", AppHost.class);
        return targets;
    }

    private static Object invoke(Map<String, Object> targets, String call, List<String> args) throws Exception {
        int dot = call.indexOf('.');
        Object target = targets.get(dot < 0 ? "" : call.substring(0, dot));
        String name = call.substring(dot + 1);
        Class<?> type = target instanceof Class ? (Class<?>) target : target == null ? Object.class : target.getClass();
        Method method = null;
        for (Method m : type.getDeclaredMethods()) {
            if (!m.getName().equals(name)) continue;
            int count = m.getParameterCount();
            if (count == args.size()) {
                method = m;
                break;
            }
            // A last String parameter takes the rest of the words ("host.follow Agree to all").
            if (count > 0 && count < args.size() && m.getParameterTypes()[count - 1] == String.class) method = m;
        }
        if (method == null) {
            System.out.println("no method " + call + " with " + args.size() + " argument(s)");
            return null;
        }
        Object[] values = new Object[method.getParameterCount()];
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < values.length; i++) {
            String word = i < values.length - 1 ? args.get(i) : String.join(" ", args.subList(i, args.size()));
            values[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == long.class ? Long.valueOf(word) : word;
        }
        method.setAccessible(true);
        Object result = method.invoke(target instanceof Class ? null : target, values);
        if (method.getReturnType() != void.class) System.out.println("returned: " + result);
        return result;
    }

    private void report() {
        List<String> calls = NativeGameLibrary.calls();
        for (String call : calls.subList(callsSeen, calls.size())) System.out.println("game <- " + call);
        callsSeen = calls.size();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CABAL");
        // Debug and verbose lines, which ./start leaves out of its output.
        for (ShadowLog.LogItem log : logs.subList(logsSeen, logs.size())) {
            if (log.type < Log.INFO) System.out.println("log: " + log.msg);
        }
        logsSeen = logs.size();
        List<String> events = AppHost.events();
        for (String event : events.subList(eventsSeen, events.size())) System.out.println("host: " + event);
        eventsSeen = events.size();
        String screen = AppHost.screenOnTop();
        if (!Objects.equals(screen, screenSeen)) System.out.println("screen on top: " + (screen == null ? "the game" : screen));
        screenSeen = screen;
        String page = AppHost.pageOnTop();
        if (!Objects.equals(page, pageSeen)) System.out.println("page on top: " + (page == null ? "none" : page));
        pageSeen = page;
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (StatusBarNotification shown : notifications.getActiveNotifications()) {
            if (!notificationsSeen.add(shown.getNotification())) continue;
            Bundle extras = shown.getNotification().extras;
            System.out.println("notification: " + extras.get(Notification.EXTRA_TITLE) + " | " + extras.get(Notification.EXTRA_TEXT));
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup != popupSeen) {
            popupSeen = popup;
            System.out.println("popup: " + texts(popup.getContentView(), new ArrayList<>()));
        }
        // Each dialog shown since the last report, the game's own and those on screens the app
        // opened (the ban alert); an AlertDialog with its title, message and button texts.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(dialogsSeen, dialogs.size())) {
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                List<String> buttons = new ArrayList<>();
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = alert.getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) buttons.add(button.getText().toString());
                }
                ShadowAlertDialog shadow = shadowOf(alert);
                System.out.println("dialog: " + shadow.getTitle() + " | " + shadow.getMessage() + " | " + String.join(", ", buttons));
            } else {
                System.out.println("dialog: " + dialog.getClass().getName());
            }
        }
        dialogsSeen = dialogs.size();
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }
}
