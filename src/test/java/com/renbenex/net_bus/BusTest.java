package com.renbenex.net_bus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import busserver.BusServer;

/** The app under Robolectric against the bus server stand-in; helpers to drive it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class BusTest {

	/** The screens opened through screen() in this test. */
	private static final List<ActivityController<?>> sScreens = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServer() {
		BusServer.start();
	}

	/**
	 * The user leaves every screen screen() opened in the test, newest first. A screen's location
	 * polling thread (BusInfoActivity, NearStationActivity) sees onDestroy's flag only after its
	 * sleep and then starts the location client once more: its sleep is cut short here, so that
	 * this fix comes now and not in a later test, whose receivers would get it.
	 */
	@After
	public void leaveScreens() throws Exception {
		for (int i = sScreens.size() - 1; i >= 0; i--) {
			ActivityController<?> screen = sScreens.get(i);
			Activity activity = screen.get();
			if (!activity.isDestroyed()) {
				screen.pause().stop().destroy();
			}
			for (Field field : activity.getClass().getDeclaredFields()) {
				if (field.getType() == Thread.class) {
					field.setAccessible(true);
					Thread thread = (Thread) field.get(activity);
					if (thread != null && thread.isAlive()) {
						thread.interrupt();
						thread.join(5000);
					}
				}
			}
		}
		sScreens.clear();
	}

	protected static MainApplication app() {
		return (MainApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (server answers arrive on it). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens the screen; the user leaves it after the test. */
	protected static <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		sScreens.add(screen);
		return screen;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return screen(type, intent).get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Opens the screen that activity started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			fail("expected " + expected.getSimpleName() + " but got " + next);
		}
		return start(expected, next);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Every text shown on the screen, one per line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				sb.append(((TextView) view).getText()).append('\n');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					sb.append(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return sb.toString();
	}
}
