/*
 * Loads the plant relation rules for the selected garden and checks a garden grid against them.
 * init stores a callback and starts the asynchronous load. On success the rule list is replaced
 * and the callback runs, so getWarnings only finds warnings after that point, because the list
 * starts empty. getWarnings looks at the 3x3 block around each occupied cell and collects warnings
 * from rules of the requested type. It uses GardenProjectManager to map garden plant ids to plant
 * ids.
 */
package evsaria.gardenassistant.helpers;

import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.data.response.PlantsRelationsResponse;
import evsaria.gardenassistant.model.GardenGrid;
import evsaria.gardenassistant.model.PlantRelation;
import evsaria.gardenassistant.model.view.PlantWarning;
import evsaria.gardenassistant.utils.GardenProjectManager;

import java.util.ArrayList;
import java.util.List;

public class PlantRelationsHelper {
    /**
     * The list is replaced as a whole on each successful load. A failed load leaves whatever it
     * held before.
     */
    private ArrayList<PlantRelation> relations = new ArrayList<>();
    private Runnable onAfterInit;

    public void init(Runnable onAfterInit) {
        this.onAfterInit = onAfterInit;
        load();
    }

    /**
     * Every cell is visited column by column. A cell whose gp is 0 or negative is treated as empty
     * and skipped.
     */
    public List<PlantWarning> getWarnings(GardenGrid grid, String type) {
        List<PlantWarning> warnings = new ArrayList<>();
        for (int c = 0; c < grid.getCols(); c++)
            for (int r = 0; r < grid.getRows(); r++) {
                GardenGrid.Cell cell = grid.getCell(c, r);

                if (cell.gp > 0) {
                    // 3x3 block around the cell, the cell itself included
                    List<GardenGrid.Cell> neighborsCells = new ArrayList<>();
                    // At the edges these coordinates fall outside the grid. The null check in
                    // getWarningForPlant skips any null cell that comes back.
                    neighborsCells.add(grid.getCell(c - 1, r - 1));
                    neighborsCells.add(grid.getCell(c, r - 1));
                    neighborsCells.add(grid.getCell(c + 1, r - 1));
                    neighborsCells.add(grid.getCell(c - 1, r));
                    neighborsCells.add(grid.getCell(c, r));
                    neighborsCells.add(grid.getCell(c + 1, r));
                    neighborsCells.add(grid.getCell(c - 1, r + 1));
                    neighborsCells.add(grid.getCell(c, r + 1));
                    neighborsCells.add(grid.getCell(c + 1, r + 1));

                    // Because the cell itself is among the nine cells, a rule that lists the same
                    // plant id in both plants_ids and related_plants_ids matches the plant against
                    // itself. For example, plants_ids [5] and related_plants_ids [5] would do
                    // this.
                    List<PlantWarning> warningsForPl = getWarningForPlant(cell.gp, neighborsCells, type);

                    for(PlantWarning w:warningsForPl) {
                        // A warning that PlantWarning.checkWarningForPlantsExists already finds in
                        // the result is not added a second time.
                        if(!PlantWarning.checkWarningForPlantsExists(warnings, w))
                            warnings.add(w);
                    }
                }
            }
        return warnings;
    }

    private List<PlantWarning> getWarningForPlant(int gardenPlantId, List<GardenGrid.Cell> neighborsCells, String type) {
        List<PlantWarning> warnings = new ArrayList<>();

        // Rules refer to plant ids, not garden plant ids, so both the centre cell and each
        // neighbour are mapped first.
        int plantId = GardenProjectManager.getInstance().getPlantIdByGardenPlant(gardenPlantId);
        for(PlantRelation pR:relations) {
            // The type has to match exactly: equals is case-sensitive.
            if(!pR.relation_type.equals(type)) continue;
            if(!pR.plants_ids.contains(plantId)) continue;

            for(GardenGrid.Cell cell:neighborsCells) {
                if(cell == null) continue;
                int neighbourPlantId = GardenProjectManager.getInstance().getPlantIdByGardenPlant(cell.gp);

                // A mapped plant id of 0 or less counts as "no plant", so empty neighbours never
                // match.
                if (cell != null && neighbourPlantId > 0 && pR.related_plants_ids.contains(neighbourPlantId)) {
                    // If the project manager no longer knows this garden plant, the neighbour is
                    // skipped and no warning is built.
                    if (GardenProjectManager.getInstance().getGardenPlant(gardenPlantId) == null)
                        continue;

                    // The warning is built from the centre plant, the neighbour's plant, and the
                    // rule's name, description and type.
                    warnings.add(new PlantWarning(GardenProjectManager.getInstance().getGardenPlant(gardenPlantId).plant, GardenProjectManager.getInstance().getGardenPlant(cell.gp).plant, pR.name, pR.description, pR.relation_type));
                }
            }
        }

        return warnings;
    }

    private void load() {
        int gardenId = ((App) App.getInstance()).getSelectedGardenId();
        DataSuccessCallback success = new DataSuccessCallback<PlantsRelationsResponse>() {
            @Override
            public void run() {
                relations.clear();
                // getValue() holds the response that DataManager parsed for this call.
                relations.addAll(getValue().relations);

                if(onAfterInit != null)
                    onAfterInit.run();
            }
        };
        DataFailureCallback failure = new DataFailureCallback() {
            // On failure onAfterInit is never run, and the previous rules stay in place.
            @Override
            public void run() {
            }
        };

        new DataManager().call(DataConnection.getService(GardenAssistantService.class).getPlantsRelations(gardenId), success, failure);
    }

}
