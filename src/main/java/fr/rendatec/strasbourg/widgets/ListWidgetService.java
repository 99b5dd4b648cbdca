/*
 * Supplies the rows of a widget's schedule list. The factory reads the stop code from the intent
 * that bound the service and queries the schedule provider for that stop whenever the widget asks
 * for new data. Each row then becomes a time line and a destination line. The cursor is replaced
 * on each onDataSetChanged and closed on destroy, and the list reports zero rows until the first
 * query.
 */
package fr.rendatec.strasbourg.widgets;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import fr.rendatec.strasbourg.R;

import fr.rendatec.strasbourg.contentproviders.ScheduleContentProvider;
import fr.rendatec.strasbourg.util.CursorUtils;
import fr.rendatec.strasbourg.util.TimeFormatter;

import org.joda.time.DateTime;

import timber.log.Timber;

public class ListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory keeps the application context for its queries and RemoteViews across the
        // calls the host makes.
        return new StopListViewsFactory(this.getApplicationContext(), intent);
    }

    private class StopListViewsFactory implements RemoteViewsService.RemoteViewsFactory {

        private Context context;
        private Cursor cursor = null;
        private String stopCode = "";

        public StopListViewsFactory(Context context, Intent intent) {
            this.context = context;
            // The key must match the extra the widget provider puts in the list intent; when the
            // extra is absent, stopCode becomes null.
            stopCode = intent.getStringExtra("fr.example.hopla.services.ListWidgetService.EXTRA_STOP_CODE");
        }

        @Override
        public void onCreate() {

        }

        @Override
        public int getCount() {
            if(cursor != null) {
                return cursor.getCount();
            }
            return 0;
        }

        @Override
        public long getItemId(int pos) {
            // The row position serves as the item id.
            return pos;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int pos) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                    R.layout.view_widget_scheduled_trip);
            // If there is no cursor or the position is out of range, an empty row layout is
            // returned instead of failing.
            if((cursor != null) && (cursor.moveToPosition(pos))) {
                // The time column is parsed from its string by Joda's DateTime, so it must be in a
                // format Joda can read, and is then formatted by TimeFormatter.
                remoteView.setTextViewText(R.id.time, TimeFormatter.formatTimeUntil(context, new DateTime(cursor.getString(cursor.getColumnIndex("time")))));
                remoteView.setTextViewText(R.id.destination, cursor.getString(cursor.getColumnIndex("destination")));
            }
            return remoteView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onDataSetChanged() {
            Timber.d("onDataSetChanged");
            // The previous cursor is closed before it is replaced, so each refresh holds only one
            // cursor open.
            CursorUtils.close(cursor);
            // The query runs under this app's identity rather than that of the widget host that
            // called in, so the provider checks permissions against this app; the finally block
            // restores the caller's identity even if the query throws.
            final long token = Binder.clearCallingIdentity();
            try {
                Uri stopUri = Uri.withAppendedPath(ScheduleContentProvider.CONTENT_URI, stopCode);
                cursor = context.getContentResolver().query(stopUri, null, null, null, null);
            } finally {
                Binder.restoreCallingIdentity(token);
            }
        }

        @Override
        public void onDestroy() {
            CursorUtils.close(cursor);
        }
    }
}
