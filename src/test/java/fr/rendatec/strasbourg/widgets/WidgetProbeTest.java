package fr.rendatec.strasbourg.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WidgetProbeTest {
    @org.greenrobot.eventbus.Subscribe
    public void on(fr.rendatec.strasbourg.services.ScheduleStatusEvent e) { System.out.println("PROBE status " + e.getStatus() + " " + e.getStopCode()); }
    @org.greenrobot.eventbus.Subscribe
    public void on(fr.rendatec.strasbourg.model.TitledRange e) { System.out.println("PROBE range " + e.getTitle()); }
    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ComponentName name = new ComponentName(app, ScheduleAppWidgetProviderDark.class);
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(name, PackageManager.GET_META_DATA);
        XmlResourceParser xml = receiver.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (xml.next() != XmlResourceParser.START_TAG) { }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = name;
        info.initialLayout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        System.out.println("PROBE layout " + info.initialLayout + " dark=" + R.layout.widget_schedule_dark);
        shadowOf(manager).addBoundWidget(7, info);
        WidgetPreferences.saveStopCode(app, 7, "102A");
        EventBus.getDefault().register(this);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7});
        app.sendBroadcast(update);
        StandIn.await(() -> true);
        for (ShadowApplication.Wrapper w : shadowOf((android.app.Application) app).getRegisteredReceivers()) {
            System.out.println("PROBE receiver " + w.broadcastReceiver + " reg=" + EventBus.getDefault().isRegistered(w.broadcastReceiver) + " count=" + org.robolectric.util.ReflectionHelpers.getField(w.broadcastReceiver, "refreshCount"));
        }
        Thread.sleep(1000);
        StandIn.await(() -> true);
        View v = shadowOf(manager).getViewFor(7);
        System.out.println("PROBE view " + v);
        if (v != null) {
            System.out.println("PROBE title " + ((TextView) v.findViewById(R.id.title)).getText());
            System.out.println("PROBE empty " + ((TextView) v.findViewById(R.id.empty_list_text)).getText());
        }
        for (ShadowApplication.Wrapper w : shadowOf((android.app.Application) app).getRegisteredReceivers()) {
            System.out.println("PROBE receiver " + w.broadcastReceiver + " reg=" + EventBus.getDefault().isRegistered(w.broadcastReceiver) + " count=" + org.robolectric.util.ReflectionHelpers.getField(w.broadcastReceiver, "refreshCount"));
        }
    }
}
