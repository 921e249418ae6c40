// Part of the stand-in for the app's API server (see ApiServer): the in-memory records loaded from
// the seed, and their JSON forms as the app's models read them (dao.User, Rig, Well, WellLicense,
// DrillingActivity, SearchResult.Match).
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class Data {
    /** The app's Retrofit Gson reads dates in this form (GMTDateTypeAdapter). */
    static final DateTimeFormatter MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Driving directions' created_at is read as yyyy-MM-dd'T'HH:mm:ss (WellProfileActivity). */
    static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final String[] USER_KEYS = {"id", "email", "first_name", "last_name", "category", "agree_to_terms", "location",
            "confirmed", "should_receive_emails", "subscription_type"};

    final List<JsonObject> users, companies, positions, rigs, wells;
    final List<JsonObject> reports = new ArrayList<JsonObject>(), feedbacks = new ArrayList<JsonObject>();
    final JsonArray statuses;

    /** Seed dates are given as days_ago, so the data keeps its age whenever the server starts. */
    Data(JsonObject seed) {
        users = list(seed, "users");
        companies = list(seed, "companies");
        positions = list(seed, "positions");
        rigs = list(seed, "rigs");
        wells = list(seed, "wells");
        statuses = seed.getAsJsonArray("rig_statuses");
        for (JsonObject well : wells) {
            String location = str(well, "surface_location");
            if (!well.has("uwi") && Geo.dls(location) != null) well.addProperty("uwi", "100/" + location + "/00");
            if (!well.has("latitude")) place(well, Geo.dlsCentre(location));
            if (well.has("driving_directions")) dated(obj(well, "driving_directions"), "created_at", SECONDS);
            if (well.has("drilling_activity")) dated(obj(well, "drilling_activity"), "report_date", MILLIS);
        }
        for (JsonObject rig : rigs) {
            if (!rig.has("location")) {
                JsonObject well = byId(wells, str(rig, "well_id"));
                rig.addProperty("location", str(well, "surface_location"));
                place(rig, new double[]{well.get("latitude").getAsDouble(), well.get("longitude").getAsDouble()});
            } else if (!rig.has("latitude")) {
                place(rig, Geo.dlsCentre(str(rig, "location")));
            }
            List<JsonObject> activities = list(rig, "activities");
            activities.sort(Comparator.comparingDouble(a -> a.get("days_ago").getAsDouble()));
            JsonArray sorted = new JsonArray();
            for (JsonObject activity : activities) {
                dated(activity, "created_at", MILLIS);
                activity.add("creator", Api.wrap("name", activity.get("creator")));
                sorted.add(activity);
            }
            rig.add("activities", sorted);
            rig.add("updated_at", activities.get(0).get("created_at"));
        }
    }

    JsonObject userJson(JsonObject user, boolean withToken, String host) {
        JsonObject json = new JsonObject();
        for (String key : USER_KEYS) if (user.has(key)) json.add(key, user.get(key));
        if (withToken) json.add("authentication_token", user.get("authentication_token"));
        JsonObject company = byId(companies, str(user, "company_id"));
        JsonObject position = byId(positions, str(user, "position_id"));
        boolean employed = "employed".equalsIgnoreCase(str(user, "category"));
        if (company != null) json.add("company", named(company));
        if (position != null) json.add("position", named(position));
        if (employed && company != null) json.add("employed_company", company.get("name"));
        if (employed && position != null) json.add("employed_position", position.get("name"));
        boolean complete = !str(user, "first_name").isEmpty() && !str(user, "last_name").isEmpty()
                && !str(user, "location").isEmpty() && !str(user, "category").isEmpty()
                && (!employed || (company != null && position != null));
        json.addProperty("has_complete_profile", complete);
        if (user.has("picture")) json.add("profile_urls", Api.wrap("thumb", new com.google.gson.JsonPrimitive(host + "/pictures/users/" + str(user, "id"))));
        return json;
    }

    JsonObject rigJson(JsonObject rig) {
        JsonObject json = new JsonObject();
        JsonObject well = byId(wells, str(rig, "well_id"));
        json.add("id", rig.get("id"));
        json.addProperty("href", "api/v1/rigs/" + str(rig, "id"));
        json.addProperty("contractor_name", contractor(rig));
        json.add("rig_number", rig.get("rig_number"));
        json.addProperty("operator_name", well != null ? str(well, "operator_name") : str(rig, "operator_name"));
        for (String key : new String[]{"status", "location", "latitude", "longitude", "updated_at"}) json.addProperty(key, str(rig, key));
        json.addProperty("thumb", "/thumbs/rigs/" + str(rig, "id") + ".png");
        if (well != null) json.add("well", wellJson(well));
        JsonArray activities = new JsonArray();
        for (JsonElement element : rig.getAsJsonArray("activities")) {
            JsonObject activity = element.getAsJsonObject().deepCopy();
            activity.remove("days_ago");
            activity.addProperty("thumb", "/thumbs/activities/" + str(rig, "id") + "-" + activities.size() + ".png");
            activities.add(activity);
        }
        json.add("activities", activities);
        return json;
    }

    JsonObject wellJson(JsonObject well) {
        JsonObject json = well.deepCopy();
        for (String key : new String[]{"license", "field_centre", "drilling_activity"}) json.remove(key);
        json.addProperty("href", "api/v1/wells/" + str(well, "id"));
        json.addProperty("latitude", str(well, "latitude"));
        json.addProperty("longitude", str(well, "longitude"));
        if (json.has("driving_directions")) obj(json, "driving_directions").remove("days_ago");
        if (well.has("license_number")) json.add("well_license", license(well));
        JsonObject activity = drillingActivity(well);
        if (activity != null) json.add("drilling_activity", activity);
        return json;
    }

    private JsonObject license(JsonObject well) {
        JsonObject seed = obj(well, "license");
        JsonObject json = new JsonObject();
        int id = num(well, "id");
        json.addProperty("id", id);
        json.addProperty("well_id", id);
        json.add("well_name", well.get("well_name"));
        json.add("unique_id", well.get("uwi"));
        json.add("status", seed.get("status"));
        json.add("licensee", well.get("operator_name"));
        json.add("ground_elevation_in_meters", seed.get("ground_elevation_in_meters"));
        JsonArray zones = new JsonArray();
        zones.add(str(well, "terminating_zone"));
        json.add("target_zones", zones);
        json.add("projected_depth_in_meters", seed.get("projected_depth_in_meters"));
        json.add("license_number", well.get("license_number"));
        json.add("board_field_centre", well.get("field_centre"));
        json.add("surface_location", well.get("surface_location"));
        json.addProperty("surface_coordinates", "N " + (120 + id * 37 % 600) + ".0m W " + (90 + id * 53 % 500) + ".0m");
        json.add("index_date", seed.get("date"));
        json.addProperty("latitude", str(well, "latitude"));
        json.addProperty("longitude", str(well, "longitude"));
        json.addProperty("report_date", str(seed, "date") + "T00:00:00.000Z");
        json.add("additional", new JsonObject());
        return json;
    }

    /** The rig on the well now, or else the seed's last report of one. */
    private JsonObject drillingActivity(JsonObject well) {
        JsonObject rig = null;
        String type, date;
        for (JsonObject candidate : rigs) if (str(candidate, "well_id").equals(str(well, "id"))) rig = candidate;
        if (rig != null) {
            type = str(rig, "status").charAt(0) + str(rig, "status").substring(1).toLowerCase(Locale.US);
            date = str(rig, "updated_at");
        } else if (well.has("drilling_activity")) {
            JsonObject seed = obj(well, "drilling_activity");
            rig = byId(rigs, str(seed, "rig_id"));
            type = str(seed, "activity_type");
            date = str(seed, "report_date");
        } else {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("activity_type", type);
        json.addProperty("contractor_name", contractor(rig));
        json.add("rig_number", rig.get("rig_number"));
        json.add("field_centre", well.get("field_centre"));
        json.add("licensee_name", well.get("operator_name"));
        json.add("license_number", well.get("license_number"));
        json.addProperty("crawled_date", date);
        json.addProperty("report_date", date);
        return json;
    }

    JsonObject rigMatch(JsonObject rig) {
        JsonObject rigJson = rigJson(rig);
        JsonObject details = new JsonObject();
        for (String key : new String[]{"contractor_name", "rig_number", "operator_name", "location", "latitude", "longitude"}) {
            details.add(key, rigJson.get(key));
        }
        return match("Rig", rigTitle(rig), rigJson, details);
    }

    JsonObject wellMatch(JsonObject well) {
        JsonObject wellJson = wellJson(well);
        JsonObject details = new JsonObject();
        for (String key : new String[]{"latitude", "longitude", "operator_name", "simplified_substance", "uwi"}) {
            details.add(key, wellJson.get(key));
        }
        return match("Well", str(well, "well_name"), wellJson, details);
    }

    private static JsonObject match(String type, String title, JsonObject record, JsonObject details) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("title", title);
        json.add("href", record.get("href"));
        json.addProperty("thumb", "/thumbs/" + type.toLowerCase(Locale.US) + "s/" + str(record, "id") + ".png");
        json.add("details", details);
        return json;
    }

    String rigText(JsonObject rig) {
        JsonObject well = byId(wells, str(rig, "well_id"));
        return String.join(" ", rigTitle(rig), str(rig, "operator_name"), str(rig, "location"), str(rig, "status"),
                well != null ? wellText(well) : "");
    }

    String wellText(JsonObject well) {
        return String.join(" ", str(well, "well_name"), str(well, "uwi"), str(well, "license_number"), str(well, "operator_name"),
                str(well, "surface_location"), str(well, "simplified_substance"), str(well, "field_centre"), str(well, "terminating_zone"));
    }

    /** Every word of the query must occur in the text; a blank query matches nothing. */
    static boolean matches(String text, String query) {
        String[] words = norm(query).split("\\s+");
        if (words[0].isEmpty()) return false;
        for (String word : words) if (!norm(text).contains(word)) return false;
        return true;
    }

    String rigTitle(JsonObject rig) {
        return contractor(rig) + " " + str(rig, "rig_number");
    }

    private String contractor(JsonObject rig) {
        return str(byId(companies, str(rig, "company_id")), "name");
    }

    /** The mean position of the rigs and wells at the canonical DLS or NTS address, or null. */
    double[] centreAt(String address) {
        double lat = 0, lng = 0;
        int count = 0;
        List<JsonObject> records = new ArrayList<JsonObject>(wells);
        records.addAll(rigs);
        for (JsonObject record : records) {
            String location = str(record, record.has("surface_location") ? "surface_location" : "location");
            if (address.equals(Geo.dls(location)) || address.equals(Geo.nts(location))) {
                lat += record.get("latitude").getAsDouble();
                lng += record.get("longitude").getAsDouble();
                count++;
            }
        }
        return count == 0 ? null : new double[]{lat / count, lng / count};
    }

    JsonArray expand(JsonObject following, String kind) {
        JsonArray records = new JsonArray();
        for (JsonElement id : following.getAsJsonArray(kind)) {
            JsonObject record = byId(kind.equals("rigs") ? rigs : wells, id.getAsString());
            if (record != null) records.add(kind.equals("rigs") ? rigJson(record) : wellJson(record));
        }
        return records;
    }

    Set<String> statusNames() {
        Set<String> names = new LinkedHashSet<String>();
        for (JsonElement status : statuses) {
            names.add(str(status.getAsJsonObject(), "public_name"));
            for (JsonElement sub : status.getAsJsonObject().getAsJsonArray("sub_statuses")) names.add(str(sub.getAsJsonObject(), "public_name"));
        }
        return names;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject user : users) if (norm(str(user, "email")).equals(norm(email)) && email != null) return user;
        return null;
    }

    JsonObject byId(List<JsonObject> records, String id) {
        for (JsonObject record : records) if (str(record, "id").equals(id.trim()) && !id.isEmpty()) return record;
        return null;
    }

    JsonObject find(List<JsonObject> records, String id, String what) {
        JsonObject record = byId(records, id);
        if (record == null) throw new Api.Fail(404, Api.message(what + " not found"));
        return record;
    }

    int nextId(List<JsonObject> records) {
        int max = 0;
        for (JsonObject record : records) max = Math.max(max, num(record, "id"));
        return max + 1;
    }

    static JsonObject named(JsonObject record) {
        JsonObject json = new JsonObject();
        json.add("id", record.get("id"));
        json.add("name", record.get("name"));
        return json;
    }

    private static void place(JsonObject record, double[] point) {
        record.addProperty("latitude", point[0]);
        record.addProperty("longitude", point[1]);
    }

    private static void dated(JsonObject record, String key, DateTimeFormatter format) {
        long minutes = (long) (record.get("days_ago").getAsDouble() * 24 * 60);
        record.addProperty(key, format.format(Instant.now().minus(Duration.ofMinutes(minutes))));
    }

    private static List<JsonObject> list(JsonObject parent, String key) {
        List<JsonObject> records = new ArrayList<JsonObject>();
        if (parent.has(key)) for (JsonElement element : parent.getAsJsonArray(key)) records.add(element.getAsJsonObject());
        return records;
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : -1;
    }

    static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.US);
    }
}
