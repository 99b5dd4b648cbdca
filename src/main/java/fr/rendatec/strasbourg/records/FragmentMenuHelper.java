package fr.rendatec.strasbourg.records;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.model.TimeOfDay;
import fr.rendatec.strasbourg.fragments.TimePickerFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Cette classe déporte une partie du traitement des menus pour les fragments.
 */
public class FragmentMenuHelper {
    /**
     * Every menu action targets this fragment, which is fixed at construction.
     */
    private final Fragment fragment;

    /**
     * Crée un helper pour afficher un menu dans l'action bar au niveau d'un fragment.
     *
     * @param fragment le fragment à menuer.
     */
    public FragmentMenuHelper(final Fragment fragment) {
        this.fragment = fragment;
    }

    public void register(final Context context) {
        EventBus.getDefault().register(this);
    }

    public void enableOptionsMenu(final Bundle savedInstanceState) {
        fragment.setHasOptionsMenu(true);
    }

    public void inflateMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.action_bar_menu, menu);
    }

    public boolean handleMenuItem(MenuItem item) {
        // After showing the picker under the tag "timePicker", false is returned, so the click is
        // reported as not consumed. Any other item is left to the fragment, which asked.
        if (item.getItemId() == R.id.picker_time) {
            final TimePickerFragment fragment = new TimePickerFragment();
            fragment.show(this.fragment.requireFragmentManager(), "timePicker");
            return false;
        } else {
            return false;
        }
    }

    /**
     * Colore l'icône du sélecteur d'heure lorsqu'une heure est choisie.
     */
    public void updateMenuIcon(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.picker_time);
        // The item may be missing from the menu, in which case the icon is left unchanged.
        if (item != null) {
            final TimeOfDay time = EventBus.getDefault().getStickyEvent(TimeOfDay.class);
            // With no TimeOfDay, or one without a set time, the tint is removed. Otherwise
            // MULTIPLY with RGB 255, 153, 0 turns white areas orange and leaves black black.
            if (time == null || !time.isTimeSet()) {
                item.getIcon().clearColorFilter();
            } else {
                item.getIcon().setColorFilter(Color.rgb(255, 153, 0),
                        PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any TimeOfDay event invalidates the options menu so that the icon colour is recomputed.
     * fragment is final, so it is null only if null was passed to the constructor.
     */
    @Subscribe
    public void onEvent(final TimeOfDay time) {
        if (fragment != null) {
            fragment.requireActivity().invalidateOptionsMenu();
        }
    }
}
