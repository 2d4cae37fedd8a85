package com.galsalix.beautyof3kingdoms.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cytedor.trade.TradeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsTheSdkAndTheLauncherOpensTheGame() {
        // Robolectric makes the manifest's application, so its onCreate has already started the
        // SDK.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CTApplication);
        assertTrue(TradeService.isStarted());

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher must start HelloCpp and finish itself.
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(HelloCpp.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
