package fr.rendatec.strasbourg;

import android.app.Application;

import fr.rendatec.strasbourg.services.ScheduleUpdater;

import timber.log.Timber;

/**
 * Plants the log tree and registers the one ScheduleUpdater that serves the results screen and the
 * widgets for the life of the process.
 */
public class HoplaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        new ScheduleUpdater().register(this);
    }
}
