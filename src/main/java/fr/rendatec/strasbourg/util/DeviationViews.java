/*
 * Binds deviation data to views: a French date-range text, an icon, and a row of round route
 * badges. The icon's glyph follows the deviation type, and its shade shows whether the deviation
 * is in progress. Both deviation methods use the same in-progress test: the start is before now
 * and the end is after now.
 */
package fr.rendatec.strasbourg.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.view.IconicsImageView;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.entities.Deviation;
import fr.rendatec.strasbourg.records.CursorMapper.RouteRecord;
import fr.rendatec.strasbourg.views.CircleTextDrawable;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DeviationViews {

    /**
     * One shared day/month/year formatter serves every call; Joda formatters are immutable.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd/MM/yyyy");

    public static void setDeviationDates(TextView richTextView, Deviation deviation) {
        String datesSummary;

        DateTime startDate = new DateTime(deviation.getStartDate());
        DateTime endDate = new DateTime(deviation.getEndDate());

        // A deviation in progress shows only its end, as "Jusqu'au <end>". Deviations that are
        // upcoming or already over show "Du <start> au <end>". Each date is printed as dd/MM/yyyy.
        if (startDate.isBeforeNow() && endDate.isAfterNow()) {
            datesSummary = String.format("%s", dateFormatter.print(endDate));
            datesSummary = String.format("Jusqu'au %s", datesSummary);
        } else {
            datesSummary = String.format("%s au %s", dateFormatter.print(startDate), dateFormatter.print(endDate));
            datesSummary = String.format("Du %s", datesSummary);
        }

        richTextView.setText(datesSummary);
    }

    public static void setDeviationIcon(Context context, IconicsImageView icon, Deviation deviation) {
        IconicsDrawable icons = new IconicsDrawable(context);
        // Comparing from the constant side means a null type reaches the generic exclamation icon.
        if ("Travaux".equals(deviation.getType())) {
            icons.icon(FontAwesome.Icon.faw_road);
        } else if ("Manifestation".equals(deviation.getType())) {
            icons.icon(FontAwesome.Icon.faw_bullhorn);
        } else {
            icons.icon(FontAwesome.Icon.faw_exclamation_circle);
        }
        DateTime startDate = new DateTime(deviation.getStartDate());
        DateTime endDate = new DateTime(deviation.getEndDate());
        // Light yellow marks a deviation in progress; dark yellow marks one not yet started or
        // already ended.
        if (startDate.isBeforeNow() && endDate.isAfterNow()) {
            icons.colorRes(R.color.icon_light_yellow);
        } else {
            icons.colorRes(R.color.icon_dark_yellow);
        }
        icon.setIcon(icons);
    }

    /**
     * Reuses the layout's existing children before adding new ones. Each child must therefore be
     * an ImageView holding a CircleTextDrawable, as the ones created here are; otherwise the casts
     * throw ClassCastException.
     */
    public static void bindDeviationIcons(LinearLayout iconsView,
                                          List<RouteRecord> mapper) {
        Context context = iconsView.getContext();
        int i = 0;
        int desiredMargin = context.getResources().getDimensionPixelSize(R.dimen.bus_icon_margin);
        for (RouteRecord bus : mapper) {
            Drawable drawable;
            if (iconsView.getChildCount() > i) {
                ImageView icon = (ImageView)iconsView.getChildAt(i);
                CircleTextDrawable currentDrawable = (CircleTextDrawable)icon.getDrawable();
                currentDrawable.setText(bus.shortName);
                currentDrawable.setCircleColor(bus.getColor());
                currentDrawable.setTextColor(bus.getTextColor());
                icon.setVisibility(View.VISIBLE);
            } else {
                drawable = new CircleTextDrawable(bus.shortName, bus.getColor(), bus.getTextColor());
                // New badges get fixed 60 by 60 bounds and a right padding of bus_icon_margin as
                // spacing. Their width is wrap_content and their height is -1, which is
                // MATCH_PARENT.
                drawable.setBounds(0, 0, 60, 60);
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(drawable);
                icon.setAdjustViewBounds(true);
                icon.setPadding(0, 0, desiredMargin, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -1);
                iconsView.addView(icon, params);
            }
            i++;
        }
        // Children beyond the route count are hidden with GONE and not removed; for example, 5
        // children and 3 routes leave children 3 and 4 hidden for later reuse.
        for (int j = i; j < iconsView.getChildCount(); j++) {
            iconsView.getChildAt(j).setVisibility(View.GONE);
        }
    }
}
