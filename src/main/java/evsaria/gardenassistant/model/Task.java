/*
 * Holds one garden task: its name, description, type, status code, due and postponed dates,
 * recurrence settings and related plants, with accessors for them. Status is an int code, and the
 * constants below name five values. isOverdue compares the current time with the postponed date
 * when one is set, and otherwise with the due date. Related plants are added from id, name and
 * Latin name and removed by id.
 */
package evsaria.gardenassistant.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Task {
    /**
     * setStatus accepts any int; these constants name the codes 1 to 5.
     */
    public static final int STATUS_CANCELED = 4;
    public static final int STATUS_CURRENT = 1;
    public static final int STATUS_DELAYED = 2;
    public static final int STATUS_DONE = 5;
    public static final int STATUS_NEXT = 3;
    private String description;
    private Date done_date;
    private Date due;
    private GardenPlant gardenPlant;
    private int garden_id;
    private int garden_plant_id;
    private int id;
    private String name;
    private String postpone_span;
    private Date postponed;
    private ArrayList<Plant> plants = new ArrayList();
    private int plant_id;
    private boolean recurrence = false;
    private String recurrence_rule;
    private int status;
    private String task_type;
    public Date updated_at;
    private int task_ttl;

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTaskType() {
        return this.task_type;
    }

    public void setTaskType(String taskType) {
        this.task_type = taskType;
    }

    public int getTaskTtl() {
        return this.task_ttl;
    }

    public void setTaskTtl(int ttl) {
        this.task_ttl = ttl;
    }

    public Date getUpdatedAt() {
        return this.updated_at;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGardenId(int gardenId) {
        this.garden_id = gardenId;
    }

    public void setGardenPlantId(int id) {
        this.garden_plant_id = id;
    }

    public void setPlantId(int id) {
        this.plant_id = id;
    }

    public Date getDue() {
        return this.due;
    }

    /**
     * Keeps only the calendar's current instant as a new Date, so later changes to the Calendar do
     * not affect the stored due date.
     */
    public void setDue(Calendar due) {
        this.due = due.getTime();
    }

    public void setDue(Date due) {
        this.due = due;
    }

    public Date getPostponed() {
        return this.postponed;
    }

    public void setPostponeSpan(String postponeSpan) {
        this.postpone_span = postponeSpan;
    }

    /**
     * A postponed date overrides the due date: a task due yesterday but postponed to tomorrow is
     * not overdue. Without a postponed date, due must be set, because Date.after(null) throws
     * NullPointerException.
     */
    public boolean isOverdue() {
        if (this.postponed != null) {
            return new Date().after(this.postponed);
        }
        return new Date().after(this.due);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getGardenPlantId() {
        return this.garden_plant_id;
    }

    public GardenPlant getGardenPlant() {
        return this.gardenPlant;
    }

    /**
     * Returns the live list, so changes made by a caller affect this task.
     */
    public ArrayList<Plant> getPlants() {
        return this.plants;
    }

    /**
     * Matches by id rather than by object and removes only the first match.
     */
    public void removeRelatedPlant(Plant plant) {
        if (this.plants != null) {
            for (int i = 0; i < this.plants.size(); i++) {
                if (this.plants.get(i).getId() == plant.getId()) {
                    this.plants.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * The new Plant carries only id, name and Latin name; its other fields stay null.
     */
    public void addRelatedPlant(int id, String name, String latinName) {
        this.plants.add(new Plant(id, name, latinName));
    }

    public Date getDoneDate() {
        return this.done_date;
    }

    public void setPostponed(Date postponed) {
        this.postponed = postponed;
    }

    public boolean isRecurrence() {
        return this.recurrence;
    }

    public void setRecurrence(boolean recurrence) {
        this.recurrence = recurrence;
    }

    public String getRecurrenceRule() {
        return this.recurrence_rule;
    }

    public void setRecurrenceRule(String recurrenceRule) {
        this.recurrence_rule = recurrenceRule;
    }
}
