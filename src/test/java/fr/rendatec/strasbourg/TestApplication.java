package fr.rendatec.strasbourg;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The app as the tests run it (robolectric.properties): pointed at the stand-in server before its
 * ScheduleUpdater is built, and with Retrofit delivering callbacks on the main thread as on a device
 * (Retrofit picks its platform once, from java.vm.name). Each test starts like a new process, as
 * Robolectric gives it new databases and preferences: a new default event bus and an empty Realm.
 */
public class TestApplication extends HoplaApplication {

    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        StandIn.start();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field store = Realm.class.getDeclaredField("store");
            store.setAccessible(true);
            ((Map<?, ?>) store.get(null)).clear();
            Field observed = Realm.class.getDeclaredField("observed");
            observed.setAccessible(true);
            ((List<?>) observed.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
