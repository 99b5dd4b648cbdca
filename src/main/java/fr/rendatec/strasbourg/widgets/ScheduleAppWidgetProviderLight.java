/*
 * Light-themed widget provider that ties the base provider's bus hooks to the default EventBus,
 * with itself as the subscriber, and passes every schedule status event to the shared handler.
 */
package fr.rendatec.strasbourg.widgets;

import fr.rendatec.strasbourg.services.ScheduleStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScheduleAppWidgetProviderLight extends BaseScheduleWidgetProvider {

    /**
     * Registration is checked per instance, so a refresh registers the provider only once even
     * when several stops are requested.
     */
    @Override
    protected boolean isBusRegistered() {
        return EventBus.getDefault().isRegistered(this);
    }

    @Override
    protected void registerBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ScheduleStatusEvent event) {
        handleStatus(event);
    }

}
