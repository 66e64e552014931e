/*
 * Resolves the drawable for a plant. It first looks for a resource named "plants_" plus the icon
 * name, then falls back to a picture for the plant's category, and finally to a generic icon.
 * getBitmapForGrid turns the resolved drawable into a bitmap sized for a grid cell.
 */
package evsaria.gardenassistant.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;

import java.util.HashMap;

public class PlantIconHelper {
    HashMap<String, Bitmap> gridBitmaps = new HashMap<>();

    public Bitmap getBitmapForGrid(String icon, String type, int width, int height) {
        // The drawable must be a BitmapDrawable, or the cast throws ClassCastException. Passing
        // false for the filter gives nearest-neighbour scaling, with no smoothing.
        return Bitmap.createScaledBitmap(((BitmapDrawable) getIcon(icon, type)).getBitmap(), width, height, false);
    }

    public static Drawable getIcon(String icon, String type) {
        Resources res = App.getAppContext().getResources();
        Resources.Theme theme = App.getAppContext().getTheme();

        if (icon != null && !icon.isEmpty()) {
            // For example, the icon "tomato" looks up drawable/plants_tomato in the app's package.
            // getIdentifier returns 0 when no such resource exists.
            int resId = res.getIdentifier("plants_" + icon, "drawable", App.getAppContext().getPackageName());
            if (resId != 0)
                return res.getDrawable(resId, theme);
        }

        // The type is only read when the icon does not resolve. A null type there makes the switch
        // throw NullPointerException.
        switch (type) {
            case "iglaste":
                return res.getDrawable(R.drawable.plant_pine_tree, theme);
            case "liściaste":
                return res.getDrawable(R.drawable.plant_leaves_tree, theme);
            case "pnącza":
                return res.getDrawable(R.drawable.plant_crops, theme);
            case "owocowe":
                return res.getDrawable(R.drawable.plant_fruit, theme);
            case "byliny":
                return res.getDrawable(R.drawable.plant_perennial, theme);
            case "róże":
                return res.getDrawable(R.drawable.plant_rose, theme);
            case "warzywa":
                return res.getDrawable(R.drawable.plant_vegetable, theme);
        }

        // Any type not matched above gets the generic plant icon.
        return res.getDrawable(R.drawable.my_plants, theme);
    }

}
