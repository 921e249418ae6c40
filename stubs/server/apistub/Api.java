// Part of the stand-in for the app's API server (see ApiServer): the endpoints, each computed from
// the in-memory data, in the JSON shapes of the app's models and clients.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apistub.ApiServer.Req;
import apistub.ApiServer.Res;

class Api {
    /** Search page size. */
    static final int PAGE_SIZE = 10;
    /** Follows a basic account may hold, rigs and wells together (User.followingLimitReached). */
    static final int FOLLOW_LIMIT = 5;
    static final List<String> CATEGORIES = Arrays.asList("employed", "investor", "landowner", "student", "other");
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    final Data data;
    private final Map<Integer, byte[]> pictures = new HashMap<Integer, byte[]>();
    private final List<Object[]> routes = new ArrayList<Object[]>();

    interface Handler {
        Res run(Req r, Matcher m);
    }

    /** Ends a request with the given status and JSON body. */
    static class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    Api(JsonObject seed) {
        data = new Data(seed);

        on("POST", "/api/v1/login", (r, m) -> {
            JsonObject session = Data.obj(r.json(), "session");
            JsonObject user = data.userByEmail(Data.str(session, "email"));
            if (user == null || !Data.str(user, "password").equals(Data.str(session, "password"))) {
                throw new Fail(401, message("Invalid email or password."));
            }
            return ok(wrap("user", data.userJson(user, true, r.host)));
        });
        on("GET", "/api/v1/users/check_email", (r, m) -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("email_taken", data.userByEmail(r.param("email")) != null);
            return ok(answer);
        });
        on("POST", "/api/v1/users", (r, m) -> createUser(Data.obj(r.json(), "user"), r));
        on("GET", "/api/v1/user", (r, m) -> ok(wrap("user", data.userJson(me(r), true, r.host))));
        on("GET", "/api/v1/users/(\\d+)", (r, m) -> {
            JsonObject self = me(r), user = data.find(data.users, m.group(1), "User");
            return ok(wrap("user", data.userJson(user, user == self, r.host)));
        });
        on("POST", "/api/v1/users/(\\d+)", (r, m) -> updateUser(r, m.group(1)));
        on("GET", "/api/v1/users/(\\d+)/rigs", (r, m) -> {
            me(r);
            // The rigs a user is connected to are the rigs of the contractor the user works for.
            JsonObject user = data.find(data.users, m.group(1), "User");
            JsonArray rigs = new JsonArray();
            for (JsonObject rig : data.rigs) {
                if (user.has("company_id") && Data.num(rig, "company_id") == Data.num(user, "company_id")) rigs.add(data.rigJson(rig));
            }
            return ok(wrap("rigs", rigs));
        });
        on("GET", "/api/v1/users/(\\d+)/following", (r, m) -> {
            me(r);
            JsonObject following = Data.obj(data.find(data.users, m.group(1), "User"), "following");
            JsonObject answer = new JsonObject();
            answer.add("rigs", data.expand(following, "rigs"));
            answer.add("wells", data.expand(following, "wells"));
            return ok(wrap("following", answer));
        });

        on("GET", "/api/v1/companies/suggest", (r, m) -> ok(wrap("companies", suggest(data.companies, r.param("name")))));
        on("GET", "/api/v1/positions/suggest", (r, m) -> ok(wrap("positions", suggest(data.positions, r.param("name")))));
        on("POST", "/api/v1/companies", (r, m) -> createNamed(data.companies, "company", r));
        on("POST", "/api/v1/positions", (r, m) -> createNamed(data.positions, "position", r));
        on("GET", "/api/v1/companies/contractors", (r, m) -> {
            me(r);
            JsonArray contractors = new JsonArray();
            for (JsonObject company : data.companies) {
                if (company.has("contractor") && company.get("contractor").getAsBoolean()) contractors.add(Data.named(company));
            }
            return ok(wrap("companies", contractors));
        });

        on("GET", "/api/v1/rigs", (r, m) -> {
            me(r);
            double lat1 = number(r, "box[bottom_right_lat]"), lng1 = number(r, "box[bottom_right_lng]");
            double lat2 = number(r, "box[top_left_lat]"), lng2 = number(r, "box[top_left_lng]");
            JsonArray rigs = new JsonArray();
            for (JsonObject rig : data.rigs) {
                double lat = rig.get("latitude").getAsDouble(), lng = rig.get("longitude").getAsDouble();
                if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)
                        && lng >= Math.min(lng1, lng2) && lng <= Math.max(lng1, lng2)) {
                    rigs.add(data.rigJson(rig));
                }
            }
            return ok(wrap("rigs", rigs));
        });
        on("GET", "/api/v1/rigs/(\\d+)", (r, m) -> {
            me(r);
            return ok(wrap("rig", data.rigJson(data.find(data.rigs, m.group(1), "Rig"))));
        });
        on("GET", "/api/v1/find_rig", (r, m) -> {
            me(r);
            String number = Data.norm(r.param("rig_number")).replaceFirst("^#", "").trim();
            for (JsonObject rig : data.rigs) {
                if (String.valueOf(Data.num(rig, "company_id")).equals(Data.norm(r.param("contractor_id")))
                        && Data.norm(Data.str(rig, "rig_number")).equals(number)) {
                    return ok(wrap("rig", data.rigJson(rig)));
                }
            }
            throw new Fail(404, message("Rig not found"));
        });
        on("GET", "/api/v1/rig_statuses", (r, m) -> {
            me(r);
            return ok(wrap("rig_statuses", data.statuses.deepCopy()));
        });
        on("POST", "/api/v1/rigs/(\\d+)/follow", (r, m) -> toggleFollow(r, "rigs", data.find(data.rigs, m.group(1), "Rig")));
        on("POST", "/api/v1/wells/(\\d+)/follow", (r, m) -> toggleFollow(r, "wells", data.find(data.wells, m.group(1), "Well")));
        on("GET", "/api/v1/wells/(\\d+)", (r, m) -> {
            me(r);
            return ok(wrap("well", data.wellJson(data.find(data.wells, m.group(1), "Well"))));
        });
        on("POST", "/api/v1/wells/(\\d+)/driving_directions", (r, m) -> {
            JsonObject user = me(r);
            JsonObject well = data.find(data.wells, m.group(1), "Well");
            String text = Data.str(Data.obj(r.json(), "driving_directions"), "text").trim();
            if (text.length() < 10) throw new Fail(422, message("Driving directions are too short (minimum is 10 characters)"));
            if (well.has("driving_directions")) throw new Fail(422, message("This well already has driving directions"));
            JsonObject directions = new JsonObject();
            directions.addProperty("text", text);
            directions.addProperty("user_id", Data.num(user, "id"));
            directions.addProperty("created_at", Data.SECONDS.format(java.time.Instant.now()));
            well.add("driving_directions", directions);
            return created(wrap("driving_directions", directions));
        });
        on("POST", "/api/v1/incorrect_reports", (r, m) -> {
            JsonObject user = me(r);
            JsonObject report = Data.obj(r.json(), "incorrect_report");
            JsonObject rig = data.find(data.rigs, Data.str(report, "rig_id"), "Rig");
            String status = Data.str(report, "rig_status");
            if (!status.isEmpty() && !data.statusNames().contains(status.toUpperCase(Locale.US))) {
                throw new Fail(422, message("Unknown rig status: " + status));
            }
            JsonObject stored = report.deepCopy();
            stored.addProperty("user_id", Data.num(user, "id"));
            stored.addProperty("created_at", Data.MILLIS.format(java.time.Instant.now()));
            data.reports.add(stored);
            return created(message("Thanks! Your update for " + data.rigTitle(rig) + " has been sent for review."));
        });
        on("POST", "/api/v1/feedbacks", (r, m) -> {
            JsonObject user = me(r);
            String note = Data.str(Data.obj(r.json(), "feedback"), "feedback_note").trim();
            if (note.isEmpty()) throw new Fail(422, message("Feedback note can't be blank"));
            JsonObject stored = new JsonObject();
            stored.addProperty("user_id", Data.num(user, "id"));
            stored.addProperty("feedback_note", note);
            stored.addProperty("created_at", Data.MILLIS.format(java.time.Instant.now()));
            data.feedbacks.add(stored);
            return created(message("Thanks for your feedback, " + Data.str(user, "first_name") + "!"));
        });
        on("GET", "/api/v1/search", (r, m) -> {
            me(r);
            return ok(search(r));
        });
        on("GET", "/api/v1/geo/convert", (r, m) -> {
            me(r);
            boolean dls = r.param("display_dls") != null;
            String raw = dls ? r.param("display_dls") : r.param("display_nts");
            String address = dls ? Geo.dls(raw) : Geo.nts(raw);
            if (address == null) throw new Fail(422, message("Malformed " + (dls ? "DLS" : "NTS") + " address: " + raw));
            double[] centre = data.centreAt(address);
            if (centre == null) throw new Fail(404, message("Nothing found at " + address));
            JsonObject location = new JsonObject();
            location.addProperty("address", address);
            location.addProperty("center_latitude", centre[0]);
            location.addProperty("center_longitude", centre[1]);
            return ok(location);
        });

        on("GET", "/thumbs/rigs/(\\d+)\\.png", (r, m) ->
                png(Data.str(data.find(data.rigs, m.group(1), "Rig"), "status")));
        on("GET", "/thumbs/wells/(\\d+)\\.png", (r, m) ->
                png(Data.str(data.find(data.wells, m.group(1), "Well"), "simplified_substance")));
        on("GET", "/thumbs/activities/(\\d+)-(\\d+)\\.png", (r, m) -> {
            JsonArray activities = data.find(data.rigs, m.group(1), "Rig").getAsJsonArray("activities");
            int index = Integer.parseInt(m.group(2));
            if (index >= activities.size()) throw new Fail(404, message("Activity not found"));
            return png(Data.str(activities.get(index).getAsJsonObject(), "status"));
        });
        on("GET", "/pictures/users/(\\d+)", (r, m) -> {
            JsonObject user = data.find(data.users, m.group(1), "User");
            if (!user.has("picture")) throw new Fail(404, message("No picture"));
            byte[] uploaded = pictures.get(Data.num(user, "id"));
            return uploaded != null ? new Res(200, uploaded, Data.str(user, "picture")) : png("user");
        });
    }

    Res handle(Req r) {
        boolean pathKnown = false;
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(r.path);
            if (m.matches()) {
                if (route[0].equals(r.method)) return ((Handler) route[2]).run(r, m);
                pathKnown = true;
            }
        }
        throw new Fail(pathKnown ? 405 : 404, message("No route for " + r.method + " " + r.path));
    }

    private void on(String method, String regex, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(regex), handler});
    }

    /** The user the request's token names, from the query or the JSON body; 401 otherwise. */
    private JsonObject me(Req r) {
        String token = r.param("authentication_token");
        if (token == null && r.contentType.contains("json") && r.body.length > 0) token = Data.str(r.json(), "authentication_token");
        for (JsonObject user : data.users) {
            if (Data.str(user, "authentication_token").equals(token)) return user;
        }
        throw new Fail(401, message("You need to sign in or sign up before continuing."));
    }

    private Res createUser(JsonObject body, Req r) {
        Map<String, List<String>> errors = new LinkedHashMap<String, List<String>>();
        validateProfile(body, null, errors);
        if (!body.has("email")) error(errors, "email", "can't be blank");
        if (Data.str(body, "password").length() < 8) error(errors, "password", "is too short (minimum is 8 characters)");
        if (!body.has("agree_to_terms") || !body.get("agree_to_terms").getAsBoolean()) error(errors, "agree_to_terms", "must be accepted");
        if (!errors.isEmpty()) throw new Fail(422, wrap("errors", errorsJson(errors)));
        JsonObject user = new JsonObject();
        user.addProperty("id", data.nextId(data.users));
        user.addProperty("password", Data.str(body, "password"));
        user.addProperty("agree_to_terms", true);
        user.addProperty("confirmed", false);
        user.addProperty("should_receive_emails", true);
        user.addProperty("subscription_type", "basic");
        user.addProperty("location", "");
        user.addProperty("authentication_token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject following = new JsonObject();
        following.add("rigs", new JsonArray());
        following.add("wells", new JsonArray());
        user.add("following", following);
        applyProfile(body, user);
        data.users.add(user);
        return created(wrap("user", data.userJson(user, true, r.host)));
    }

    private Res updateUser(Req r, String id) {
        JsonObject user = me(r);
        if (!String.valueOf(Data.num(user, "id")).equals(id)) throw new Fail(403, message("You can only change your own account."));
        if (r.contentType.startsWith("multipart/")) {
            Multipart.Part picture = Multipart.parse(r.body, r.contentType).get("profile_picture");
            if (picture == null || picture.data.length == 0) {
                Map<String, List<String>> errors = new LinkedHashMap<String, List<String>>();
                error(errors, "profile_picture", "can't be blank");
                throw new Fail(422, wrap("errors", errorsJson(errors)));
            }
            pictures.put(Data.num(user, "id"), picture.data);
            user.addProperty("picture", picture.type != null ? picture.type : "application/octet-stream");
        } else {
            JsonObject body = Data.obj(r.json(), "user");
            Map<String, List<String>> errors = new LinkedHashMap<String, List<String>>();
            validateProfile(body, user, errors);
            if (!errors.isEmpty()) throw new Fail(422, wrap("errors", errorsJson(errors)));
            applyProfile(body, user);
        }
        return ok(wrap("user", data.userJson(user, true, r.host)));
    }

    private void validateProfile(JsonObject body, JsonObject self, Map<String, List<String>> errors) {
        if (body.has("email")) {
            String email = Data.str(body, "email").trim();
            JsonObject owner = data.userByEmail(email);
            if (email.isEmpty()) error(errors, "email", "can't be blank");
            else if (!EMAIL.matcher(email).matches()) error(errors, "email", "is invalid");
            else if (owner != null && owner != self) error(errors, "email", "has already been taken");
        }
        for (String name : new String[]{"first_name", "last_name"}) {
            if (body.has(name) && Data.str(body, name).trim().isEmpty()) error(errors, name, "can't be blank");
        }
        if (body.has("category") && !CATEGORIES.contains(Data.str(body, "category"))) error(errors, "category", "is not included in the list");
        if (body.has("company_id") && data.byId(data.companies, Data.str(body, "company_id")) == null) error(errors, "company", "does not exist");
        if (body.has("position_id") && data.byId(data.positions, Data.str(body, "position_id")) == null) error(errors, "position", "does not exist");
    }

    private static void applyProfile(JsonObject body, JsonObject user) {
        for (String key : new String[]{"email", "first_name", "last_name", "location", "category"}) {
            if (body.has(key)) user.addProperty(key, Data.str(body, key).trim());
        }
        for (String key : new String[]{"company_id", "position_id"}) {
            if (body.has(key)) user.addProperty(key, Integer.parseInt(Data.str(body, key)));
        }
    }

    private static void error(Map<String, List<String>> errors, String field, String text) {
        if (!errors.containsKey(field)) errors.put(field, new ArrayList<String>());
        errors.get(field).add(text);
    }

    private static JsonObject errorsJson(Map<String, List<String>> errors) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, List<String>> e : errors.entrySet()) {
            JsonArray texts = new JsonArray();
            String field = e.getKey().replace('_', ' ');
            for (String text : e.getValue()) texts.add(Character.toUpperCase(field.charAt(0)) + field.substring(1) + " " + text);
            json.add(e.getKey(), texts);
        }
        return json;
    }

    private static JsonArray suggest(List<JsonObject> records, String name) {
        String part = Data.norm(name);
        JsonArray found = new JsonArray();
        for (JsonObject record : records) {
            if (Data.norm(Data.str(record, "name")).contains(part)) found.add(Data.named(record));
        }
        return found;
    }

    /** Creates a company or position; a name already held gives the existing record. */
    private Res createNamed(List<JsonObject> records, String key, Req r) {
        String name = Data.str(Data.obj(r.json(), key), "name").trim();
        if (name.isEmpty()) throw new Fail(422, message("Name can't be blank"));
        for (JsonObject record : records) {
            if (Data.norm(Data.str(record, "name")).equals(Data.norm(name))) return ok(wrap(key, Data.named(record)));
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", data.nextId(records));
        record.addProperty("name", name);
        records.add(record);
        return created(wrap(key, Data.named(record)));
    }

    private Res toggleFollow(Req r, String kind, JsonObject entity) {
        JsonObject user = me(r);
        JsonObject following = Data.obj(user, "following");
        JsonArray ids = following.getAsJsonArray(kind);
        JsonElement id = entity.get("id");
        JsonObject answer = new JsonObject();
        if (ids.contains(id)) {
            ids.remove(id);
            answer.addProperty("follow_action", "Unfollowed Entity");
            answer.addProperty("success", true);
        } else if ("basic".equalsIgnoreCase(Data.str(user, "subscription_type"))
                && following.getAsJsonArray("rigs").size() + following.getAsJsonArray("wells").size() >= FOLLOW_LIMIT) {
            answer.addProperty("follow_action", "Follow Limit Reached");
            answer.addProperty("success", false);
        } else {
            ids.add(id);
            answer.addProperty("follow_action", "Followed Entity");
            answer.addProperty("success", true);
        }
        return ok(answer);
    }

    private JsonObject search(Req r) {
        String query = r.param("q") != null ? r.param("q") : "";
        String type = r.param("type") != null ? r.param("type") : "rigs,wells";
        String summary = r.param("summary") != null ? r.param("summary") : type;
        int page = Math.max(1, r.param("page") != null ? (int) number(r, "page") : 1);
        List<String> types = Arrays.asList(type.toLowerCase(Locale.US).split(","));
        List<JsonObject> rigMatches = new ArrayList<JsonObject>(), wellMatches = new ArrayList<JsonObject>();
        for (JsonObject rig : data.rigs) if (Data.matches(data.rigText(rig), query)) rigMatches.add(data.rigMatch(rig));
        for (JsonObject well : data.wells) if (Data.matches(data.wellText(well), query)) wellMatches.add(data.wellMatch(well));
        List<JsonObject> all = new ArrayList<JsonObject>();
        if (types.contains("rigs")) all.addAll(rigMatches);
        if (types.contains("wells")) all.addAll(wellMatches);

        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) results.add(all.get(i));
        JsonObject hits = new JsonObject();
        for (String kind : summary.toLowerCase(Locale.US).split(",")) {
            List<JsonObject> matches = kind.equals("rigs") ? rigMatches : kind.equals("wells") ? wellMatches : null;
            if (matches != null) hits.add(kind, wrap("hits", new JsonPrimitive(matches.size())));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("query", query);
        if (page * PAGE_SIZE < all.size()) {
            meta.addProperty("next_href", "api/v1/search?q=" + encode(query) + "&type=" + encode(type)
                    + "&summary=" + encode(summary) + "&page=" + (page + 1));
        }
        meta.add("summary", hits);
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.add("meta", meta);
        return answer;
    }

    private static Res png(String key) {
        return new Res(200, Images.png(key), "image/png");
    }

    private static double number(Req r, String name) {
        try {
            return Double.parseDouble(r.param(name));
        } catch (RuntimeException e) {
            throw new Fail(422, message("Missing or malformed parameter " + name));
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject message(String text) {
        return wrap("message", new JsonPrimitive(text));
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject json = new JsonObject();
        json.add(key, value);
        return json;
    }

    private static Res ok(JsonObject body) {
        return Res.json(200, body);
    }

    private static Res created(JsonObject body) {
        return Res.json(201, body);
    }
}
