package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the Android system's part that Robolectric leaves to its caller: started activities
 * come to the front in turn, started services are created once and get each start command, finished
 * activities are destroyed. Bound services are bound through their own onBind by Robolectric itself
 * (-Drobolectric.bindRealServices=true in pom.xml); their intents, which Robolectric also lists as
 * started, are left to it.
 */
public final class Host {

	private static Application sApp;
	// the back stack; the last one is in front
	private static final List<ActivityController<? extends Activity>> sActivities = new ArrayList<>();
	private static final Map<ComponentName, ServiceController<? extends Service>> sServices = new HashMap<>();
	private static int sStartId;

	private Host() {
	}

	/**
	 * Starts the activity of this intent and plays the system's part; returns the activity in front.
	 */
	public static Activity launch(Intent intent) {
		check();
		sApp.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		pump();
		return foreground();
	}

	/**
	 * Runs the main looper and answers what the app asked of the system until nothing is pending.
	 */
	public static void pump() {
		check();
		ShadowApplication shadowApp = shadowOf(sApp);
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			Intent intent;
			while ((intent = shadowApp.getNextStoppedService()) != null) {
				ServiceController<? extends Service> controller = sServices.remove(intent.getComponent());
				if (controller != null) {
					controller.destroy();
				}
			}
			while ((intent = shadowApp.getNextStartedService()) != null) {
				startService(intent);
				busy = true;
			}
			while ((intent = shadowApp.getNextStartedActivity()) != null) {
				toFront(intent);
				busy = true;
			}
			busy |= dropFinished();
		}
	}

	/**
	 * Runs the main looper until done holds, while other threads answer; fails after millis.
	 */
	public static void waitFor(String failure, long millis, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			assertTrue(failure, System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static Activity foreground() {
		check();
		return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> cls) {
		check();
		ServiceController<? extends Service> controller = sServices.get(new ComponentName(sApp, cls));
		if (controller != null) {
			return (T) controller.get();
		}
		Object record = boundServices().get(new ComponentName(sApp, cls));
		return record == null ? null : (T) ReflectionHelpers.getField(record, "service");
	}

	public static void reset() {
		sApp = RuntimeEnvironment.getApplication();
		sActivities.clear();
		sServices.clear();
	}

	private static void check() {
		if (sApp != RuntimeEnvironment.getApplication()) {
			reset();
		}
	}

	private static Map<ComponentName, Object> boundServices() {
		Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		return ReflectionHelpers.getField(ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
	}

	@SuppressWarnings("unchecked")
	private static void startService(Intent intent) {
		ComponentName component = intent.getComponent();
		// a bindService intent: Robolectric binds it for real
		if (boundServices().containsKey(component)) {
			return;
		}
		ServiceController<? extends Service> controller = sServices.get(component);
		if (controller == null) {
			controller = Robolectric.buildService((Class<? extends Service>) load(component), intent).create();
			sServices.put(component, controller);
		}
		controller.withIntent(intent).startCommand(0, ++sStartId);
	}

	@SuppressWarnings("unchecked")
	private static void toFront(Intent intent) {
		// another app's screen, such as the package installer: nothing to show here
		if (intent.getComponent() == null) {
			return;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) load(intent.getComponent());
		Activity front = foreground();
		if (front != null && front.getClass() == cls && !front.isFinishing() && launchMode(intent) != ActivityInfo.LAUNCH_MULTIPLE) {
			sActivities.get(sActivities.size() - 1).newIntent(intent);
			return;
		}
		if (front != null) {
			sActivities.get(sActivities.size() - 1).pause().stop();
		}
		sActivities.add(Robolectric.buildActivity(cls, intent).setup());
	}

	/**
	 * Destroys the finished activities; the one that comes to the front again is resumed.
	 */
	private static boolean dropFinished() {
		boolean dropped = false;
		for (int i = sActivities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = sActivities.get(i);
			if (!controller.get().isFinishing()) {
				continue;
			}
			boolean wasFront = i == sActivities.size() - 1;
			if (wasFront) {
				controller.pause().stop();
			}
			if (!controller.get().isDestroyed()) {
				controller.destroy();
			}
			sActivities.remove(i);
			if (wasFront && !sActivities.isEmpty()) {
				sActivities.get(sActivities.size() - 1).restart().resume();
			}
			dropped = true;
		}
		return dropped;
	}

	private static int launchMode(Intent intent) {
		try {
			return sApp.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (Exception e) {
			return ActivityInfo.LAUNCH_MULTIPLE;
		}
	}

	private static Class<?> load(ComponentName component) {
		try {
			return Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
