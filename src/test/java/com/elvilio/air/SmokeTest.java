package com.elvilio.air;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import java.time.Duration;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splash() {
        SplashActivity a = Robolectric.setupActivity(SplashActivity.class);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        com.elvilio.air.utils.SPUtils.put(l, "card_id", "x");
        com.elvilio.air.utils.SPUtils.put(l, "ck", "y");
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        System.out.println("MAIN " + m.getSupportFragmentManager().getFragments());
    }
}
