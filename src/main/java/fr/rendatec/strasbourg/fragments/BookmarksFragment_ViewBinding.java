/*
 * Binds the fragment's titledListView field to the TitledListView with id activity_main_favs in
 * the given view, and unbind sets the field back to null.
 */
package fr.rendatec.strasbourg.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.views.TitledListView;

public class BookmarksFragment_ViewBinding implements Unbinder {
  private BookmarksFragment target;

  public BookmarksFragment_ViewBinding(BookmarksFragment target, View source) {
    this.target = target;

    target.titledListView = Utils.findRequiredViewAsType(source, R.id.activity_main_favs, "field 'titledListView'", TitledListView.class);
  }

  @Override
  public void unbind() {
    BookmarksFragment target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titledListView = null;
  }
}
