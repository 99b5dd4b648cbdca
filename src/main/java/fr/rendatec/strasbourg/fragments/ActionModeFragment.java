package fr.rendatec.strasbourg.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.d.b_2;
import androidx.fragment.app.Fragment;

/**
 * An action mode fragment.
 */
public class ActionModeFragment extends Fragment
    implements b_2.a_2 {

  /**
   * Non-null exactly while an action mode is shown; it is cleared only in d().
   */
  private b_2 actionMode;

  @Override
  public void G0() {
    // Finishing here runs d() before super.G0(), so subclasses such as StopsFragment can post
    // their final event.
    finishActionMode();
    super.G0();
  }

  @Override
  public void H0() {
    super.H0();
  }

  /**
   * Indicates whether the action mode is active or not
   */
  public boolean isActionModeActive() {
    return actionMode != null;
  }

  /**
   * Starts an action mode bar
   */
  protected void startActionMode() {
    if (actionMode != null) {
      return;
    }
    // The host returned by B1() must be an androidx.appcompat.app.e_2, or this cast throws.
    actionMode = ((androidx.appcompat.app.e_2) B1()).L(this);
  }

  @Override
  public void X0(Bundle outState) {
    outState.putBoolean("saved", true);
    super.X0(outState);
  }

  /**
   * Finishes the action mode bar's display
   */
  protected void finishActionMode() {
    if (actionMode == null) {
      return;
    }
    // Only requests finishing; actionMode becomes null when d() is called back.
    actionMode.c();
  }

  @Override
  public void a1(View view, Bundle savedInstanceState) {
    super.a1(view, savedInstanceState);
    // Missing arguments or a missing key both mean the mode is started.
    boolean startActionModeArgument =
        F() == null || F().getBoolean("START_ACTION_MODE", true);
    // Not restarted after restoring from saved state.
    if (savedInstanceState == null && startActionModeArgument) {
      startActionMode();
    }
  }

  @Override
  public void d(b_2 mode) {
    actionMode = null;
  }

  @Override
  public boolean h(b_2 mode, Menu menu) {
    return true;
  }

  @Override
  public boolean k(b_2 mode, Menu menu) {
    return false;
  }

  @Override
  public boolean u(b_2 mode, MenuItem item) {
    return false;
  }

  @Override
  public void v0(Context context) {
    super.v0(context);
  }
}
