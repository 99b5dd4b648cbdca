/*
 * Maps a layout id and its inflated root to a generated binding. A binding is returned only when
 * both the layout id and the root's tag match the single known layout; a layout id alone, a
 * different tag, or any other layout gives null or 0.
 */
package fr.rendatec.strasbourg;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fr.rendatec.strasbourg.binding.ItemDetailBinding;

/**
 * The app's data-binding mapper, as the data-binding compiler would generate it: layout
 * transports_fragment, tagged "layout/transports_fragment_0" at its root, binds to ItemDetailBinding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Both tests must pass: the tag shows that the view really came from this layout.
        if (layoutId == R.layout.transports_fragment && "layout/transports_fragment_0".equals(view.getTag())) {
            return new ItemDetailBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here has several roots, so multi-view binding is never served.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return "layout/transports_fragment_0".equals(tag) ? R.layout.transports_fragment : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // The app defines no BR ids to name.
        return null;
    }
}
