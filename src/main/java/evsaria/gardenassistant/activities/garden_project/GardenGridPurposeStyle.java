/*
 * Maps the purpose ids 0..6 used by the garden grid to fill paints for drawing and to drawable
 * resources for icons and cell backgrounds. Each instance builds one solid fill Paint per purpose
 * once, in its constructor. The static lookups need no instance, and the activity uses them for
 * the picker icons.
 */
package evsaria.gardenassistant.activities.garden_project;

import android.graphics.Color;
import android.graphics.Paint;

import evsaria.gardenassistant.R;

public class GardenGridPurposeStyle {
    /**
     * No paint is built for EMPTY, so getPurposePaint(EMPTY) returns null. Its icon is the eraser.
     */
    public static final int EMPTY = 0;
    public static final int FLOWERBED = 1;
    public static final int GRASS = 2;
    public static final int VEGETABLES = 3;
    public static final int PAVEMENT = 4;
    public static final int BUILDING = 5;
    public static final int WATER = 6;

    /**
     * Sizes the paints array, which is indexed directly by purpose id, so ids must stay in 0..6.
     */
    private static final int PURPOSE_COUNT = 7;

    private Paint[] paints = new Paint[PURPOSE_COUNT];

    public GardenGridPurposeStyle() {
        paints[FLOWERBED] = new Paint();
        paints[FLOWERBED].setStyle(Paint.Style.FILL);
        paints[FLOWERBED].setColor(Color.parseColor("#8F5902"));

        paints[GRASS] = new Paint();
        paints[GRASS].setStyle(Paint.Style.FILL);
        paints[GRASS].setColor(Color.parseColor("#479838"));

        paints[VEGETABLES] = new Paint();
        paints[VEGETABLES].setStyle(Paint.Style.FILL);
        paints[VEGETABLES].setColor(Color.parseColor("#834b91"));

        paints[PAVEMENT] = new Paint();
        paints[PAVEMENT].setStyle(Paint.Style.FILL);
        paints[PAVEMENT].setColor(Color.parseColor("#95A5A5"));

        paints[BUILDING] = new Paint();
        paints[BUILDING].setStyle(Paint.Style.FILL);
        paints[BUILDING].setColor(Color.parseColor("#CC0000"));

        paints[WATER] = new Paint();
        paints[WATER].setStyle(Paint.Style.FILL);
        paints[WATER].setColor(Color.parseColor("#91EDFF"));
    }

    public Paint getPurposePaint(int purposeId) {
        // An id below 0 or above 6 throws ArrayIndexOutOfBoundsException.
        return paints[purposeId];
    }

    public static int getImageResource(int purposeId) {
        switch (purposeId) {
            case EMPTY: return R.drawable.eraser;
            case FLOWERBED: return R.drawable.purpose_flowerbed;
            case GRASS: return R.drawable.purpose_grass;
            case VEGETABLES: return R.drawable.purpose_vegetables;
            case PAVEMENT: return R.drawable.purpose_paving;
            case BUILDING: return R.drawable.purpose_building;
            case WATER: return R.drawable.purpose_water;
        }

        // Ids outside 0..6 give 0 instead of a drawable resource id.
        return 0;
    }

    /**
     * Gives the cell background drawable for a purpose. EMPTY maps to the plain grid background.
     */
    public static int getBackgroundResource(int purposeId) {
        switch (purposeId) {
            case EMPTY: return R.drawable.garden_grid_barckground;
            case FLOWERBED: return R.drawable.garden_grid_cell_purpose_flowerbed;
            case GRASS: return R.drawable.garden_grid_cell_purpose_grass;
            case VEGETABLES: return R.drawable.garden_grid_cell_purpose_vegetables;
            case PAVEMENT: return R.drawable.garden_grid_cell_purpose_pavement;
            case BUILDING: return R.drawable.garden_grid_cell_purpose_building;
            case WATER: return R.drawable.garden_grid_cell_purpose_water;
        }

        return 0;
    }
}
