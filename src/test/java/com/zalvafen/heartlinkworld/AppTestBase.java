package com.zalvafen.heartlinkworld;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvafen.heartlinkworld.ui.Activity4ProgramDetailInfo;
import com.zalvafen.heartlinkworld.ui.MainActivity;
import com.zalvafen.heartlinkworld.utils.ACache;
import com.zalvafen.heartlinkworld.utils.UrlConfig;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server on this machine once and points the app's server setting at it,
 * before any app class reads the setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final StubServer server;
    private static final AtomicInteger MOBILES = new AtomicInteger(1000000);

    static {
        try {
            server = StubServer.start(0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("heartlink.server", server.baseUrl());
    }

    /** Runs the main looper until the condition holds (Volley answers from its own threads). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    protected static Intent waitForStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    protected static String newMobile() {
        return "139" + String.format("%08d", MOBILES.incrementAndGet());
    }

    /** A form post to the stand-in server, as the test's own call. */
    protected static JsonObject post(String path, String... keyValues) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "reception/" + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** Registers a user on the server through its verify code; returns the user json. */
    protected static JsonObject registerUser(String mobile, String password, String nickName) throws IOException {
        post("user/sendCode.do", "mobile", mobile);
        return post("user/register.do", "mobile", mobile, "password", password,
                "code", server.codeFor(mobile), "nickName", nickName).getAsJsonObject("data");
    }

    /** MainActivity showing the me tab. */
    protected static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A program's detail screen, once the server has answered. */
    protected static Activity4ProgramDetailInfo detail(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity4ProgramDetailInfo.class).putExtra("id", id);
        Activity4ProgramDetailInfo detail = Robolectric.buildActivity(Activity4ProgramDetailInfo.class, intent).setup().get();
        waitFor(() -> text(detail, R.id.id_detail_title).length() > 0);
        return detail;
    }

    /** An order made on the server and marked paid by the billing stand-in's test hook. */
    protected static void paidDonation(JsonObject user, int welfareId, int money) throws IOException {
        post("myDonations/create.do", "welfareId", "" + welfareId, "uid", user.get("id").getAsString(),
                "money", "" + money, "imageUrl", "", "name", user.get("nickName").getAsString());
        server.markPaid(server.lastOrderId());
    }

    /** The text of a view in one row of a list, as its adapter draws it. */
    protected static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Registers a user and caches the profile as a login does. */
    protected static JsonObject loggedInUser() throws IOException {
        JsonObject user = registerUser(newMobile(), "secret1", "Tester" + MOBILES.get());
        ACache.get(RuntimeEnvironment.getApplication()).put(UrlConfig.PROFILE, user.toString());
        return user;
    }
}
