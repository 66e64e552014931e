package evsaria.gardenassistant.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import evsaria.gardenassistant.R;

/**
 * Binding of activity_garden_project, written by hand in place of the one the Android Gradle
 * plugin would generate. Its one variable, isPurchased, shows the store box (with the
 * startExtensionsActivity button) while the designer product is not purchased; the three editor
 * buttons stay in place, inert until the purchase, as GardenProjectActivity handles their taps.
 * A set variable is applied at once.
 */
public class ActivityGardenProjectBinding extends ViewDataBinding {

    private static final long DIRTY_IS_PURCHASED = 0x1L;
    private static final long DIRTY_ALL = 0x1L;

    public final LinearLayout gardenProjectStoreBox;

    private boolean mIsPurchased;
    private long mDirtyFlags = DIRTY_ALL;

    public ActivityGardenProjectBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.gardenProjectStoreBox = root.findViewById(R.id.garden_project_store_box);
        setRootTag(root);
        invalidateAll();
    }

    public void setIsPurchased(boolean isPurchased) {
        this.mIsPurchased = isPurchased;
        synchronized (this) {
            mDirtyFlags |= DIRTY_IS_PURCHASED;
        }
        executePendingBindings();
    }

    public boolean getIsPurchased() {
        return mIsPurchased;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = DIRTY_ALL;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No BR ids here: the variable is set through its setter.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        if ((dirtyFlags & DIRTY_IS_PURCHASED) != 0) {
            gardenProjectStoreBox.setVisibility(mIsPurchased ? View.GONE : View.VISIBLE);
        }
    }
}
