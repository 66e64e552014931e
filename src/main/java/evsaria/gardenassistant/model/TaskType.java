/*
 * Defines the fixed set of task types, each pairing an id string with a display name read from the
 * app's string resources. getTypes builds a new list in a fixed order on every call. getById and
 * getTaskPosition scan that list, so a returned position matches the same type's index in any list
 * from getTypes. toString returns the display name, so a list adapter that shows items through
 * toString displays the name.
 */
package evsaria.gardenassistant.model;

import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;

import java.util.ArrayList;

public class TaskType {

    public static final String TYPE_CUTTING = "cutting";
    public static final String TYPE_FERTILIZATION = "feritilization";
    public static final String TYPE_IRRIGATION = "irrigation";
    public static final String TYPE_MOWING = "mowing";
    public static final String TYPE_OTHER = "other";
    public static final String TYPE_PLANTING = "planting";
    public static final String TYPE_RAKING = "raking";
    public static final String TYPE_SHOPPING = "shopping";
    public static final String TYPE_WINTERIZING = "winterizing";

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TaskType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Returns null for an unknown or null id, because String.equals(null) is false.
     */
    static public TaskType getById(String id){
        ArrayList<TaskType> taskTypes = getTypes();
        for (int i = 0; i < taskTypes.size(); i++) {
            if (taskTypes.get(i).id.equals(id)) {
                return taskTypes.get(i);
            }
        }
        return null;
    }

    /**
     * Returns -1 when no type matches; for example, planting is at position 3.
     */
    static public int getTaskPosition(String id){
        ArrayList<TaskType> taskTypes = getTypes();
        for (int i = 0; i < taskTypes.size(); i++) {
            if (taskTypes.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Needs App.getAppContext() to be available, since each name is looked up there; the order of
     * these adds defines every type's position.
     */
    static public ArrayList<TaskType> getTypes(){
        ArrayList<TaskType> types = new ArrayList<>();
        types.add(new TaskType(TYPE_CUTTING, App.getAppContext().getString(R.string.task_type_cutting)));
        types.add(new TaskType(TYPE_FERTILIZATION, App.getAppContext().getString(R.string.task_type_fertilization)));
        types.add(new TaskType(TYPE_IRRIGATION, App.getAppContext().getString(R.string.task_type_irigation)));
        types.add(new TaskType(TYPE_PLANTING, App.getAppContext().getString(R.string.task_type_planting)));
        types.add(new TaskType(TYPE_WINTERIZING, App.getAppContext().getString(R.string.task_type_winterizing)));
        types.add(new TaskType(TYPE_RAKING, App.getAppContext().getString(R.string.task_type_raking)));
        types.add(new TaskType(TYPE_MOWING, App.getAppContext().getString(R.string.task_type_mowing)));
        types.add(new TaskType(TYPE_SHOPPING, App.getAppContext().getString(R.string.task_type_shopping)));
        types.add(new TaskType(TYPE_OTHER, App.getAppContext().getString(R.string.task_type_other)));
        return types;
    }

}
