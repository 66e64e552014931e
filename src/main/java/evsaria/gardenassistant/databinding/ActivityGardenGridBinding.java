package evsaria.gardenassistant.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.garden_project.GardenGridActivity;
import evsaria.gardenassistant.activities.garden_project.GardenGridPurposeStyle;

/**
 * Binding of activity_garden_grid, written by hand in place of the one the Android Gradle plugin
 * would generate. Its one variable, purposeMode, decides which purpose buttons of the purpose
 * sheet show: all of them for GardenGridActivity.PURPOSE_MODE_ALL, else only that purpose and
 * the eraser (vegetables mode: vegetables and the eraser). A set variable is applied at once.
 */
public class ActivityGardenGridBinding extends ViewDataBinding {

    private static final long DIRTY_PURPOSE_MODE = 0x1L;
    private static final long DIRTY_ALL = 0x1L;

    public final LinearLayout gardenGridPurposeEraser;
    public final LinearLayout gardenGridPurposeFlowerbed;
    public final LinearLayout gardenGridPurposeGrass;
    public final LinearLayout gardenGridPurposeVegetables;
    public final LinearLayout gardenGridPurposePavement;
    public final LinearLayout gardenGridPurposeBuilding;
    public final LinearLayout gardenGridPurposeWater;

    private int mPurposeMode = GardenGridActivity.PURPOSE_MODE_ALL;
    private long mDirtyFlags = DIRTY_ALL;

    public ActivityGardenGridBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.gardenGridPurposeEraser = root.findViewById(R.id.garden_grid_purpose_eraser);
        this.gardenGridPurposeFlowerbed = root.findViewById(R.id.garden_grid_purpose_flowerbed);
        this.gardenGridPurposeGrass = root.findViewById(R.id.garden_grid_purpose_grass);
        this.gardenGridPurposeVegetables = root.findViewById(R.id.garden_grid_purpose_vegetables);
        this.gardenGridPurposePavement = root.findViewById(R.id.garden_grid_purpose_pavement);
        this.gardenGridPurposeBuilding = root.findViewById(R.id.garden_grid_purpose_building);
        this.gardenGridPurposeWater = root.findViewById(R.id.garden_grid_purpose_water);
        setRootTag(root);
        invalidateAll();
    }

    public void setPurposeMode(int purposeMode) {
        this.mPurposeMode = purposeMode;
        synchronized (this) {
            mDirtyFlags |= DIRTY_PURPOSE_MODE;
        }
        executePendingBindings();
    }

    public int getPurposeMode() {
        return mPurposeMode;
    }

    /**
     * Whether a purpose can be painted in a purpose mode: any in PURPOSE_MODE_ALL, else only the
     * mode's own purpose and the eraser (EMPTY).
     */
    public static boolean isPurposeAllowed(int purposeMode, int purposeId) {
        return purposeMode == GardenGridActivity.PURPOSE_MODE_ALL
                || purposeId == GardenGridPurposeStyle.EMPTY
                || purposeId == purposeMode;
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

        if ((dirtyFlags & DIRTY_PURPOSE_MODE) != 0) {
            // Each purpose button holds its purpose id as its tag, as selectPurpose reads it.
            LinearLayout[] purposeViews = {gardenGridPurposeEraser, gardenGridPurposeFlowerbed,
                    gardenGridPurposeGrass, gardenGridPurposeVegetables, gardenGridPurposePavement,
                    gardenGridPurposeBuilding, gardenGridPurposeWater};
            for (LinearLayout purposeView : purposeViews) {
                int purposeId = Integer.parseInt(purposeView.getTag().toString());
                purposeView.setVisibility(isPurposeAllowed(mPurposeMode, purposeId) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
