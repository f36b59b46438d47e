// Stand-in for the app's back end (jobs, companies, filter lists, driver profiles, applications,
// multi-carrier applications and the news articles), which is not in the tree and can't be had.
// It serves HTTPS on localhost:8843 (and the images also over HTTP on 8880), holds its jobs,
// companies, places and articles in stubs/server/data.json, keeps profiles and applications in
// memory, and computes every answer from the request. The tests and the start command start it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    public static final int PORT = 8843;
    public static final int IMAGE_PORT = 8880;
    public static final String BASE = "https://localhost:" + PORT;
    static final String AUTHORIZATION = "Bearer tdj-stand-in";
    private static final double DEFAULT_RADIUS = 100;

    private static StandInServer running;

    private final JSONObject data;
    private final byte[] placeholder;
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final List<JSONObject> applications = new ArrayList<>();
    private final List<JSONObject> multiCarrierApplications = new ArrayList<>();
    private final List<String> requestLog = new ArrayList<>();
    private int nextUserId = 1000;
    private HttpsServer https;
    private HttpServer images;

    /**
     * Starts the server once per JVM; later calls return the running one, listening again if it
     * was stopped. Profiles and applications outlive a stop.
     */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            running = new StandInServer(new File(System.getProperty("standin.data", "stubs/server/data.json")));
        }
        if (running.https == null) running.listen();
        return running;
    }

    /**
     * Stops answering, as a back end that is down.
     */
    public synchronized void stop() {
        https.stop(0);
        images.stop(0);
        https = null;
    }

    private void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/certs/server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        try {
            https = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            images = HttpServer.create(new InetSocketAddress("localhost", IMAGE_PORT), 0);
            images.createContext("/img/", this::handle);
            images.start();
        } catch (BindException e) {
            System.out.println("stand-in server: port " + PORT + " is taken; using the server already there");
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on " + BASE);
    }

    StandInServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        placeholder = Files.readAllBytes(new File(dataFile.getParentFile(), "placeholder.png").toPath());
    }

    public synchronized List<JSONObject> getApplications() {
        return new ArrayList<>(applications);
    }

    public synchronized List<JSONObject> getMultiCarrierApplications() {
        return new ArrayList<>(multiCarrierApplications);
    }

    /**
     * Every request received, as "METHOD /path?query", oldest first.
     */
    public synchronized List<String> getRequestLog() {
        return new ArrayList<>(requestLog);
    }

    public synchronized JSONObject getUser(int id) {
        return users.get(id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.split("/");
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            synchronized (this) {
                requestLog.add(method + " " + exchange.getRequestURI());
            }
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", placeholder);
            } else if (path.startsWith("/api/") && !path.equals("/api/multi-carrier") && !path.equals("/api/applications")
                    && !AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                sendError(exchange, 401, "unauthorized");
            } else if (path.equals("/api/jobs")) {
                sendJson(exchange, 200, jobsPage(query));
            } else if (path.matches("/api/jobs/\\d+/apply") && method.equals("POST")) {
                apply(exchange, Integer.parseInt(parts[3]), parse(body(exchange)));
            } else if (path.matches("/api/companies/\\d+")) {
                JSONObject company = company(Integer.parseInt(parts[3]));
                if (company == null) sendError(exchange, 404, "no such company");
                else sendJson(exchange, 200, company);
            } else if (path.equals("/api/filters/companies") || path.equals("/api/filters/locations")) {
                sendJson(exchange, 200, filterList(path.endsWith("companies"), query));
            } else if (path.equals("/api/users") && method.equals("POST")) {
                createUser(exchange, new JSONObject(body(exchange)));
            } else if (path.matches("/api/users/\\d+") && method.equals("POST")) {
                updateUser(exchange, Integer.parseInt(parts[3]), new JSONObject(body(exchange)));
            } else if (path.equals("/api/applications")) {
                sendJson(exchange, 200, new JSONArray(getApplications()));
            } else if (path.equals("/api/multi-carrier") && method.equals("POST")) {
                JSONObject application = new JSONObject(parse(body(exchange)));
                synchronized (this) {
                    multiCarrierApplications.add(application.put("received_at", now()));
                }
                sendJson(exchange, 200, new JSONObject().put("status", "received"));
            } else if (path.equals("/wp-json/wp/v2/posts")) {
                sendJson(exchange, 200, articles(query));
            } else if (path.matches("/wp-json/wp/v2/posts/\\d+")) {
                // A single post comes back here as a one-element array, and a missing one as an
                // empty array with status 404. The WordPress REST API instead answers a single
                // post with one object and a missing one with an error object.
                JSONObject article = find("articles", Integer.parseInt(parts[5]));
                if (article == null) sendJson(exchange, 404, new JSONArray());
                else sendJson(exchange, 200, new JSONArray().put(article(article)));
            } else if (path.matches("/wp-json/wp/v2/media/\\d+")) {
                media(exchange, Integer.parseInt(parts[5]));
            } else if (path.startsWith("/legal/")) {
                sendPage(exchange, 200, parts[2].replace('-', ' '), "The terms that apply to using this app.");
            } else if (path.matches("/jobs/\\d+(/view)?")) {
                JSONObject job = find("jobs", Integer.parseInt(parts[2]));
                if (job == null) sendPage(exchange, 404, "Not found", "");
                else sendPage(exchange, 200, job.getString("headline"), job.getString("description"));
            } else {
                sendError(exchange, 404, "not found");
            }
        } catch (JSONException | RuntimeException e) {
            sendError(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    // Jobs ////////////////////////////////////////////////////////////////////////////////////

    /**
     * One page of the jobs that match, with an absolute next_page_url that carries the request's
     * own query, or null on the last page.
     */
    private JSONObject jobsPage(Map<String, String> query) throws JSONException {
        List<JSONObject> jobs = matchingJobs(query, true);
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JSONArray pageOfJobs = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(jobs.size(), page * limit); i++) {
            pageOfJobs.put(job(jobs.get(i)));
        }
        Object next = JSONObject.NULL;
        if (page * limit < jobs.size()) {
            Map<String, String> nextQuery = new LinkedHashMap<>(query);
            nextQuery.put("page", String.valueOf(page + 1));
            next = BASE + "/api/jobs?" + encode(nextQuery);
        }
        return new JSONObject().put("next_page_url", next).put("data", pageOfJobs);
    }

    /**
     * Jobs near the location (a zip or "City, ST") within radius miles, matching every
     * comma-separated term of key_words, of company_id when asked; pre_qualified ones only for a
     * user this server holds. Newest first. A term that is a driver or haul type label (as the
     * filter appends them) matches the job's labels; any other term its text.
     */
    synchronized List<JSONObject> matchingJobs(Map<String, String> query, boolean byCompany) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        if ("true".equals(query.get("pre_qualified")) && !users.containsKey(parseInt(query.get("user_id")))) return result;
        String location = query.getOrDefault("location", "").trim();
        JSONObject center = location.isEmpty() ? null : place(location);
        if (!location.isEmpty() && center == null) return result;
        double radius = query.containsKey("radius") ? Double.parseDouble(query.get("radius")) : DEFAULT_RADIUS;
        String[] terms = query.getOrDefault("key_words", "").toLowerCase(Locale.US).split(",");
        JSONArray jobs = data.getJSONArray("jobs");
        Set<String> allLabels = new HashSet<>();
        for (int i = 0; i < jobs.length(); i++) allLabels.addAll(labels(jobs.getJSONObject(i)));
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = jobs.getJSONObject(i);
            if (byCompany && query.containsKey("company_id") && job.getInt("company_id") != parseInt(query.get("company_id"))) continue;
            if (center != null && miles(center, place(job.getString("zip"))) > radius) continue;
            if (!matches(job, terms, allLabels)) continue;
            result.add(job);
        }
        result.sort((a, b) -> a.optInt("days_ago") - b.optInt("days_ago"));
        return result;
    }

    private boolean matches(JSONObject job, String[] terms, Set<String> allLabels) throws JSONException {
        String text = (job.getString("headline") + " " + job.getString("description") + " "
                + company(job.getInt("company_id")).getString("name")).toLowerCase(Locale.US);
        Set<String> labels = labels(job);
        for (String term : terms) {
            term = term.trim();
            if (allLabels.contains(term) ? !labels.contains(term) : !text.contains(term)) return false;
        }
        return true;
    }

    private static Set<String> labels(JSONObject job) throws JSONException {
        Set<String> labels = new HashSet<>();
        for (String list : new String[]{"driver_types", "haul_types"}) {
            JSONArray values = job.getJSONArray(list);
            for (int i = 0; i < values.length(); i++) labels.add(values.getString(i).toLowerCase(Locale.US));
        }
        return labels;
    }

    /**
     * A job as the app's jobs request parses it.
     */
    private JSONObject job(JSONObject job) throws JSONException {
        int id = job.getInt("id");
        JSONObject place = place(job.getString("zip"));
        JSONObject company = company(job.getInt("company_id"));
        return new JSONObject()
                .put("id", String.valueOf(id))
                .put("headline", job.getString("headline"))
                .put("description", job.getString("description"))
                .put("description_summary", job.getString("description_summary"))
                .put("date_post", day(job.getInt("days_ago")))
                .put("campaign", new JSONObject().put("call_number", job.getString("call_number")))
                .put("phone", job.opt("phone"))
                .put("company_id", job.getInt("company_id"))
                .put("company_name", company.getString("name"))
                .put("zip", place.getString("zip"))
                .put("city", place.getString("city"))
                .put("state", place.getString("state"))
                .put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lon", place.getDouble("lon")))
                .put("area", place.getString("city") + ", " + place.getString("state"))
                .put("api_links", new JSONObject().put("show", BASE + "/api/jobs/" + id).put("apply", BASE + "/api/jobs/" + id + "/apply"))
                .put("full_url", "/jobs/" + id)
                .put("web_view", job.getBoolean("web_view") ? "/jobs/" + id + "/view" : JSONObject.NULL);
    }

    private JSONObject company(int id) throws JSONException {
        JSONObject company = find("companies", id);
        return company == null ? null : new JSONObject(company.toString());
    }

    /**
     * The companies or the locations of the jobs that match the request, each once.
     */
    private JSONArray filterList(boolean companies, Map<String, String> query) throws JSONException {
        Map<String, JSONObject> entries = new LinkedHashMap<>();
        for (JSONObject job : matchingJobs(query, false)) {
            if (companies) {
                JSONObject company = company(job.getInt("company_id"));
                entries.put(company.getString("slug"), new JSONObject().put("company_id", company.getInt("id"))
                        .put("company_name", company.getString("name")).put("company_slug", company.getString("slug")));
            } else {
                JSONObject place = place(job.getString("zip"));
                entries.put(place.getString("zip"), new JSONObject().put("city", place.getString("city")).put("state", place.getString("state")));
            }
        }
        return new JSONArray(entries.values());
    }

    private synchronized void apply(HttpExchange exchange, int jobId, Map<String, String> form) throws IOException, JSONException {
        if (find("jobs", jobId) == null) {
            sendError(exchange, 404, "no such job");
            return;
        }
        JSONObject application = new JSONObject(form).put("job_id", jobId).put("applied_at", now());
        applications.add(application);
        sendJson(exchange, 200, new JSONObject().put("status", "received").put("job_id", jobId));
    }

    // Profiles ////////////////////////////////////////////////////////////////////////////////

    private synchronized void createUser(HttpExchange exchange, JSONObject profile) throws IOException, JSONException {
        if (profile.optString("first_name").isEmpty() || profile.optString("last_name").isEmpty() || profile.optString("email").isEmpty()) {
            sendError(exchange, 422, "first_name, last_name and email are required");
            return;
        }
        int id = nextUserId++;
        profile.put("id", id).put("client_id", "tdj-" + id).put("site_id", 1).put("created_at", now()).put("updated_at", now())
                .put("api_links", new JSONObject().put("update", BASE + "/api/users/" + id));
        users.put(id, profile);
        sendJson(exchange, 200, profile);
    }

    private synchronized void updateUser(HttpExchange exchange, int id, JSONObject changes) throws IOException, JSONException {
        JSONObject profile = users.get(id);
        if (profile == null) {
            sendError(exchange, 404, "no such user");
            return;
        }
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("id") && !key.equals("client_id") && !key.equals("created_at") && !key.equals("api_links")) {
                profile.put(key, changes.get(key));
            }
        }
        profile.put("updated_at", now());
        sendJson(exchange, 200, profile);
    }

    // Articles ////////////////////////////////////////////////////////////////////////////////

    private JSONArray articles(Map<String, String> query) throws JSONException {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
        List<JSONObject> found = new ArrayList<>();
        JSONArray articles = data.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            if (!query.containsKey("topic") || query.get("topic").equals(String.valueOf(article.getInt("topic")))) found.add(article);
        }
        found.sort((a, b) -> a.optInt("hours_ago") - b.optInt("hours_ago"));
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            result.put(article(found.get(i)));
        }
        return result;
    }

    private JSONObject article(JSONObject article) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date modified = new Date(System.currentTimeMillis() - article.getInt("hours_ago") * 3600000L - 60000L);
        // Title and content are plain strings here, unlike the WordPress REST API, where each is
        // an object that holds its text under "rendered".
        return new JSONObject()
                .put("id", article.getInt("id"))
                .put("modified", format.format(modified))
                .put("title", article.getString("title"))
                .put("content", article.getString("content"))
                .put("thumbnail", article.getBoolean("thumbnail") ? BASE + "/img/article-" + article.getInt("id") + ".png" : JSONObject.NULL);
    }

    private void media(HttpExchange exchange, int mediaId) throws IOException, JSONException {
        JSONArray articles = data.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            if (articles.getJSONObject(i).getInt("media") == mediaId) {
                JSONObject sizes = new JSONObject();
                for (String size : new String[]{"thumbnail", "medium", "large", "full"}) {
                    sizes.put(size, new JSONObject().put("source_url", BASE + "/img/media-" + mediaId + "-" + size + ".png"));
                }
                sendJson(exchange, 200, new JSONObject().put("id", mediaId).put("media_details", new JSONObject().put("sizes", sizes)));
                return;
            }
        }
        sendError(exchange, 404, "no such media");
    }

    // Data and helpers ////////////////////////////////////////////////////////////////////////

    private JSONObject find(String list, int id) throws JSONException {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) return items.getJSONObject(i);
        }
        return null;
    }

    /**
     * The place of a zip code or of "City, ST"; null when this server does not know it.
     */
    private JSONObject place(String location) throws JSONException {
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (location.equals(place.getString("zip"))
                    || location.equalsIgnoreCase(place.getString("city") + ", " + place.getString("state"))) return place;
        }
        return null;
    }

    private static double miles(JSONObject a, JSONObject b) throws JSONException {
        double lat1 = Math.toRadians(a.getDouble("lat")), lat2 = Math.toRadians(b.getDouble("lat"));
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getDouble("lon") - a.getDouble("lon"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String day(int daysAgo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) continue;
            try {
                values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return values;
    }

    private static String encode(Map<String, String> values) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (result.length() > 0) result.append('&');
            try {
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return result.toString();
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try (InputStream in = exchange.getRequestBody()) {
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, "application/json", ("{\"error\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void sendPage(HttpExchange exchange, int status, String title, String html) throws IOException {
        String page = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + html + "</body></html>";
        send(exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
