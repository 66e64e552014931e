// Stand-in for the app's REST server: the records it keeps and the data files it reads.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;

/** Records named and shaped like the app's JSON (snake_case); transient fields never leave the server. */
final class Data {

    static class User {
        int id;
        String email, username, display_name;
        List<String> roles = new ArrayList<>();
        transient String password, instanceId, firebaseToken;

        boolean isGuest() {
            return roles.contains("guest");
        }
    }

    static class Garden {
        int id, user_id;
        String name, city, state, area;
        double surface, grass_surface;
        boolean irrigation_system, rain_sensor, is_shared;
        transient Set<Integer> members = new LinkedHashSet<>();
    }

    static class Plant {
        int id;
        String name, latin_name, common_name, plant_group, icon, frost_factor;
        String sowing_distance_rows, sowing_distance_plants, sowing_seeds_time, sowing_seedling_time, seedling_duration, fructification_time;
        boolean frost_sensitive;
        List<PlantPhoto> photos = new ArrayList<>();
    }

    static class PlantPhoto {
        int id, plant_id, garden_plant_id;
        String image, url;
    }

    /** A plant in a garden; plant, plant_name and images are filled in per reply. */
    static class Planting {
        int id, garden_id, plant_id, count, age, images_count;
        String name, plant_name;
        Date planting_date;
        Plant plant;
        List<Image> images = new ArrayList<>();
    }

    static class Image {
        int media_id;
        String url, thumb_url, description;
    }

    /** A photo uploaded for a planting. */
    static class Photo {
        int id, garden_id, garden_plant_id;
        transient byte[] bytes;
        transient String type;
    }

    static class Task {
        int id, garden_id, garden_plant_id, plant_id, status, task_ttl;
        String name, description, task_type, recurrence_rule, postpone_span;
        Date due, postponed, done_date, updated_at;
        boolean recurrence;
        List<Plant> plants = new ArrayList<>();
        Planting gardenPlant;

        Date when() {
            return postponed != null ? postponed : due;
        }
    }

    static class Invitation {
        int id, garden_id;
        String email, name;
        boolean activated;
        transient String token;
    }

    static class Project {
        int garden_id, compass_position;
        boolean is_created;
        String shape;
        List<Planting> plants = new ArrayList<>();
        transient byte[] grid;
    }

    static class Purchase {
        int id, user_id, status;
        boolean is_subscription;
        String order_id, product_id, purchase_token;
        double price;
        Date valid_to;
    }

    static class Question {
        int id, garden_id;
        String category, body;
        transient int user_id;
    }

    static class Relation {
        String name, description, relation_type;
        List<Integer> plants_ids, related_plants_ids;
    }

    static class Advice {
        int id;
        String name, description;
        List<Integer> plant_ids;
    }

    static class Warning {
        String message, details, when;
    }

    // ------------------------------------------------------------------ data files, next to this class

    /** plants.csv: '#' lines are comments; the first other line names the Plant fields of the columns. */
    static Map<Integer, Plant> readPlants() {
        Map<Integer, Plant> plants = new LinkedHashMap<>();
        String[] columns = null;
        for (String line : read("plants.csv").split("\r?\n")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split(";", -1);
            if (columns == null) {
                columns = cells;
                continue;
            }
            Plant p = new Plant();
            try {
                for (int i = 0; i < columns.length; i++) {
                    var field = Plant.class.getDeclaredField(columns[i]);
                    field.set(p, field.getType() == int.class ? (Object) Integer.parseInt(cells[i].trim()) : cells[i].trim());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plants.csv: " + e);
            }
            p.frost_sensitive = "wrażliwa".equals(p.frost_factor);
            plants.put(p.id, p);
        }
        return plants;
    }

    static List<Relation> readRelations(Gson gson) {
        return gson.fromJson(read("relations.json"), new TypeToken<List<Relation>>() { }.getType());
    }

    static List<Advice> readAdvices(Gson gson) {
        return gson.fromJson(read("advices.json"), new TypeToken<List<Advice>>() { }.getType());
    }

    static Map<String, List<Warning>> readWeather(Gson gson) {
        return gson.fromJson(read("weather.json"), new TypeToken<Map<String, List<Warning>>>() { }.getType());
    }

    /** Gson reads leniently, so the JSON files may start with a // comment. */
    private static String read(String name) {
        try (InputStream in = Data.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("Not on the class path: stubs/server/" + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
