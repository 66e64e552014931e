package androidx.databinding;

import android.view.View;

import evsaria.gardenassistant.R;
import evsaria.gardenassistant.databinding.ActivityGardenGridBinding;
import evsaria.gardenassistant.databinding.ActivityGardenProjectBinding;

/**
 * The mapper DataBindingUtil loads by this name, which the Android Gradle plugin would generate:
 * it turns a layout id into its binding. Only the two layouts with bindings are mapped; their
 * roots carry no binding tag, so views are matched by layout id alone.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_garden_project) {
            return new ActivityGardenProjectBinding(component, view);
        }
        if (layoutId == R.layout.activity_garden_grid) {
            return new ActivityGardenGridBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No bound layout has a <merge> root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Bound views carry no "layout/..." tag here.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
