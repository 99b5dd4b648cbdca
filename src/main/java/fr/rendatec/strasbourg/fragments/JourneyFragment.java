/*
 * Shows the chosen route, trip, stop and departure time, and lets the user open a list for one of
 * them in the left_fragment container. A click on a row puts a child list fragment in that
 * container and animates the panels into the expanded state; while expanded, further row clicks
 * are ignored. The lists answer through EventBus events, whose handlers load the chosen record
 * from TransportsContentProvider into the binding, update the id fields and then collapse the
 * panels with resetPanels. The selection fields and the open row survive recreation through the
 * saved instance state, and a one-shot layout listener restores the panels once sizes are known.
 * The fragment receives events from onAttach until onDetach.
 */
package fr.rendatec.strasbourg.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.binding.TransportsFragmentBinding;
import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;
import fr.rendatec.strasbourg.fragments.items.IconItem;
import fr.rendatec.strasbourg.fragments.items.KeyItem;
import fr.rendatec.strasbourg.fragments.items.LabelItem;
import fr.rendatec.strasbourg.fragments.listeners.ItemSelectionListener;
import fr.rendatec.strasbourg.model.NamedToggle;
import fr.rendatec.strasbourg.model.PageCounter;
import fr.rendatec.strasbourg.model.Placeholder;
import fr.rendatec.strasbourg.model.TimeOfDay;
import fr.rendatec.strasbourg.model.TitledToggle;
import fr.rendatec.strasbourg.model.ItemCounter;
import fr.rendatec.strasbourg.records.CursorMapper;
import fr.rendatec.strasbourg.util.AppSupport;
import fr.rendatec.strasbourg.util.CursorUtils;
import fr.rendatec.strasbourg.util.DensityUtils;
import fr.rendatec.strasbourg.views.CircleTextDrawable;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class JourneyFragment extends Fragment {

    /**
     * Set in onCreateView; every handler and animation helper reaches views through it, and its
     * expanded flag records whether a list panel is open.
     */
    private TransportsFragmentBinding binding;

    /**
     * Shared by all instances, so every slide and offset eases out the same way.
     */
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Scratch rectangle shared by alignViewBelow and animateHeaderOffset; each call refills it
     * before reading, so no value carries over between calls.
     */
    private Rect drawingRect = new Rect();
    /**
     * -1 means nothing chosen; onViewCreated loads only ids of 0 or more, and the trip list opens
     * only for a route id above 0.
     */
    private int routeId = -1;
    private int tripId = -1;
    /**
     * Null means no stop chosen; globalStop selects the numeric comparison in loadStop.
     */
    private String stopCode;
    private boolean globalStop;
    /**
     * While timeSet is false the label shows the "now" string and postStopEvent sends no time.
     */
    private boolean timeSet = false;
    private int timeHour = 0;
    private int timeMinute = 0;

    /**
     * Half of frameLayout's width, taken in the layout listener and used as the horizontal slide
     * distance. It stays 0 until that first layout, so slides made earlier do not move
     * anything.
     */
    private float halfWidth;
    /**
     * The row whose list is open, or null while collapsed; it is saved by id and used by the
     * layout listener to reopen the same panel.
     */
    private View lastClickedView;


    /**
     * Added in onViewCreated and removed on its first call, so it runs once per created view,
     * after frameLayout has real bounds for halfWidth and the position math.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            // For example a frame 1080 px wide gives 540, the distance slideOutToRight pushes
            // views.
            halfWidth = ((float) (right - left)) / 2;

            // Restore the view states from given saved instance state
            if (lastClickedView != null) {
                highlightSelected(lastClickedView);

            } else {
                // With no open row the panels snap to the collapsed state without animation: both
                // layouts sit under topLayout and frameLayout is hidden to the right.
                alignViewBelow(binding.linearLayout, binding.topLayout, false);
                alignViewBelow(binding.middleLayout, binding.topLayout, false);
                slideOutToRight(binding.frameLayout, false);
            }

            // Later layout passes must not rerun this and undo whatever panel state is current.
            binding.frameLayout.removeOnLayoutChangeListener(this);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // While a list is open rows do nothing; the panels collapse only through resetPanels,
            // called from the event handlers.
            if(binding.isExpanded()) return;

            ActionModeFragment listFragment = null;

            switch (view.getId()) {
                case R.id.back_route_button: {
                    // Only a route id above 0 opens the trip list; otherwise the header flashes
                    // with selected_hilite_anim and no state changes.
                    if(routeId > 0)
                        listFragment = TripListFragment.newInstance(routeId, true);
                    else {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.selected_hilite_anim);
                        binding.headerLayout.startAnimation(animation);
                    }
                    break;
                }

                case R.id.transports_button: {
                    listFragment = new TransportsFragment();
                    break;
                }

                case R.id.summary_button:
                    // tripId may still be -1 here; it is passed on unchanged.
                    listFragment = StopsFragment.newInstance(routeId, tripId, false);
                    break;
            }

            // Ids outside the switch and the route-less back click leave listFragment null, so
            // nothing below runs.
            if (listFragment != null) {

                // Clearing the three inputs drops any filter text before the new list appears.
                binding.searchInput.setText(null);
                binding.queryInput.setText(null);
                binding.filterInput.setText(null);

                // Runs before the transaction, while the expanded flag is still false, which
                // highlightSelected requires.
                highlightSelected(view);

                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.left_fragment, listFragment);
                ft.setPrimaryNavigationFragment(listFragment);
                ft.commit();
                // Set only after the commit, so a row counts as open only once its list is in
                // place.
                lastClickedView = view;
            }
        }
    };

    /**
     * Undoes highlightSelected and removes the list fragment; while collapsed it does nothing, so
     * repeated calls change nothing.
     */
    private void resetPanels() {
        if (binding.isExpanded()) {
            hideKeyboard(requireActivity());
            // Move the bottom panel back to its resting position
            animateHeaderOffset(binding.bottomLayout, binding.bottomLayout, true);
            // Hide inactive panel
            slideOutToRight(binding.frameLayout, true);
            // Both layouts return under topLayout, the same collapsed state the layout listener
            // snaps to.
            alignViewBelow(binding.linearLayout, binding.topLayout, true);
            alignViewBelow(binding.middleLayout, binding.topLayout, true);

            slideInFromLeft(binding.button, true);

            // Once the child fragment is removed, searchWatcher has no list to forward text to
            // until the next row click.
            Fragment listFragment = getChildFragmentManager().findFragmentById(R.id.left_fragment);
            if (listFragment != null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(listFragment);
                ft.commit();
            }

            // Cleared so a save after collapsing does not record an open row.
            lastClickedView = null;
        }
    }

    /**
     * Target values are absolute: "in" rests at 0, in its place, and fully opaque. Repeated calls
     * do not add up. A duration of 0 snaps at once.
     */
    private void slideInFromLeft(View child, boolean animate) {
        ViewPropertyAnimatorCompat vpac = ViewCompat.animate(child);
        vpac.translationX(0);
        vpac.alpha(1);
        vpac.setDuration(animate ? 350 : 0);
        vpac.setInterpolator(interpolator);
        vpac.start();
    }

    /**
     * Opposite of slideInFromLeft: rests at +halfWidth and fully transparent.
     */
    private void slideOutToRight(View child, boolean animate) {
        ViewPropertyAnimatorCompat vpac = ViewCompat.animate(child);
        vpac.translationX(halfWidth);
        vpac.alpha(0);
        vpac.setDuration(animate ? 350 : 0);
        vpac.setInterpolator(interpolator);
        vpac.start();
    }

    /**
     * Moves view up by the anchor's top in containerFrame coordinates; an anchor 200 px below the
     * container top gives translationY -200. The anchor also decides the flag: with bottomLayout
     * as anchor (collapsing) expanded turns false when the animation starts, and with any other
     * anchor (expanding) it turns true only when the animation ends.
     */
    private void animateHeaderOffset(final View anchor, View view, boolean animate) {
        // getDrawingRect gives the anchor's own bounds, and the offset call converts them to
        // containerFrame coordinates; only the resulting top is used.
        anchor.getDrawingRect(drawingRect);
        binding.containerFrame.offsetDescendantRectToMyCoords(anchor, drawingRect);
        ViewPropertyAnimatorCompat vpac = ViewCompat.animate(view).translationY(-drawingRect.top).setDuration(animate ? 350 : 0).setInterpolator(interpolator);
        vpac.setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(View view) {
                if(anchor == binding.bottomLayout)
                    binding.setExpanded(false);
            }

            @Override
            public void onAnimationEnd(View view) {
                if(anchor != binding.bottomLayout)
                    binding.setExpanded(true);
            }
        });
        vpac.start();
    }

    /**
     * Uses the window token of the activity's content view; if that view is not found nothing is
     * hidden.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * The chosen time comes back as a sticky TimeOfDay event, handled by onEvent(TimeOfDay) below.
     */
    @SuppressWarnings("unused")
    private void openTimePicker(View view) {

        TimePickerFragment dialog = new TimePickerFragment();

        dialog.show(getParentFragmentManager(), "timePicker");
    }

    @SuppressWarnings("unused")
    private void postStopEvent(View view) {
        NamedToggle namedToggle = new NamedToggle(stopCode, globalStop);
        if (timeSet) namedToggle.onResize(timeHour, timeMinute);
        EventBus.getDefault().post(namedToggle);
    }

    public static Fragment newInstance() {
        return new JourneyFragment();
    }


    /**
     * Moves the panels to the expanded layout for a pressed row: the view's id picks the layout
     * linearLayout is aligned under, the bottom panel is lifted by the row's offset, frameLayout
     * comes in and the button slides out. Calls while expanded and ids outside the switch change
     * nothing.
     */
    private void highlightSelected(View view) {
        if (!binding.isExpanded()) {
            RelativeLayout child = null;

            switch (view.getId()) {
                case R.id.transports_button: {
                    child = binding.headerLayout;
                    break;
                }

                case R.id.back_route_button:
                   child = binding.mapLayout;
                    break;

                case R.id.summary_button:
                    child = binding.bodyLayout;
                    break;
                default:
                    break;
            }

            if (child != null) {
                alignViewBelow(binding.linearLayout, child, true);
                animateHeaderOffset(view, binding.bottomLayout, true);
                showView(binding.frameLayout, true);
                slideOutToRight(binding.button, true);
            }
        }
    }


    /**
     * Targets translation 0,0 and full opacity, so it cancels both a horizontal slide and a
     * vertical offset on that view.
     */
    private void showView(View child, boolean animate) {
        ViewPropertyAnimatorCompat vpac = ViewCompat.animate(child).translationX(0).translationY(0).alpha(1).setDuration(animate ? 350 : 0).setInterpolator(interpolator);
        vpac.start();
    }

    /**
     * Sets target's translationY so that its top meets the anchor's bottom, both measured in
     * containerFrame coordinates. Example: target top 300, anchor top 100 and height 80 give 180 -
     * 300 = -120.
     */
    private void alignViewBelow(View target, View anchor, boolean animate) {
        target.getDrawingRect(drawingRect);
        binding.containerFrame.offsetDescendantRectToMyCoords(target, drawingRect);
        // Read before drawingRect is refilled for the anchor.
        int targetTop = drawingRect.top;
        anchor.getDrawingRect(drawingRect);
        binding.containerFrame.offsetDescendantRectToMyCoords(anchor, drawingRect);
        int sourceBottom = drawingRect.top + anchor.getHeight();
        ViewPropertyAnimatorCompat vpac = ViewCompat.animate(target).translationY(sourceBottom - targetTop).setDuration(animate ? 350 : 0).setInterpolator(interpolator);
        vpac.start();
    }

    /**
     * Returns true only when the route row exists and its short name passes the check below; a
     * rejected route shows the not_a_line toast, clears the icon item and returns false. The event
     * handler changes routeId only on true.
     */
    private boolean loadRoute(int routeId) {
        boolean result = false;

        Cursor cursor = requireContext().getContentResolver().query(ContentUris.withAppendedId(TransportsContentProvider.routesUri, routeId), null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            result = true;
            CursorMapper.RouteRecord route = CursorMapper.readRoute(cursor);

            if (route.shortName != null && !route.shortName.startsWith("N") && !route.shortName.equals("ROST") && !route.shortName.equals("1EG")) {
                Drawable backText = new CircleTextDrawable(route.shortName, route.getColor(), route.getTextColor());
                // The circle icon is drawn as a 48 dp square; setBounds gives the drawable its
                // size, since a drawable's bounds start empty.
                int imageSize = DensityUtils.dpToPx(48, requireContext());
                backText.setBounds(0, 0, imageSize, imageSize);
                binding.setListener(new IconItem(AppSupport.transportTypeName(route.type) + " " + route.shortName, route.longName, backText));
            } else {
                Toast.makeText(requireContext(), R.string.not_a_line, Toast.LENGTH_LONG).show();
                binding.setListener(null);
                result = false;
            }
        }

        // Reached on every path, the rejection branch included.
        CursorUtils.close(cursor);
        return result;
    }

    /**
     * With globalStop the stored code is cast to a number before comparing, so a stored "0123"
     * matches "123"; otherwise the text must be equal. Only the first matching row is read.
     */
    private boolean loadStop(String stopId, boolean globalStop) {

        boolean result = false;

        Cursor cursor = requireContext().getContentResolver().query(TransportsContentProvider.stopsUri, null,
                globalStop ? "CAST(stop_code as decimal) = ?" : "stop_code = ?", new String[]{stopId}, null);

        if (cursor != null && cursor.moveToFirst()) {
            result = true;

            CursorMapper.StopRecord stop = CursorMapper.readStop(cursor);

            // The key shown is stopId as passed in, not the code as stored.
            binding.setModel(new KeyItem(stop.name, stopId));
        }

        CursorUtils.close(cursor);
        return result;
    }

    private void updateTimeText(boolean timeSet, int hour, int minute) {
        // Locale.ENGLISH keeps ASCII digits; hour 9 and minute 5 give "9:05".
        binding.setTitle(!timeSet ? getString(R.string.now) : String.format(Locale.ENGLISH, "%d:%02d", hour, minute));
    }

    /**
     * Returns true when the trip row exists, after giving the presenter its headsign.
     */
    private boolean loadTrip(int tripId) {
        boolean result = false;

        Cursor cursor = requireContext().getContentResolver().query(ContentUris.withAppendedId(TransportsContentProvider.tripsUri, tripId), null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            result = true;
            binding.setPresenter(new LabelItem(cursor.getString(cursor.getColumnIndex("trip_headsign"))));
        }

        CursorUtils.close(cursor);
        return result;
    }

    /**
     * Shared by all three inputs; each change is sent as the new filter text to the open list if
     * it is added and implements ItemSelectionListener.
     */
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Fragment f = getChildFragmentManager().findFragmentById(R.id.left_fragment);
            if (f != null && f.isAdded() && f instanceof ItemSelectionListener) {
                ((ItemSelectionListener) f).onItemSelected(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is created, binding stays null and onViewCreated is not
        // called.
        if (container == null) {
            return null;
        }

        binding = TransportsFragmentBinding.inflate(inflater, container, false);

        binding.headerLayout.setOnClickListener(clickListener);
        binding.mapLayout.setOnClickListener(clickListener);
        binding.bodyLayout.setOnClickListener(clickListener);
        // The footer and the button bypass clickListener, so they still respond while a list is
        // open.
        binding.footerLayout.setOnClickListener(this::openTimePicker);

        binding.button.setOnClickListener(this::postStopEvent);

        binding.searchInput.addTextChangedListener(searchWatcher);
        binding.queryInput.addTextChangedListener(searchWatcher);
        binding.filterInput.addTextChangedListener(searchWatcher);

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        // Paired with the registration in onAttach; events stop once the fragment is detached.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("OUTSTATE_ROUTE_ID", routeId);
        outState.putInt("OUTSTATE_TRIP_ID", tripId);
        outState.putString("OUTSTATE_STOP_CODE", stopCode);
        outState.putBoolean("OUTSTATE_IS_GLOBAL_STOP", globalStop);
        outState.putBoolean("OUTSTATE_TIME_SET", timeSet);
        outState.putInt("OUTSTATE_TIME_HOUR", timeHour);
        outState.putInt("OUTSTATE_TIME_MINUTE", timeMinute);

        // Saved only while a row is open; onViewCreated restores it only for ids above 0.
        if (lastClickedView != null) {
            outState.putInt("OUTSTATE_LAST_CLICKED_VIEW_ID", lastClickedView.getId());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int savedClickViewId = -1;

        if (savedInstanceState != null) {
            // Each read falls back to the current field value, so a missing key keeps the default.
            routeId = savedInstanceState.getInt("OUTSTATE_ROUTE_ID", routeId);
            tripId = savedInstanceState.getInt("OUTSTATE_TRIP_ID", tripId);
            stopCode = savedInstanceState.getString("OUTSTATE_STOP_CODE", stopCode);
            globalStop = savedInstanceState.getBoolean("OUTSTATE_IS_GLOBAL_STOP", globalStop);

            timeSet = savedInstanceState.getBoolean("OUTSTATE_TIME_SET", timeSet);
            timeHour = savedInstanceState.getInt("OUTSTATE_TIME_HOUR", timeHour);
            timeMinute = savedInstanceState.getInt("OUTSTATE_TIME_MINUTE", timeMinute);
            savedClickViewId = savedInstanceState.getInt("OUTSTATE_LAST_CLICKED_VIEW_ID", -1);
        }

        // The loads fill the binding before the first layout; their results are ignored here, so
        // ids stay as restored.
        if (routeId >= 0) loadRoute(routeId);
        if (tripId >= 0) loadTrip(tripId);
        if (stopCode != null) loadStop(stopCode, globalStop);

        updateTimeText(timeSet, timeHour, timeMinute);

        // If no view in the tree has that id, findViewById gives null and the panels start
        // collapsed.
        if (savedClickViewId > 0) {
            lastClickedView = view.findViewById(savedClickViewId);
        }

        // Added last so the one-shot listener sees the restored lastClickedView.
        binding.frameLayout.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Priority 100 puts this ahead of default-priority subscribers; while a list is open the event
     * is consumed here and only collapses the panels, otherwise it passes on.
     */
    @Subscribe(priority = 100)
    public void onEvent(Placeholder placeholder) {
        if (binding.isExpanded()) {
            EventBus.getDefault().cancelEventDelivery(placeholder);
            resetPanels();
        }
    }

    /**
     * An unchecked counter carries a route id; after a successful load the trip, the stop and
     * their displays are cleared, since they belonged to the old route. A checked counter loads
     * nothing, and the panels collapse in both cases.
     */
    @Subscribe
    public void onEvent(PageCounter counter) {
        if (!counter.getChecked()) {
            if (loadRoute(counter.getCount())) {
                routeId = counter.getCount();
                tripId = -1;
                stopCode = null;
                binding.setPresenter(null);
                binding.setModel(null);
            }
        }
        resetPanels();
    }

    /**
     * The title is the stop code and the selected flag is the numeric-match option passed to
     * loadStop; the fields change only after a successful load.
     */
    @Subscribe
    public void onEvent(TitledToggle titledToggle) {
        if (!titledToggle.getChecked()) {
            if (loadStop(titledToggle.getTitle(), titledToggle.getSelected())) {
                stopCode = titledToggle.getTitle();
                globalStop = titledToggle.getSelected();
            }
        }
        resetPanels();
    }

    /**
     * Stored as received even when unset, so the label can return to "now".
     */
    @Subscribe
    public void onEvent(TimeOfDay timeOfDay) {
        timeSet = timeOfDay.isTimeSet();
        timeHour = timeOfDay.getHour();
        timeMinute = timeOfDay.getMinute();
        updateTimeText(timeSet, timeHour, timeMinute);
    }

    @Subscribe
    public void onEvent(ItemCounter itemCounter) {
        if (!itemCounter.getChecked()) {
            if (loadTrip(itemCounter.getCount())) {
                tripId = itemCounter.getCount();
                stopCode = null;
                binding.setModel(null);
            }
        }
        resetPanels();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }
}
