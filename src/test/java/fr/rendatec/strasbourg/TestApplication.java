package fr.rendatec.strasbourg;

/**
 * The app as the tests run it (robolectric.properties): pointed at the stand-in server before its
 * ScheduleUpdater is built, and with Retrofit delivering callbacks on the main thread as on a device
 * (Retrofit picks its platform once, from java.vm.name).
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
        super.onCreate();
    }
}
