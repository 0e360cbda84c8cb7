/*
 * Checks under Robolectric that the package's launch intent targets MainActivity, that setting
 * that activity up leaves it in the activity registry under the name "MainActivity", and that
 * ClassMapper swaps BaseMediaPlayerService for app.MediaPlayerService while passing other classes
 * through unchanged.
 */
package com.core.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsMainActivity() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The registry is queried only after setup(), which has taken the activity through create,
        // start and resume.
        assertEquals(MainActivity.class, com.media.core.registry.ActivityRegistry.getInstance().getClassByName("MainActivity"));
    }

    @Test
    public void classMapperGivesTheAppClassOrTheClassItself() {
        assertEquals(app.MediaPlayerService.class, ClassMapper.map(com.media.core.service.BaseMediaPlayerService.class));
        assertEquals(MainActivity.class, ClassMapper.map(MainActivity.class));
    }
}
