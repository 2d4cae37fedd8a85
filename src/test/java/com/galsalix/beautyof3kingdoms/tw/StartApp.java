package com.galsalix.beautyof3kingdoms.tw;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.cytedor.trade.TradeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the app in Robolectric as Android starts it and prints what started (README:
 * mvn -q test -Dtest=StartApp). Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("TradeService started: " + TradeService.isStarted());

        // Started the same way as in AppStartTest, but nothing is asserted until the end.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        System.out.println("Launcher: " + launcher.getClass().getName() + (launcher.isFinishing() ? " (finished)" : ""));
        System.out.println("Started: " + next.getComponent().getClassName());
        // Builds HelloCpp from the launcher's intent, so the game activity's own start also runs.
        System.out.println(Robolectric.buildActivity(HelloCpp.class, next).setup().get().getClass().getName() + " is running");
        // The only check; the printed lines are there to be read.
        assertTrue(TradeService.isStarted());
    }
}
