/*
 * Maps a task type string to its drawable. Null and unrecognised types both give null, so callers
 * must cope with a missing icon.
 */
package evsaria.gardenassistant.helpers;

import android.graphics.drawable.Drawable;

import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;

public class TaskIconHelper {
    public static Drawable getIcon(String taskType) {
        if(taskType != null)
            switch (taskType) {
                // The labels are compared exactly and are case-sensitive, so each one must match
                // the stored task type string character for character.
                case "irrigation":
                    return App.getAppContext().getDrawable(R.drawable.task_irrigation);
                case "cutting":
                    return App.getAppContext().getDrawable(R.drawable.task_cutting);
                case "winterizing":
                    return App.getAppContext().getDrawable(R.drawable.task_winterizing);
                case "raking":
                    return App.getAppContext().getDrawable(R.drawable.task_raking);
                case "mowing":
                    return App.getAppContext().getDrawable(R.drawable.task_mowing);
                case "other":
                    return App.getAppContext().getDrawable(R.drawable.task_other);
                case "shopping":
                    return App.getAppContext().getDrawable(R.drawable.task_shopping);
                case "planting":
                    return App.getAppContext().getDrawable(R.drawable.task_planting);
                case "feritilization":
                    return App.getAppContext().getDrawable(R.drawable.task_feritilization);
            }
        // The result is null both when taskType is null and when no label matches.
        return null;
    }
}
