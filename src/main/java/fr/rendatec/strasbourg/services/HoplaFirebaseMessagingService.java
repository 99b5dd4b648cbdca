/*
 * Receives push messages and new device tokens from Firebase Cloud Messaging. The framework calls
 * onCreate before the callbacks; it registers the alerts notification channel and builds the web
 * service client that onNewToken needs. Each incoming message becomes a notification whose title
 * and text come from its data payload, and tapping it opens MainActivity with a flag to show
 * incidents. Each new token is sent to the server under the stored device uuid. Any HTTP reply
 * then syncs the device record from the body and posts a BlankItem on the EventBus.
 */
package fr.rendatec.strasbourg.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.moshi.Moshi;

import fr.rendatec.strasbourg.Defaults;
import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.model.BlankItem;
import fr.rendatec.strasbourg.rest.HoplaWebService;
import fr.rendatec.strasbourg.rest.adapter.DateAdapter;
import fr.rendatec.strasbourg.rest.dto.DeviceDTO;
import fr.rendatec.strasbourg.util.DeviceRepository;

import timber.log.Timber;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class HoplaFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Built in onCreate and null until then, which is why onNewToken relies on onCreate having
     * run.
     */
    private HoplaWebService webService;

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.hopla_channel_title);
            String description = getString(R.string.hopla_channel_description);
            // The id must match the one given to NotificationCompat.Builder in onMessageReceived,
            // or on API 26+ the notifications are posted to a channel that does not exist and are
            // not shown.
            NotificationChannel channel = new NotificationChannel("HOPLA_ALERTS", channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Timber.i("RemoteMessage received");
        // Only the data payload is read. A missing "title" or "text" key gives null, and that part
        // of the notification is left empty.
        Map<String, String> data = message.getData();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "HOPLA_ALERTS");
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        mBuilder.setTicker(data.get("title"));
        mBuilder.setContentTitle(data.get("title"));
        mBuilder.setContentText(data.get("text"));
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(data.get("text"));
        mBuilder.setStyle(style);
        mBuilder.setAutoCancel(true);

        // Ce qui suit correspond à l'ancienne API (< 26), devrait être configuré mais inutilisé
        mBuilder.setLights(Color.RED, 1000, 1000);
        // Durations in milliseconds, alternating pause and vibration: 0 ms wait, then 100 on, 100
        // off, 100 on, 100 off, 100 on, which makes three short buzzes.
        long[] pattern = {0, 100, 100, 100, 100, 100};
        mBuilder.setVibrate(pattern);

        Intent targetIntent = new Intent(this, MainActivity.class);
        // The key must match the one MainActivity reads when it starts.
        targetIntent.putExtra("openIncidents", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds MainActivity's declared parent activities, so Back from the opened screen follows
        // the app hierarchy.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(targetIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are replaced by the latest ones. Every notification carries
        // the same extra, so taps behave alike.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (mNotifyMgr != null) {
            // Math.random() * 1000 rounded gives an id from 0 to 1000, so alerts usually stack.
            // Two alerts can still draw the same id, and then the later one replaces the earlier.
            mNotifyMgr.notify((int) Math.round(Math.random() * 1000), mBuilder.build());
        }
    }

    @Override
    public void onNewToken(String token) {
        Timber.i("New token received");
        DeviceDTO deviceDTO = new DeviceDTO(token);
        // The call is asynchronous, and the callbacks below run after the server answers or the
        // request fails.
        webService.updateDevice(deviceDTO, DeviceRepository.loadOrCreateDevice().getUuid()).enqueue(new Callback<DeviceDTO>() {
            @Override
            public void onFailure(Call<DeviceDTO> call, Throwable throwable) {
                Timber.e(throwable, "Unable to register the token");
            }

            @Override
            public void onResponse(Call<DeviceDTO> call, Response<DeviceDTO> response) {
                // Retrofit calls onResponse for any HTTP status, not only 2xx. On an error status
                // body() returns null.
                Timber.i("Token registered");
                DeviceRepository.syncDevice(response.body());
                BlankItem item = new BlankItem();
                // Notifies EventBus subscribers of BlankItem that token registration has finished.
                EventBus.getDefault().post(item);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        createNotificationChannel();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // This is the same Retrofit and Moshi setup as in ScheduleUpdater, so both clients read
        // and write dates through DateAdapter.
        retrofitBuilder.baseUrl(Defaults.baseUrl("hopla", "https://api.hopla-strasbourg.app/v1/"));

        Moshi.Builder moshiBuilder = new Moshi.Builder();
        moshiBuilder.add(new DateAdapter());
        retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(moshiBuilder.build()));

        webService = retrofitBuilder.build().create(HoplaWebService.class);
    }
}
