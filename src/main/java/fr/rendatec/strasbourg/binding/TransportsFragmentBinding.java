/*
 * Abstract data-binding class for the transports_fragment layout. It exposes each view as a final
 * field and holds five bindable variables: a KeyItem model, an IconItem listener, a LabelItem
 * presenter, an expanded flag and a title. Setters for those variables are abstract, so a subclass
 * decides how each assignment reaches the views. Callers get an instance through inflate, which
 * hands the layout id and the default binding component to ViewDataBinding.inflateInternal.
 */
package fr.rendatec.strasbourg.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.fragments.items.IconItem;
import fr.rendatec.strasbourg.fragments.items.KeyItem;
import fr.rendatec.strasbourg.fragments.items.LabelItem;

public abstract class TransportsFragmentBinding
    extends ViewDataBinding
{
	/**
	 * View references are final and non-null, assigned once in the constructor, so they stay fixed
	 * for the life of the binding.
	 */
	@NonNull
	public final Button button;

	@NonNull
	public final RelativeLayout headerLayout;

	@NonNull
	public final RelativeLayout bodyLayout;

	@NonNull
	public final RelativeLayout footerLayout;

	@NonNull
	public final RelativeLayout mapLayout;

	@NonNull
	public final FrameLayout frameLayout;

	@NonNull
	public final LinearLayout linearLayout;

	@NonNull
	public final RelativeLayout topLayout;

	@NonNull
	public final RelativeLayout middleLayout;

	@NonNull
	public final RelativeLayout bottomLayout;

	@NonNull
	public final TextView titleView;

	@NonNull
	public final FrameLayout containerFrame;

	@NonNull
	public final View divider;

	@NonNull
	public final TextView subtitleView;

	@NonNull
	public final EditText searchInput;

	@NonNull
	public final View searchDivider;

	@NonNull
	public final EditText filterInput;

	@NonNull
	public final View filterDivider;

	@NonNull
	public final View separator;

	@NonNull
	public final TextView statusView;

	@NonNull
	public final EditText queryInput;

	@Bindable protected KeyItem model;
	@Bindable protected IconItem listener;
	@Bindable protected LabelItem presenter;
	@Bindable protected boolean expanded;
	@Bindable protected String title;

	/**
	 * The first three arguments go straight to ViewDataBinding; each remaining view argument is
	 * stored in the field of the same name.
	 */
	protected TransportsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, Button button, RelativeLayout headerLayout, RelativeLayout bodyLayout, RelativeLayout footerLayout, RelativeLayout mapLayout, FrameLayout frameLayout, LinearLayout linearLayout, RelativeLayout topLayout, RelativeLayout middleLayout, RelativeLayout bottomLayout, TextView titleView, FrameLayout containerFrame, ScrollView scrollView, View divider, TextView subtitleView, EditText searchInput, View searchDivider, EditText filterInput, View filterDivider, View separator, TextView statusView, EditText queryInput
	)
	{
		super(_bindingComponent, _root, _localFieldCount);
		this.button = button;
		this.headerLayout = headerLayout;
		this.bodyLayout = bodyLayout;
		this.footerLayout = footerLayout;
		this.mapLayout = mapLayout;
		this.frameLayout = frameLayout;
		this.linearLayout = linearLayout;
		this.topLayout = topLayout;
		this.middleLayout = middleLayout;
		this.bottomLayout = bottomLayout;
		this.titleView = titleView;
		this.containerFrame = containerFrame;
		this.divider = divider;
		this.subtitleView = subtitleView;
		this.searchInput = searchInput;
		this.searchDivider = searchDivider;
		this.filterInput = filterInput;
		this.filterDivider = filterDivider;
		this.separator = separator;
		this.statusView = statusView;
		this.queryInput = queryInput;
	}

	public abstract void setModel(@Nullable KeyItem model);

	public abstract void setListener(@Nullable IconItem listener);

	public abstract void setPresenter(@Nullable LabelItem presenter);

	public abstract void setExpanded(boolean expanded);
	/**
	 * Returns the protected field as it stands, so it reflects a call to setExpanded only if the
	 * subclass's setter writes the field.
	 */
	public boolean isExpanded() { return expanded; }

	public abstract void setTitle(@Nullable String title);

	/**
	 * Uses DataBindingUtil.getDefaultComponent() as the binding component. With attachToRoot
	 * false, root only supplies layout parameters and the new views are not added to it.
	 */
	@NonNull
	public static TransportsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot)
	{
		return inflateInternal(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	@Deprecated
	public static TransportsFragmentBinding inflateInternal(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component)
	{
		// The generic ViewDataBinding.inflateInternal infers its return type from this method's
		// declared type, so no explicit cast is written.
		return ViewDataBinding.inflateInternal(inflater, R.layout.transports_fragment, root, attachToRoot, component);
	}
}
