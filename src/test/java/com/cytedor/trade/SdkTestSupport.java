package com.cytedor.trade;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import com.cytedor.server.SdkServer;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the SDK as the game does, with every address pointed at the server stand-in on
 * 127.0.0.1, and a new device (IMEI) for each test.
 */
public abstract class SdkTestSupport {
    protected static final String APP_ID = "app1";
    protected static final String SECRET = "secret1";
    /**
     * Every address setting points at the one local server.
     */
    protected static final String[] URL_SETTINGS = { "ApiUrlBase", "BillingUrlBase", "BillingChargeUrlBase",
            "CampaignUrlBase", "OfferwallDataUrlBase", "SdkUrlBase", "SsoUrlBase", "Go2CenterUrlBase",
            "Go2CenterServUrlBase", "Go2CenterMGUrlBase", "PageUrlBase" };

    /**
     * Static, so a single server is shared by every test and keeps all requests it has received.
     */
    protected static SdkServer server;
    private static int devices = 0;

    protected String imei;

    @Before
    public void startSdk() throws Exception {
        if (server == null) {
            server = new SdkServer(0);
            server.addApp(APP_ID, SECRET);
            server.start();
        }
        // The app started the SDK with its default settings; start it again as a caller would.
        Field service = TradeService.class.getDeclaredField("service");
        service.setAccessible(true);
        // Clearing the static field lets start below run again for each test.
        service.set(null, null);

        // The counter plus nanoTime keeps each imei unique, so requests left on the shared server
        // by earlier tests never match.
        imei = "imei-" + (++devices) + "-" + System.nanoTime();
        Bundle pars = new Bundle();
        for (String key : URL_SETTINGS)
            pars.putString(key, server.baseUrl());
        pars.putString(TradeService.PARAM_IMEI, imei);
        pars.putString(TradeService.PARAM_IMSI, "520001");
        pars.putString(TradeService.PARAM_LOADING_TITLE, "Title");
        pars.putString(TradeService.PARAM_LOADING_MESSAGE, "Message");
        TradeService.start(RuntimeEnvironment.getApplication(), APP_ID, SECRET, pars);
        assertTrue(TradeService.isStarted());
    }

    /** One answer of a callback. */
    public static final class Result {
        public final boolean success;
        public final Bundle bundle;

        Result(boolean success, Bundle bundle) {
            this.success = success;
            this.bundle = bundle;
        }
    }

    /** A callback whose answers a test can wait for. */
    public static final class Answers implements ICallback {
        private final LinkedBlockingQueue<Result> results = new LinkedBlockingQueue<Result>();

        @Override
        public void onResult(boolean success, Bundle result, Throwable error) {
            // The error is dropped; only success and the bundle are kept. The queue takes answers
            // from any thread.
            results.add(new Result(success, result));
        }

        /** The next answer, running the main looper while waiting; fails after 10 seconds. */
        public Result next() throws InterruptedException {
            // 200 rounds of 50 ms give 10 seconds. The looper runs each round because answers may
            // be posted to the main thread.
            for (int i = 0; i < 200; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Result r = results.poll(50, TimeUnit.MILLISECONDS);
                if (r != null)
                    return r;
            }
            throw new AssertionError("no answer");
        }

        /** True when no answer came within the time given. */
        public boolean none(long millis) throws InterruptedException {
            // The looper runs once, before the wait, not during it.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return results.poll(millis, TimeUnit.MILLISECONDS) == null;
        }
    }

    /** Runs the command as the game does and waits for its first answer. */
    protected static Result execute(String command, Bundle bundle) throws InterruptedException {
        // A new callback for each call, so only this command's answers are seen and only the first
        // one is returned.
        Answers answers = new Answers();
        TradeService.execute(command, answers, bundle);
        return answers.next();
    }

    protected static Bundle bundle(String... keysAndValues) {
        Bundle b = new Bundle();
        // Keys and values alternate; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2)
            b.putString(keysAndValues[i], keysAndValues[i + 1]);
        return b;
    }
}
