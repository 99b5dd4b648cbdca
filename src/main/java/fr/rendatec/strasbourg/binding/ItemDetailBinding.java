/*
 * Binds five variables onto a detail layout: an IconItem listener, a KeyItem model, a title
 * string, a LabelItem presenter and an expanded flag. It shows or hides rows depending on whether
 * the item is expanded and which values are non-null. Each setter stores its value, raises one bit
 * in mDirtyFlags and asks the base class for a rebind. executeBindings later takes and clears
 * those bits and updates only the views whose inputs changed. Bit 0 is expanded, bit 1 presenter,
 * bit 2 listener, bit 3 model, bit 4 title, and bit 5 (32) forces everything, so every mask tested
 * in executeBindings includes 32.
 */
package fr.rendatec.strasbourg.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.fragments.items.IconItem;
import fr.rendatec.strasbourg.fragments.items.KeyItem;
import fr.rendatec.strasbourg.fragments.items.LabelItem;

/**
 * The five variable fields and most view fields (button, titleView, subtitleView, the inputs) are
 * not declared here, so they are inherited from TransportsFragmentBinding.
 */
public class ItemDetailBinding extends TransportsFragmentBinding {

    /**
     * The layout includes no other layouts, so mapBindings gets null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives slots 16 to 29 of the 30-slot array from mapBindings, which are filled by looking
     * these ids up in the layout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.textView, 16);
        sViewsWithIds.put(R.id.beginRow, 17);
        sViewsWithIds.put(R.id.endRow, 18);
        sViewsWithIds.put(R.id.detailView, 19);
        sViewsWithIds.put(R.id.firstRow, 20);
        sViewsWithIds.put(R.id.secondRow, 21);
        sViewsWithIds.put(R.id.thirdRow, 22);
        sViewsWithIds.put(R.id.fourthRow, 23);
        sViewsWithIds.put(R.id.fifthRow, 24);
        sViewsWithIds.put(R.id.detailStatusView, 25);
        sViewsWithIds.put(R.id.fifthRow2, 26);
        sViewsWithIds.put(R.id.seventhRow, 27);
        sViewsWithIds.put(R.id.sixthRow, 28);
        sViewsWithIds.put(R.id.statusView, 29);
    }
    
    /**
     * Views bound only by this subclass; each is taken from a fixed slot of the data array in the
     * constructor.
     */
    private final TextView timeView;
    private final ImageView iconView;
    private final TextView detailView;
    private final TextView statusView2;
    private final TextView noteView;
    private final TextView titleView2;
    private final TextView dateView;

    /**
     * mapBindings walks root and fills a 30-entry array of views, which the private constructor
     * unpacks by index.
     */
    public ItemDetailBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    
    /**
     * Each slot is cast to the type the base-class constructor expects, so a slot holding a
     * different view type fails here with ClassCastException.
     */
    private ItemDetailBinding(DataBindingComponent bindingComponent, View root, Object[] data) {

        super(bindingComponent, root, 0, (Button) data[15], (RelativeLayout) data[20], (RelativeLayout) data[24], (RelativeLayout) data[28],
                (RelativeLayout) data[22], (FrameLayout) data[29], (LinearLayout) data[25], (RelativeLayout) data[18],
                (RelativeLayout) data[26], (RelativeLayout) data[17], (TextView) data[2], (FrameLayout) data[0],
                (ScrollView) data[16], (View) data[19], (TextView) data[4], (EditText) data[1], (View) data[23],
                (EditText) data[11], (View) data[27], (View) data[21], (TextView) data[8], (EditText) data[7]);

        // Every view captured from the array has its tag reset to null once it is held in a field.
        this.button.setTag(null);
        this.titleView.setTag(null);
        this.containerFrame.setTag(null);
        this.titleView2 = (TextView) data[10];
        this.titleView2.setTag(null);
        this.timeView = (TextView) data[12];
        this.timeView.setTag(null);
        this.dateView = (TextView) data[13];
        this.dateView.setTag(null);
        this.noteView = (TextView) data[14];
        this.noteView.setTag(null);
        this.detailView = (TextView) data[3];
        this.detailView.setTag(null);
        this.statusView2 = (TextView) data[5];
        this.statusView2.setTag(null);
        this.iconView = (ImageView) data[6];
        this.iconView.setTag(null);
        this.footerView = (TextView) data[9];
        this.footerView.setTag(null);
        this.subtitleView.setTag(null);
        this.searchInput.setTag(null);
        this.filterInput.setTag(null);
        this.statusView.setTag(null);
        this.queryInput.setTag(null);
        // setRootTag attaches this binding to root, and invalidateAll then schedules the first
        // full bind, so the views reflect the variables before any setter runs.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Pending changes as bits, read and reset only under this object's lock. The -1 start value is
     * replaced by invalidateAll at the end of the constructor, so the first pass sees only 32.
     */
    private long mDirtyFlags = -1;
    /**
     * Shown only while collapsed and the presenter has no label; it shares that visibility with
     * statusView.
     */
    private final TextView footerView;

    /**
     * The value is stored before bit 2 (4) is raised, so the pass that clears the bit reads the
     * new listener. Property id 1 matches the id setVariable maps to this setter.
     */
    @Override
    public void setListener(IconItem listener) {
        this.listener = listener;
        synchronized(this) {
            mDirtyFlags |= 1 << 2;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setModel(KeyItem model) {
        this.model = model;
        synchronized(this) {
            mDirtyFlags |= 1 << 3;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        synchronized(this) {
            mDirtyFlags |= 1 << 4;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setPresenter(LabelItem presenter) {
        this.presenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 1 << 1;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        synchronized(this) {
            mDirtyFlags |= 1 << 0;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = (1 << 5);
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;

        // Taking and clearing the bits in one locked step means a setter that runs during this
        // pass raises its bit again for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        boolean expanded = this.expanded;
        LabelItem presenter = this.presenter;
        IconItem listener = this.listener;
        KeyItem model = this.model;
        String title = this.title;
        // Visibility values here are View.VISIBLE (0) and View.GONE (8).
        int goneVisibility = 8;
        boolean expandedNot;
        int inputsVisibility;

        // The upper bits of the dirty flags record which branch each expression took
        if ((dirtyFlags & 47L) != 0) {
            if ((dirtyFlags & 33L) != 0) {
                dirtyFlags |= expanded ? 2097152L : 1048576L;
            }
            if ((dirtyFlags & 35L) != 0) {
                dirtyFlags |= expanded ? 33554432L : 16777216L;
            }
            if ((dirtyFlags & 37L) != 0) {
                dirtyFlags |= expanded ? 8589934592L : 4294967296L;
            }
            if ((dirtyFlags & 41L) != 0) {
                dirtyFlags |= expanded ? 2199023255552L : 1099511627776L;
            }

            expandedNot = !expanded;
            if ((dirtyFlags & 35L) != 0) {
                dirtyFlags |= expandedNot ? 128L : 64L;
            }
            if ((dirtyFlags & 37L) != 0) {
                if (expandedNot) {
                    dirtyFlags |= 2048L;
                    dirtyFlags |= 8388608L;
                    dirtyFlags |= 34359738368L;
                } else {
                    dirtyFlags |= 1024L;
                    dirtyFlags |= 4194304L;
                    dirtyFlags |= 17179869184L;
                }
            }
            if ((dirtyFlags & 41L) != 0) {
                dirtyFlags |= expandedNot ? 131072L : 65536L;
            }
            // The search, filter and query inputs are gone only while collapsed. When only
            // non-expanded bits are pending, the value stays 0 but is never applied, because it is
            // written under mask 33.
            if ((dirtyFlags & 33L) != 0 && !expanded) {
                inputsVisibility = 8;
            } else {
                inputsVisibility = 0;
            }
        } else {
            expandedNot = false;
            inputsVisibility = 0;
        }

        String modelKey = null;
        String presenterLabel;
        // The presenter label for titleView2 text is read only if the presenter changed or a full
        // rebind is pending. A null presenter yields null text.
        if ((dirtyFlags & 34L) != 0 && presenter != null) {
            presenterLabel = presenter.getLabel();
        } else {
            presenterLabel = null;
        }

        Drawable listenerIcon;
        String listenerSubtitle;
        String listenerTitle;
        // The listener's icon, subtitle and title are read together; a null listener leaves all
        // three null.
        if ((dirtyFlags & 36L) != 0 && listener != null) {
            listenerIcon = listener.getIcon();
            listenerSubtitle = listener.getSubtitle();
            listenerTitle = listener.getTitle();
        } else {
            listenerIcon = null;
            listenerSubtitle = null;
            listenerTitle = null;
        }

        boolean expandedOrHasKey = true;
        boolean hasModelKey;
        // A null model or a null key both count as having no key.
        if ((dirtyFlags & 40L) != 0) {
            if (model != null) {
                modelKey = model.getKey();
            }
            hasModelKey = modelKey != null;
        } else {
            hasModelKey = false;
        }

        // noteView shows the title only if it is non-null. For example, a null title gives
        // visibility 8 and null text.
        long titleDirty = dirtyFlags & 48L;
        int noteVisibility;
        if (titleDirty != 0) {
            boolean hasTitle = title != null;
            if (titleDirty != 0) {
                dirtyFlags |= hasTitle ? 512L : 256L;
            }
            noteVisibility = hasTitle ? 0 : 8;
        } else {
            noteVisibility = 0;
        }

        boolean hasPresenterLabel;
        // 16777344 is 16777216 + 128, the bits raised only when collapsed, so the label's presence
        // is checked only when it can affect visibility. While expanded it stays false.
        if ((dirtyFlags & 16777344L) != 0) {
            if (presenter != null) {
                presenterLabel = presenter.getLabel();
            }
            hasPresenterLabel = presenterLabel != null;
        } else {
            hasPresenterLabel = false;
        }

        boolean hasListenerIcon;
        boolean hasListenerSubtitle;
        boolean hasListenerTitle;
        // Combines the collapsed-only bits for icon, subtitle and title, so the listener getters
        // are called again only when their result can be shown.
        if ((dirtyFlags & 38663096320L) != 0) {
            if ((dirtyFlags & 38654705664L) != 0) {
                if (listener != null) {
                    listenerIcon = listener.getIcon();
                }
                hasListenerIcon = listenerIcon != null;
            } else {
                hasListenerIcon = false;
            }
            if ((dirtyFlags & 2048L) != 0) {
                if (listener != null) {
                    listenerSubtitle = listener.getSubtitle();
                }
                hasListenerSubtitle = listenerSubtitle != null;
            } else {
                hasListenerSubtitle = false;
            }
            if ((dirtyFlags & 8388608L) != 0) {
                if (listener != null) {
                    listenerTitle = listener.getTitle();
                }
                hasListenerTitle = listenerTitle != null;
            } else {
                hasListenerTitle = false;
            }
        } else {
            hasListenerTitle = false;
            hasListenerSubtitle = false;
            hasListenerIcon = false;
        }

        // These bits are likewise raised only when collapsed. While expanded the key is not needed
        // for visibility, because showKey is false and expandedOrHasKey is true either way.
        if ((dirtyFlags & 1099511758848L) != 0) {
            if (model != null) {
                modelKey = model.getKey();
            }
            hasModelKey = modelKey != null;
        }

        long presenterDirty = dirtyFlags & 35L;
        int footerVisibility;
        int titleView2Visibility;
        // titleView2 shows the label only while collapsed with a non-null label. footerView and
        // statusView show only while collapsed with no label. Collapsed with label "A" gives
        // titleView2 0 and footer 8; expanded gives 8 for both.
        if (presenterDirty != 0) {
            boolean showLabel;
            if (expandedNot) {
                showLabel = hasPresenterLabel;
            } else {
                showLabel = false;
            }
            // from here on: label present or expanded
            if (expanded) {
                hasPresenterLabel = true;
            }
            if (presenterDirty != 0) {
                dirtyFlags |= showLabel ? 134217728L : 67108864L;
            }
            if ((dirtyFlags & 35L) != 0) {
                dirtyFlags |= hasPresenterLabel ? 524288L : 262144L;
            }
            footerVisibility = hasPresenterLabel ? 8 : 0;
            titleView2Visibility = showLabel ? 0 : 8;
        } else {
            footerVisibility = 0;
            titleView2Visibility = 0;
        }

        long listenerDirty = dirtyFlags & 37L;
        int iconVisibility;
        int subtitleVisibility;
        int statusVisibility;
        int headerVisibility;
        // While expanded, the icon, subtitle and statusView2 are hidden, and titleView and
        // detailView are gone. While collapsed, those header views are gone only if the listener
        // has an icon, and each of the other three shows only when its value is non-null.
        if (listenerDirty != 0) {
            if (!expandedNot) {
                hasListenerSubtitle = false;
            }
            if (!expandedNot) {
                hasListenerTitle = false;
            }
            boolean hideHeader;
            if (expanded) {
                hideHeader = true;
            } else {
                hideHeader = hasListenerIcon;
            }
            if (!expandedNot) {
                hasListenerIcon = false;
            }
            if (listenerDirty != 0) {
                dirtyFlags |= hasListenerSubtitle ? 8192L : 4096L;
            }
            if ((dirtyFlags & 37L) != 0) {
                dirtyFlags |= hasListenerTitle ? 137438953472L : 68719476736L;
            }
            if ((dirtyFlags & 37L) != 0) {
                dirtyFlags |= hideHeader ? 32768L : 16384L;
            }
            if ((dirtyFlags & 37L) != 0) {
                dirtyFlags |= hasListenerIcon ? 536870912L : 268435456L;
            }
            iconVisibility = hasListenerIcon ? 0 : 8;
            subtitleVisibility = hasListenerSubtitle ? 0 : 8;
            statusVisibility = hasListenerTitle ? 0 : 8;
            headerVisibility = hideHeader ? 8 : 0;
        } else {
            iconVisibility = 0;
            subtitleVisibility = 0;
            statusVisibility = 0;
            headerVisibility = 0;
        }

        long modelDirty = dirtyFlags & 41L;
        int keyVisibility;
        int timeVisibility;
        // Collapsed with a key, dateView shows the key and timeView is gone. Collapsed without a
        // key, dateView is gone and timeView is visible. Expanded, both are gone.
        if (modelDirty != 0) {
            boolean showKey;
            if (expandedNot) {
                showKey = hasModelKey;
            } else {
                showKey = false;
            }
            if (!expanded) {
                expandedOrHasKey = hasModelKey;
            }
            if (modelDirty != 0) {
                dirtyFlags |= showKey ? 549755813888L : 274877906944L;
            }
            if ((dirtyFlags & 41L) != 0) {
                dirtyFlags |= expandedOrHasKey ? 2147483648L : 1073741824L;
            }
            keyVisibility = showKey ? 0 : 8;
            timeVisibility = !expandedOrHasKey ? 0 : goneVisibility;
        } else {
            timeVisibility = 0;
            keyVisibility = 0;
        }

        // Values are applied only after all are computed, each under a mask that covers its
        // inputs. The button is enabled exactly when the model key is non-null, and dateView shows
        // that key.
        if ((dirtyFlags & 40L) != 0) {
            this.button.setEnabled(hasModelKey);
            TextViewBindingAdapter.setText(this.dateView, modelKey);
        }
        if ((dirtyFlags & 37L) != 0) {
            this.titleView.setVisibility(headerVisibility);
            this.detailView.setVisibility(headerVisibility);
            this.statusView2.setVisibility(statusVisibility);
            this.iconView.setVisibility(iconVisibility);
            this.subtitleView.setVisibility(subtitleVisibility);
        }
        if ((dirtyFlags & 34L) != 0) {
            TextViewBindingAdapter.setText(this.titleView2, presenterLabel);
        }
        if ((dirtyFlags & 35L) != 0) {
            this.titleView2.setVisibility(titleView2Visibility);
            this.footerView.setVisibility(footerVisibility);
            this.statusView.setVisibility(footerVisibility);
        }
        if ((dirtyFlags & 41L) != 0) {
            this.timeView.setVisibility(timeVisibility);
            this.dateView.setVisibility(keyVisibility);
        }
        if ((dirtyFlags & 48L) != 0) {
            TextViewBindingAdapter.setText(this.noteView, title);
            this.noteView.setVisibility(noteVisibility);
        }
        // Text and icon come straight from the listener and do not depend on expanded; only their
        // visibility does.
        if ((dirtyFlags & 36L) != 0) {
            TextViewBindingAdapter.setText(this.statusView2, listenerTitle);
            ImageViewBindingAdapter.setImageDrawable(this.iconView, listenerIcon);
            TextViewBindingAdapter.setText(this.subtitleView, listenerSubtitle);
        }
        if ((dirtyFlags & 33L) != 0) {
            this.searchInput.setVisibility(inputsVisibility);
            this.filterInput.setVisibility(inputsVisibility);
            this.queryInput.setVisibility(inputsVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Variable ids are the ones the setters pass to notifyPropertyChanged: 1 listener, 2 model,
     * 3 title, 4 presenter, 5 expanded. Any other id is not a variable of this layout.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (variableId == 1) {
            setListener((IconItem) variable);
        } else if (variableId == 2) {
            setModel((KeyItem) variable);
        } else if (variableId == 3) {
            setTitle((String) variable);
        } else if (variableId == 4) {
            setPresenter((LabelItem) variable);
        } else if (variableId == 5) {
            // The value must be a non-null Boolean; other variables likewise throw
            // ClassCastException on a wrong type instead of returning false.
            setExpanded((boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The layout observes no fields (local field count 0), so no change is ever handled here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
