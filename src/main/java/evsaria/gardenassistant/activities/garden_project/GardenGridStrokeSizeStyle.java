package evsaria.gardenassistant.activities.garden_project;

import evsaria.gardenassistant.R;

/**
 * Stroke sizes the purpose bottom sheet offers and their icons. A size is the side of the square
 * of cells one tap paints (size 3 covers 3 x 3 cells around the tapped one).
 */
public class GardenGridStrokeSizeStyle {
    public static final int SMALL = 1;
    public static final int MEDIUM = 3;
    public static final int LARGE = 5;

    public static int getImageResource(int size) {
        switch (size) {
            case SMALL: return R.drawable.garden_grid_stroke_size_small;
            case MEDIUM: return R.drawable.garden_grid_stroke_size_medium;
            case LARGE: return R.drawable.garden_grid_stroke_size_large;
        }

        // Sizes the sheet does not offer get 0, which is not a drawable resource id.
        return 0;
    }
}
