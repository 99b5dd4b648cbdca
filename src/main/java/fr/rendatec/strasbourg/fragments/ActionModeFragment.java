package fr.rendatec.strasbourg.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

/**
 * An action mode fragment.
 */
public class ActionModeFragment extends Fragment
    implements ActionMode.Callback {

  /**
   * Non-null exactly while an action mode is shown; it is cleared only in onDestroyActionMode().
   */
  private ActionMode actionMode;

  @Override
  public void onDestroyView() {
    // Finishing here runs onDestroyActionMode() before super.onDestroyView(), so subclasses
    // such as StopsFragment can post their final event.
    finishActionMode();
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    super.onDetach();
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
    // The host returned by requireActivity() must be an AppCompatActivity, or this cast throws.
    actionMode = ((androidx.appcompat.app.AppCompatActivity) requireActivity()).startSupportActionMode(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("saved", true);
    super.onSaveInstanceState(outState);
  }

  /**
   * Finishes the action mode bar's display
   */
  protected void finishActionMode() {
    if (actionMode == null) {
      return;
    }
    // Only requests finishing; actionMode becomes null when onDestroyActionMode() is called back.
    actionMode.finish();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Missing arguments or a missing key both mean the mode is started.
    boolean startActionModeArgument =
        getArguments() == null || getArguments().getBoolean("START_ACTION_MODE", true);
    // Not restarted after restoring from saved state.
    if (savedInstanceState == null && startActionModeArgument) {
      startActionMode();
    }
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    actionMode = null;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return false;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    return false;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }
}
