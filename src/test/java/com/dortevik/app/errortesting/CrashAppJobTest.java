package com.dortevik.app.errortesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dortevik.firstunited.R;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.navigation.BaseActivity;
import app.navigation.SpringboardClickListener;

/** The crash test: the btn_crash_app button opens CrashAppActivity, which throws when it shows, as written. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class CrashAppJobTest {

    @Test
    public void theCrashButtonOpensAScreenThatThrows() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            View button = new View(app.current);
            button.setId(R.id.btn_crash_app);
            new SpringboardClickListener((BaseActivity) app.current).onClick(button);
            Intent crash = shadowOf(app.current).getNextStartedActivity();
            assertEquals(CrashAppActivity.class.getName(), crash.getComponent().getClassName());
            RuntimeException thrown = assertThrows(RuntimeException.class, () -> app.start(crash));
            assertEquals("Crashing app on purpose.", thrown.getMessage());
        }
    }
}
