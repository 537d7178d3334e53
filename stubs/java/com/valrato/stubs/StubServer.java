/*
 * A small working replacement for the app's web server, which cannot be had (see the README).
 * It loads its data from a JSON file (stubs/data.json), keeps every change in memory, answers the API
 * as the query classes in com.valrato.query use it, and serves the placeholder pictures in
 * stubs/pictures/ (picture URLs are made absolute from the request's Host header).
 * Paths match case-insensitively; parameters come from the query string and from url-encoded form
 * fields alike. Every app path needs a non-empty device_token (else HTTP 400); user_token names the
 * user, and where a user is needed a missing or unknown one gives HTTP 401. A missing object by id
 * gives HTTP 404. Error bodies are {"success":false,"error":code,"message":text}.
 * Lists take offset/limit and answer "count" (the total). lat/long give "dist" in metres.
 * Hours are "HH:mm-HH:mm" per weekday ("0" = closed; working_time_day_<d> is an optional first slot,
 * JSON null when the bar has none); work_now is 0 closed today, 1 opens later today, 2 open now.
 *
 * Endpoints (params; answer keys):
 *   clients/SetGuideAsViewed       (device_token; success)
 *   cities2/CountryList            (; countryArray[id,name,flag])
 *   cities2/CityList               (; cityArray[id,country,title,map_lat,map_lng])
 *   bars2/getTypesByCity           (cityId; types[id,name]) the types of the city's bars
 *   barBundles                     (user_token, city_id; all_bars_count/_picture, events_count/_picture,
 *                                  deals_count/_picture, bundles[id,title,picture,count])
 *   bars3/list                     (user_token, cities_id, sort 1 nearest (by name without lat/long) | 3 most
 *                                  followed, offset, limit, name (part of the name), types_id (CSV, any of them;
 *                                  empty = all), lat, long; count, bars[Bar4List: id,title,city_name,dist,picture,
 *                                  latitude,longitude,work_now,followCount])
 *   barBundles/<id>                (user_token, sort_type, offset, limit, name, types_id, user_lat, user_long; as bars3/list)
 *   bars3/<id>                     GET, the bar screen (user_token, lat, long; Bar: id,name,info,text_lang,address,phone,
 *                                  lat,long,dist,pictures[],types[id,name],working_day,working_time{working_time_<d>,
 *                                  working_time_day_<d>},work_now,state_fav,followCount,reviews_count,city,cocktail_id,
 *                                  cocktail_name,cocktail_description,shareUrl,events[Event4List],deals[Deal4List]);
 *                                  records the bar as seen lately by the user (or device)
 *   bars2/wrongInfo                POST (user_token, bar_id, type 1..5, text; success | success false + error 400/404)
 *   bars2/GetTranslate             (id, lang; translated_text) the bar's info in that language (the original without one)
 *   userBarFavorites, userBarFavorites/rem   POST, login (bar_id; success, followCount)
 *   userBarFavorites/sync          POST, login (; success, bars[id,title,picture,latitude,longitude,common_info,city,
 *                                  address,phone,work_hours{working_time_day_<d> the hours, working_time_<d> the optional
 *                                  first slot: the other way round from bars3/<id>, as GetFavoriteBarsQuery and DataBase
 *                                  keep them for BarActivity's offline form}])
 *   barPromoteActivities/events    (user_token, city_id, offset, limit; count, events[Event4List]) a city's events to come
 *   barPromoteActivities/deals     (user_token, city_id, offset, limit; count, deals[Deal4List]) its deals
 *   BarPromoteActivities/eventsList  (user_token, city_id (0 = all), offset, limit, lat, long; count, events[Event4List
 *                                  with dist]) events and deals to come, by date, then nearest first
 *   barPromoteActivities/<id>      GET (user_token; Event: id,activity_type,title,date_from,date_to,time_from,time_to,
 *                                  category,picture_type,picture_url,short_description,description,prise,bar_id,
 *                                  bar_name,bar_address,bar_like_status,map_lat,map_long,bar_picture,city,city_name,
 *                                  share_url,share_picture,text_lang,will_go_status,will_go_count,will_go_users[Visitor],
 *                                  new_promote_activity); marks it opened (and the user's will-go status 1, viewed)
 *   barPromoteActivities/iWillGo   login (activity_id, status 2 will go | 1 not; success, will_go_count)
 *   barPromoteActivities/translate (activity_id, lang; result{title,short_description,description})
 *   barPromoteActivities/wrongInfo POST (user_token, activity_id, type 1..10, text; success | success false + error)
 *   barPromoteActivities/willGoUsers  (activity_id; count, visitors[Visitor: id,username,userPicture])
 *   users/profile                  (user_id; id,username,userPicture) a user's public profile
 *   barCommentAndPhoto/list        (bar_id, offset, limit; count, comments[Comment: id,text,photo,rate,user_id,user,
 *                                  userAvatar,timeInMinutes,text_lang,comment_source,foursquare_id,translate_id]) newest first
 *   barCommentAndPhoto/create      POST (bar_id, bar_rate 0|1 like|2 dislike, user_id + user_token (login) or user_name,
 *                                  text, photo (a path on the device: shown as a placeholder picture), share_fb, share_tw;
 *                                  success, comments_count, pictureUrl, shareUrl, text_lang | success false + error)
 *   barCommentAndPhoto/translate   (comment_id, lang; text)
 *   barCommentAndPhoto/translate_foursquare  (comment_id = Comment.translate_id, bar_id, lang; text)
 *   users/login                    POST (email, password; success, user_token, user_id, username, userPicture, email |
 *                                  success false + error 801 unknown user, 802 wrong password, 811 social-network user)
 *   users/register                 POST (email, username, password (none with network), network + token (a social
 *                                  network's, see Social); as users/login | error 812 e-mail or account taken, 400, 401)
 *   users/social                   POST (network facebook|twitter|google, token (the network's); as users/login |
 *                                  error 801 no user has that account yet (register it), 401 token refused)
 *   users/recovery                 POST (email; success | error 801 unknown user, 811 social-network user); mails a link
 *                                  <host>/password/reset?hash=..&userHash=.. to the stand-in outbox (valid one day)
 *   users/setnewpassword           POST (hash, userHash, password; success | error 801 unknown user, 813 obsolete link)
 *   MyPlaces                       (user_token, offset, limit; count, new_events_count, new_deals_count, bars[MyBar: id,
 *                                  title,picture,city,have_events,have_deals,new_events_count,new_deals_count]) the bars
 *                                  the user follows (none for a device)
 *   MyPlaces/events, MyPlaces/deals  (user_token, offset, limit; count, new_events_count, new_deals_count,
 *                                  events|deals[Event4List]) those of the followed bars (none for a device)
 *   MyPlaces/recent                (user_token, offset, limit; count, new_events_count, new_deals_count, bars[Bar4List])
 *                                  the bars the user (or device) opened lately, latest first
 *   BarPromoteActivities/createEvent POST (user_token, bar_id, title, description, date_from dd.MM.yyyy, date_to,
 *                                  time_from HH:mm, time_to, image_picture (a path on the device); error false, id |
 *                                  error true, message) a new event of the bar
 *   BarPromoteActivities/barsList  (user_token, city_id (-1 = all), lat, long, offset, limit, name; count,
 *                                  bars[Bar4CreatePromote: id,name,address,lat,long]) nearest first (by name without lat/long)
 *   bars2/recommend                POST (user_token, title, address, city, country, info; success | error 400) a bar to add
 *   cocktails/GetBundles           (user_token; all_cocktails_count, all_cocktails_picture, bundles[id,title,picture,count])
 *   cocktails/listV2               (user_token, offset, limit, name, proof, glass (CSVs: one of them), tastes, styles,
 *                                  ingr (CSVs, matched by filterType 1 all of them | 2 exactly one | 3 at least one),
 *                                  sort 1 A-Z | 2 most liked; count, cocktails[id,name,picture,glass,proof])
 *   cocktails/GetBundleCocktail    (bundle_id and the same; the bundle's cocktails)
 *   cocktails/<id>                 (user_token; id,name,glass{id,name},proof,method,method_description,styles[id,name],
 *                                  tastes[id,name],ingredients[name,aditional_text,v1,v2,type,goal_type,goal_id],like,
 *                                  likes_count,pictures{childrens[picture,goal_type,goal_id]},blocks[Block],shareUrl,text_lang)
 *   cocktails/GetCoctailsVariables (showAll=true for all; else only what some cocktail has; alcoIngr, nonAlco, glases,
 *                                  styles, tastes: [id,name])
 *   cocktails/recommend            POST (user_token, title, description, tastes, styles, glass, proof, picture (encoded
 *                                  image); success | error 400)
 *   cocktails/GetTranslate         (id, lang; translations[Block]) the cocktail's blocks in that language
 *   likes/add                      login (type 2 drink | 3 cocktail | 4 review | 5 brand, id; success, like, likes_count)
 *   drinks/<id>                    (; id,name,picture,text_lang,history,how_do,with_what_drink,facts[id,text])
 *   drinks/GetTranslate            (id, lang, factsids (CSV; empty = all); translations{history,how_do,with_what_drink,
 *                                  iFactsWithId[id,text]})
 *   brands/<id>                    (; id,name,picture,text)
 *   reviews/<id>                   (; id,title,picture,blocks[Block]) a review article of the cocktails section
 * Block: type (1-4 headings/quote, 5 bulleted, 6 numbered, 7 facts, 8 gallery, 9 text), text, picture, goal_type (1 bar,
 * 2 drink, 3 cocktail, 4 review, 5 brand, 7 video), goal_id (a String), childrens[Block] (keys left out when empty).
 * new_promote_activity, new_events_count, new_deals_count: the unopened events/deals to come of the user's favourite bars.
 * Event4List/Deal4List: id,activity_type,tittle,date_from,date_to,time_from,time_to,category,picture_url,is_new (not yet
 * opened by this user or device),bar_name,city_name,city_id.
 * The social networks' and mail stand-ins are in Social.java, under social/.
 */
package com.valrato.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {
	static final String[] DAYS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	interface Route {
		JSONObject answer(Req r) throws Exception;
	}

	/** A refused request: its HTTP status and JSON body. */
	static class Fail extends RuntimeException {
		final int status;
		final JSONObject body;

		Fail(int status, int code, String message) {
			super(message);
			this.status = status;
			body = error(code, message);
		}
	}

	/** One request: the id at the end of its path, its parameters and its host. */
	static class Req {
		String host;
		int id;
		final Map<String, String> p = new HashMap<>();

		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v.trim();
		}

		int num(String key, int fallback) {
			try {
				return Integer.parseInt(get(key));
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		double dbl(String key) {
			try {
				return Double.parseDouble(get(key));
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}

		Set<Integer> ids(String key) {
			Set<Integer> ids = new HashSet<>();
			for (String s : get(key).split(","))
				if (s.trim().matches("-?\\d+"))
					ids.add(Integer.parseInt(s.trim()));
			return ids;
		}

		String url(String path) {
			return path == null || path.isEmpty() || path.contains("://") ? (path == null ? "" : path) : "http://" + host + "/" + path;
		}
	}

	final JSONObject data;
	final File pictures;
	final long started = System.currentTimeMillis();
	final Social social;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, JSONObject> devices = new HashMap<>();
	private HttpServer http;

	public StubServer(String dataJsonPath) {
		try {
			File file = new File(dataJsonPath).getAbsoluteFile();
			data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			pictures = new File(file.getParentFile(), "pictures");
		} catch (IOException | JSONException e) {
			throw new IllegalArgumentException("Cannot load " + dataJsonPath, e);
		}
		startRoutes();
		barRoutes();
		promoteRoutes();
		commentRoutes();
		userRoutes();
		myPlacesRoutes();
		cocktailRoutes();
		social = new Social(this);
	}

	/** Starts serving on the port (0 = a free one) of this machine's loopback address; returns the port. */
	public int start(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	public static void main(String[] args) {
		StubServer server = new StubServer(args.length > 0 ? args[0] : "stubs/data.json");
		int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Replacement server on http://localhost:" + port + "/");
	}

	void on(String path, Route route) {
		routes.put(path.toLowerCase(Locale.ROOT), route);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		if (path.startsWith("pictures/")) {
			File f = new File(pictures, path.substring(9));
			boolean found = path.substring(9).matches("[\\w.-]+") && f.isFile();
			send(ex, found ? 200 : 404, "image/png", found ? Files.readAllBytes(f.toPath()) : new byte[0]);
			return;
		}
		JSONObject answer;
		int status = 200;
		try {
			Req r = new Req();
			r.host = ex.getRequestHeaders().getFirst("Host") != null ? ex.getRequestHeaders().getFirst("Host") : "localhost:" + ex.getLocalAddress().getPort();
			form(ex.getRequestURI().getRawQuery(), r.p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (type == null || type.contains("urlencoded") || type.startsWith("text/plain"))
				form(body, r.p);
			answer = route(path, r);
		} catch (Fail f) {
			status = f.status;
			answer = f.body;
		} catch (Exception e) {
			status = 500;
			answer = error(500, String.valueOf(e));
		}
		send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void form(String s, Map<String, String> p) {
		if (s != null)
			for (String pair : s.split("&"))
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	JSONObject route(String path, Req r) throws Exception {
		String key = path.toLowerCase(Locale.ROOT);
		Route route = routes.get(key);
		int slash = key.lastIndexOf('/');
		if (route == null && slash > 0 && key.substring(slash + 1).matches("\\d+")) {
			r.id = Integer.parseInt(key.substring(slash + 1));
			route = routes.get(key.substring(0, slash) + "/#");
		}
		if (route == null)
			throw new Fail(404, 404, "Unknown path " + path);
		if (!key.startsWith("social/") && r.get("device_token").isEmpty())
			throw new Fail(400, 400, "device_token is required");
		return route.answer(r);
	}

	// ---- data helpers ----

	static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2)
				o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static JSONObject error(int code, String message) {
		return obj("success", false, "error", code, "message", message);
	}

	static JSONObject ok(Object... keysAndValues) {
		return put(obj(keysAndValues), "success", true);
	}

	static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	List<JSONObject> all(String table) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray a = data.optJSONArray(table);
		for (int i = 0; a != null && i < a.length(); i++)
			list.add(a.optJSONObject(i));
		return list;
	}

	JSONObject find(String table, int id) {
		for (JSONObject o : all(table))
			if (o.optInt("id") == id)
				return o;
		return null;
	}

	JSONObject need(String table, int id) {
		JSONObject o = find(table, id);
		if (o == null)
			throw new Fail(404, 404, "Not found: " + table + " " + id);
		return o;
	}

	JSONObject add(String table, JSONObject o) {
		int id = 0;
		for (JSONObject x : all(table))
			id = Math.max(id, x.optInt("id"));
		if (!data.has(table))
			put(data, table, new JSONArray());
		data.optJSONArray(table).put(put(o, "id", id + 1));
		return o;
	}

	/** Puts the id first in the list under the key (a set, latest first). */
	static void remember(JSONObject who, String key, int id) {
		JSONArray a = new JSONArray().put(id);
		for (int x : ints(who.optJSONArray(key)))
			if (x != id)
				a.put(x);
		put(who, key, a);
	}

	/** The text under the key in that language: from "translations" (a text, or an object of texts), else the original. */
	static String translation(JSONObject o, String key, String lang) {
		JSONObject t = o.optJSONObject("translations");
		Object v = t == null || lang.equalsIgnoreCase(o.optString("lang")) ? null : t.opt(lang);
		if (v instanceof JSONObject)
			v = ((JSONObject) v).opt(key);
		return v == null ? o.optString(key) : v.toString();
	}

	static List<Integer> ints(JSONArray a) {
		List<Integer> list = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			list.add(a.optInt(i));
		return list;
	}

	static JSONObject idName(JSONObject o) {
		return obj("id", o.optInt("id"), "name", o.optString("name"));
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	JSONObject page(Req r, String key, List<JSONObject> list) {
		int offset = Math.max(0, r.num("offset", 0)), limit = Math.max(0, r.num("limit", list.size()));
		JSONArray items = new JSONArray();
		for (int i = offset; i < list.size() && i - offset < limit; i++)
			items.put(list.get(i));
		return obj("count", list.size(), key, items);
	}

	/** The user that user_token names, or null (none given, or unknown). */
	JSONObject user(Req r) {
		String token = r.get("user_token");
		for (JSONObject u : all("users"))
			if (!token.isEmpty() && token.equals(u.optString("token")))
				return u;
		return null;
	}

	JSONObject needUser(Req r) {
		JSONObject u = user(r);
		if (u == null)
			throw new Fail(401, 401, "Login required: user_token is missing or unknown");
		return u;
	}

	/** Who asks: the user, else the device, kept in memory by its device_token. */
	JSONObject viewer(Req r) {
		JSONObject u = user(r);
		return u != null ? u : devices.computeIfAbsent(r.get("device_token"), t -> obj("seen_promotes", new JSONArray(), "recent_bars", new JSONArray()));
	}

	// ---- bars ----

	String cityName(int id) {
		JSONObject c = find("cities", id);
		return c == null ? "" : c.optString("title");
	}

	List<JSONObject> barsOf(int city) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject b : all("bars"))
			if (city <= 0 || b.optInt("city") == city)
				list.add(b);
		return list;
	}

	int followers(JSONObject bar) {
		int n = 0;
		for (JSONObject u : all("users"))
			if (ints(u.optJSONArray("favorites")).contains(bar.optInt("id")))
				n++;
		return n;
	}

	JSONObject barItem(Req r, JSONObject b, double lat, double lng) {
		JSONObject o = obj("id", b.optInt("id"), "title", b.optString("name"), "city_name", cityName(b.optInt("city")),
				"picture", r.url(b.optJSONArray("pictures").optString(0)), "latitude", b.optDouble("lat"), "longitude", b.optDouble("long"),
				"work_now", workNow(b), "followCount", followers(b));
		if (!Double.isNaN(lat + lng))
			put(o, "dist", Math.round(distance(lat, lng, b.optDouble("lat"), b.optDouble("long"))));
		return o;
	}

	JSONObject barList(Req r, List<JSONObject> bars, boolean popular, double lat, double lng) {
		String name = r.get("name").toLowerCase(Locale.ROOT);
		Set<Integer> types = r.ids("types_id");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject b : bars)
			if (b.optString("name").toLowerCase(Locale.ROOT).contains(name) && (types.isEmpty() || !Collections.disjoint(types, ints(b.optJSONArray("types")))))
				found.add(barItem(r, b, lat, lng));
		Comparator<JSONObject> byName = Comparator.comparing(o -> o.optString("title").toLowerCase(Locale.ROOT));
		if (popular)
			found.sort(Comparator.comparingInt((JSONObject o) -> -o.optInt("followCount")).thenComparing(byName));
		else
			found.sort(Double.isNaN(lat + lng) ? byName : Comparator.comparingDouble((JSONObject o) -> o.optDouble("dist")).thenComparing(byName));
		return page(r, "bars", found);
	}

	/** The day's hours ("HH:mm-HH:mm", "0" = closed) as minutes from midnight. */
	static List<int[]> spans(JSONObject bar, int day) {
		List<int[]> list = new ArrayList<>();
		for (String key : new String[] {"day_hours", "hours"}) {
			String[] t = bar.optJSONArray(key).optString(day).split("[-:]");
			if (t.length == 4)
				list.add(new int[] {Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]), Integer.parseInt(t[2]) * 60 + Integer.parseInt(t[3])});
		}
		return list;
	}

	static int workNow(JSONObject bar) {
		LocalDateTime now = LocalDateTime.now();
		int day = now.getDayOfWeek().getValue() % 7, min = now.getHour() * 60 + now.getMinute(), state = 0;
		for (int[] s : spans(bar, (day + 6) % 7))
			if (s[1] <= s[0] && min < s[1])
				return 2;
		for (int[] s : spans(bar, day)) {
			if (min >= s[0] && (s[1] <= s[0] || min < s[1]))
				return 2;
			if (min < s[0])
				state = 1;
		}
		return state;
	}

	/**
	 * The hours under main + day, the optional first slot under first + day.
	 */
	JSONObject workingTime(JSONObject bar, String main, String first) {
		JSONObject o = new JSONObject();
		for (int d = 0; d < 7; d++) {
			put(o, main + DAYS[d], bar.optJSONArray("hours").optString(d, "0"));
			put(o, first + DAYS[d], bar.optJSONArray("day_hours").opt(d));
		}
		return o;
	}

	JSONObject favorite(Req r, boolean add) {
		JSONObject u = needUser(r), b = find("bars", r.num("bar_id", -1));
		if (b == null)
			return error(404, "No such bar");
		List<Integer> favorites = ints(u.optJSONArray("favorites"));
		favorites.remove(Integer.valueOf(b.optInt("id")));
		if (add)
			favorites.add(b.optInt("id"));
		put(u, "favorites", new JSONArray(favorites));
		return ok("followCount", followers(b));
	}

	/** Keeps a wrong-info report about a bar or a promote. */
	JSONObject report(Req r, String kind, JSONObject target, int types) {
		int type = r.num("type", 0);
		if (target == null)
			return error(404, "No such " + kind);
		if (type < 1 || type > types)
			return error(400, "Unknown type " + r.get("type"));
		JSONObject u = user(r);
		add("wrong_info", obj("kind", kind, "target", target.optInt("id"), "type", type, "text", r.get("text"), "user", u == null ? null : u.optInt("id")));
		return ok();
	}

	// ---- promotes (events are type 1, deals type 2) ----

	static LocalDate date(String s) {
		return LocalDate.parse(s, DATE);
	}

	String dateIn(JSONObject a, String key, String daysKey) {
		return a.has(key) ? a.optString(key) : a.has(daysKey) ? LocalDate.now().plusDays(a.optInt(daysKey)).format(DATE) : null;
	}

	boolean current(JSONObject a) {
		String end = dateIn(a, "date_to", "days_to");
		return !date(end != null ? end : dateIn(a, "date_from", "days_from")).isBefore(LocalDate.now());
	}

	/** The promotes of a city (0 or less = all) and type (0 = both) that have not ended, by date. */
	List<JSONObject> promotes(int city, int type) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject a : all("promotes")) {
			JSONObject b = find("bars", a.optInt("bar"));
			if (b != null && (city <= 0 || b.optInt("city") == city) && (type == 0 || a.optInt("type") == type) && current(a))
				list.add(a);
		}
		list.sort(Comparator.comparing((JSONObject a) -> date(dateIn(a, "date_from", "days_from"))).thenComparing(a -> a.optString("time_from")));
		return list;
	}

	JSONObject promoteItem(Req r, JSONObject a, JSONObject viewer) {
		JSONObject b = find("bars", a.optInt("bar"));
		return obj("id", a.optInt("id"), "activity_type", a.optInt("type"), "tittle", a.optString("title"),
				"date_from", dateIn(a, "date_from", "days_from"), "date_to", dateIn(a, "date_to", "days_to"), "time_from", a.opt("time_from"), "time_to", a.opt("time_to"),
				"category", a.optInt("category"), "picture_url", r.url(a.optString("picture")), "is_new", !ints(viewer.optJSONArray("seen_promotes")).contains(a.optInt("id")),
				"bar_name", b.optString("name"), "city_name", cityName(b.optInt("city")), "city_id", b.optInt("city"));
	}

	List<JSONObject> promoteItems(Req r, List<JSONObject> promotes) {
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject a : promotes)
			items.add(promoteItem(r, a, viewer(r)));
		return items;
	}

	List<JSONObject> promotesOfBar(int bar, int type) {
		List<JSONObject> list = promotes(0, type);
		list.removeIf(a -> a.optInt("bar") != bar);
		return list;
	}

	JSONObject willGo(JSONObject promote) {
		if (!promote.has("will_go"))
			put(promote, "will_go", new JSONObject());
		return promote.optJSONObject("will_go");
	}

	JSONObject visitor(Req r, JSONObject u) {
		return obj("id", u.optString("id"), "username", u.optString("username"), "userPicture", r.url(u.optString("avatar")));
	}

	JSONArray visitors(Req r, JSONObject promote) {
		JSONArray list = new JSONArray();
		for (JSONObject u : all("users"))
			if (willGo(promote).optInt(u.optString("id")) == 2)
				list.put(visitor(r, u));
		return list;
	}

	/** The unopened events and deals to come of the favourite bars of whoever asks. */
	int[] newPromotes(JSONObject who) {
		int[] counts = new int[3];
		List<Integer> favorites = ints(who.optJSONArray("favorites")), seen = ints(who.optJSONArray("seen_promotes"));
		for (JSONObject a : promotes(0, 0))
			if (favorites.contains(a.optInt("bar")) && !seen.contains(a.optInt("id")))
				counts[a.optInt("type")]++;
		return counts;
	}

	private void startRoutes() {
		on("clients/SetGuideAsViewed", r -> {
			put(viewer(r), "guide_viewed", true);
			return ok();
		});
		on("cities2/CountryList", r -> {
			JSONArray countries = new JSONArray();
			for (JSONObject c : all("countries"))
				countries.put(obj("id", c.optInt("id"), "name", c.optString("name"), "flag", r.url(c.optString("flag"))));
			return obj("countryArray", countries);
		});
		on("cities2/CityList", r -> obj("cityArray", data.optJSONArray("cities")));
		on("bars2/getTypesByCity", r -> {
			Set<Integer> ids = new HashSet<>();
			for (JSONObject b : barsOf(Math.max(0, r.num("cityId", 0))))
				ids.addAll(ints(b.optJSONArray("types")));
			JSONArray types = new JSONArray();
			for (JSONObject t : all("bar_types"))
				if (ids.contains(t.optInt("id")))
					types.put(t);
			return obj("types", types);
		});
		on("barBundles", r -> {
			int city = r.num("city_id", -1);
			List<JSONObject> bars = barsOf(Math.max(0, city)), events = promotes(city, 1), deals = promotes(city, 2);
			JSONArray bundles = new JSONArray();
			for (JSONObject b : all("bar_bundles"))
				if (b.optInt("city") == city)
					bundles.put(obj("id", b.optInt("id"), "title", b.optString("title"), "picture", r.url(b.optString("picture")), "count", b.optJSONArray("bars").length()));
			return obj("all_bars_count", bars.size(), "all_bars_picture", bars.isEmpty() ? "" : r.url(bars.get(0).optJSONArray("pictures").optString(0)),
					"events_count", events.size(), "events_picture", events.isEmpty() ? "" : r.url(events.get(0).optString("picture")),
					"deals_count", deals.size(), "deals_picture", deals.isEmpty() ? "" : r.url(deals.get(0).optString("picture")), "bundles", bundles);
		});
		on("bars3/list", r -> barList(r, barsOf(r.num("cities_id", 0)), r.get("sort").equals("3"), r.dbl("lat"), r.dbl("long")));
		on("barBundles/#", r -> {
			List<JSONObject> bars = new ArrayList<>();
			for (int id : ints(need("bar_bundles", r.id).optJSONArray("bars")))
				if (find("bars", id) != null)
					bars.add(find("bars", id));
			return barList(r, bars, r.get("sort_type").equals("3"), r.dbl("user_lat"), r.dbl("user_long"));
		});
	}

	private void barRoutes() {
		on("bars3/#", r -> {
			JSONObject b = need("bars", r.id), u = user(r), c = find("cocktails", b.optInt("cocktail_id"));
			remember(viewer(r), "recent_bars", r.id);
			JSONArray pictures = new JSONArray(), types = new JSONArray();
			for (int i = 0; i < b.optJSONArray("pictures").length(); i++)
				pictures.put(r.url(b.optJSONArray("pictures").optString(i)));
			for (int t : ints(b.optJSONArray("types")))
				types.put(idName(need("bar_types", t)));
			int comments = 0;
			for (JSONObject x : all("comments"))
				if (x.optInt("bar") == r.id)
					comments++;
			JSONObject o = barItem(r, b, r.dbl("lat"), r.dbl("long"));
			return obj("id", r.id, "name", b.optString("name"), "info", b.optString("info"), "text_lang", b.optString("lang"), "address", b.optString("address"),
					"phone", b.optString("phone"), "lat", b.optDouble("lat"), "long", b.optDouble("long"), "dist", o.opt("dist"), "pictures", pictures, "types", types,
					"working_day", DAYS[LocalDate.now().getDayOfWeek().getValue() % 7], "working_time", workingTime(b, "working_time_", "working_time_day_"), "work_now", o.opt("work_now"),
					"state_fav", u != null && ints(u.optJSONArray("favorites")).contains(r.id), "followCount", o.opt("followCount"), "reviews_count", comments,
					"city", cityName(b.optInt("city")), "cocktail_id", c == null ? 0 : c.optInt("id"), "cocktail_name", c == null ? null : c.optString("name"),
					"cocktail_description", c == null ? null : c.optString("method_description"), "shareUrl", r.url("share/bars/" + r.id),
					"events", new JSONArray(promoteItems(r, promotesOfBar(r.id, 1))), "deals", new JSONArray(promoteItems(r, promotesOfBar(r.id, 2))));
		});
		on("bars2/wrongInfo", r -> report(r, "bar", find("bars", r.num("bar_id", -1)), 5));
		on("bars2/GetTranslate", r -> obj("translated_text", translation(need("bars", r.num("id", -1)), "info", r.get("lang"))));
		on("userBarFavorites", r -> favorite(r, true));
		on("userBarFavorites/rem", r -> favorite(r, false));
		on("userBarFavorites/sync", r -> {
			JSONArray bars = new JSONArray();
			for (int id : ints(needUser(r).optJSONArray("favorites"))) {
				JSONObject b = find("bars", id);
				if (b != null)
					bars.put(obj("id", id, "title", b.optString("name"), "picture", r.url(b.optJSONArray("pictures").optString(0)), "latitude", b.optDouble("lat"),
							"longitude", b.optDouble("long"), "common_info", b.optString("info"), "city", cityName(b.optInt("city")), "address", b.optString("address"),
							"phone", b.optString("phone"), "work_hours", workingTime(b, "working_time_day_", "working_time_")));
			}
			return ok("bars", bars);
		});
	}

	private void promoteRoutes() {
		on("barPromoteActivities/events", r -> page(r, "events", promoteItems(r, promotes(r.num("city_id", 0), 1))));
		on("barPromoteActivities/deals", r -> page(r, "deals", promoteItems(r, promotes(r.num("city_id", 0), 2))));
		on("BarPromoteActivities/eventsList", r -> {
			List<JSONObject> items = promoteItems(r, promotes(r.num("city_id", 0), 0));
			double lat = r.dbl("lat"), lng = r.dbl("long");
			if (!Double.isNaN(lat + lng)) {
				for (JSONObject o : items) {
					JSONObject b = find("bars", find("promotes", o.optInt("id")).optInt("bar"));
					put(o, "dist", Math.round(distance(lat, lng, b.optDouble("lat"), b.optDouble("long"))));
				}
				items.sort(Comparator.comparing((JSONObject o) -> date(o.optString("date_from"))).thenComparingLong(o -> o.optLong("dist")));
			}
			return page(r, "events", items);
		});
		on("barPromoteActivities/#", r -> {
			JSONObject a = need("promotes", r.id), b = need("bars", a.optInt("bar")), u = user(r), who = viewer(r);
			remember(who, "seen_promotes", r.id);
			if (u != null && !willGo(a).has(u.optString("id")))
				put(willGo(a), u.optString("id"), 1);
			JSONArray users = visitors(r, a);
			int[] fresh = newPromotes(who);
			return obj("id", r.id, "activity_type", a.optInt("type"), "title", a.optString("title"), "date_from", dateIn(a, "date_from", "days_from"),
					"date_to", dateIn(a, "date_to", "days_to"), "time_from", a.opt("time_from"), "time_to", a.opt("time_to"), "category", a.optInt("category"),
					"picture_type", a.optInt("picture_type", 2), "picture_url", r.url(a.optString("picture")), "short_description", a.optString("short_description"),
					"description", a.optString("description"), "prise", a.optString("price"), "bar_id", b.optInt("id"), "bar_name", b.optString("name"),
					"bar_address", b.optString("address"), "bar_like_status", u != null && ints(u.optJSONArray("favorites")).contains(b.optInt("id")),
					"map_lat", b.optDouble("lat"), "map_long", b.optDouble("long"), "bar_picture", r.url(b.optJSONArray("pictures").optString(0)),
					"city", b.optInt("city"), "city_name", cityName(b.optInt("city")), "share_url", r.url("share/promotes/" + r.id),
					"share_picture", r.url(a.optString("picture")), "text_lang", a.optString("lang", "en"), "will_go_status", u == null ? 0 : willGo(a).optInt(u.optString("id")),
					"will_go_count", users.length(), "will_go_users", users, "new_promote_activity", fresh[1] + fresh[2]);
		});
		on("barPromoteActivities/iWillGo", r -> {
			JSONObject u = needUser(r), a = find("promotes", r.num("activity_id", -1));
			int status = r.num("status", 0);
			if (a == null || status < 1 || status > 2)
				return error(a == null ? 404 : 400, a == null ? "No such event" : "Unknown status");
			put(willGo(a), u.optString("id"), status);
			return ok("will_go_count", visitors(r, a).length());
		});
		on("barPromoteActivities/translate", r -> {
			JSONObject a = need("promotes", r.num("activity_id", -1));
			String lang = r.get("lang");
			return obj("result", obj("title", translation(a, "title", lang), "short_description", translation(a, "short_description", lang),
					"description", translation(a, "description", lang)));
		});
		on("barPromoteActivities/wrongInfo", r -> report(r, "promote", find("promotes", r.num("activity_id", -1)), 10));
		on("barPromoteActivities/willGoUsers", r -> {
			JSONArray users = visitors(r, need("promotes", r.num("activity_id", -1)));
			return obj("count", users.length(), "visitors", users);
		});
		on("users/profile", r -> visitor(r, need("users", r.num("user_id", -1))));
	}

	List<JSONObject> commentsOf(int bar) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : all("comments"))
			if (c.optInt("bar") == bar)
				list.add(c);
		return list;
	}

	JSONObject comment(Req r, JSONObject c) {
		JSONObject u = find("users", c.optInt("user"));
		long created = c.has("created") ? c.optLong("created") : started - c.optLong("minutes_ago") * 60000;
		return obj("id", c.optInt("id"), "text", c.optString("text"), "photo", r.url(c.optString("photo")), "rate", c.optInt("rate"),
				"user_id", u == null ? 0 : u.optInt("id"), "user", u == null ? c.optString("user_name") : u.optString("username"),
				"userAvatar", u == null ? "" : r.url(u.optString("avatar")), "timeInMinutes", (System.currentTimeMillis() - created) / 60000,
				"text_lang", c.optString("lang"), "comment_source", c.optInt("source"), "foursquare_id", c.opt("foursquare_id"), "translate_id", c.opt("translate_id"));
	}

	private void commentRoutes() {
		on("barCommentAndPhoto/list", r -> {
			List<JSONObject> comments = new ArrayList<>();
			for (JSONObject c : commentsOf(need("bars", r.num("bar_id", -1)).optInt("id")))
				comments.add(comment(r, c));
			comments.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("timeInMinutes")).thenComparingInt(c -> -c.optInt("id")));
			return page(r, "comments", comments);
		});
		on("barCommentAndPhoto/create", r -> {
			JSONObject b = find("bars", r.num("bar_id", -1)), u = r.get("user_id").isEmpty() ? null : needUser(r);
			if (b == null || u == null && r.get("user_name").isEmpty())
				return error(b == null ? 404 : 400, b == null ? "No such bar" : "user_name is required");
			JSONObject c = add("comments", obj("bar", b.optInt("id"), "user", u == null ? null : u.optInt("id"), "user_name", u == null ? r.get("user_name") : null,
					"text", r.get("text"), "lang", u == null ? "en" : u.optString("lang", "en"), "rate", Math.max(0, Math.min(2, r.num("bar_rate", 0))),
					"photo", r.get("photo").isEmpty() ? "" : "pictures/upload.png", "photo_path", r.get("photo"), "created", System.currentTimeMillis(),
					"share_fb", r.get("share_fb").equals("1"), "share_tw", r.get("share_tw").equals("1")));
			return ok("comments_count", commentsOf(b.optInt("id")).size(), "pictureUrl", r.url(c.optString("photo")),
					"shareUrl", r.url("share/bars/" + b.optInt("id")), "text_lang", c.optString("lang"));
		});
		on("barCommentAndPhoto/translate", r -> obj("text", translation(need("comments", r.num("comment_id", -1)), "text", r.get("lang"))));
		on("barCommentAndPhoto/translate_foursquare", r -> {
			for (JSONObject c : commentsOf(r.num("bar_id", -1)))
				if (c.has("translate_id") && c.optString("translate_id").equals(r.get("comment_id")))
					return obj("text", translation(c, "text", r.get("lang")));
			throw new Fail(404, 404, "No such tip");
		});
	}

	JSONObject byEmail(String email) {
		for (JSONObject u : all("users"))
			if (!email.isEmpty() && email.equalsIgnoreCase(u.optString("email")))
				return u;
		return null;
	}

	static String socialId(JSONObject u, String network) {
		JSONObject ids = u.optJSONObject("social");
		return ids == null ? "" : ids.optString(network);
	}

	JSONObject signedIn(Req r, JSONObject u) {
		if (u.optString("token").isEmpty())
			put(u, "token", UUID.randomUUID().toString());
		return ok("user_token", u.optString("token"), "user_id", u.optInt("id"), "username", u.optString("username"),
				"userPicture", r.url(u.optString("avatar")), "email", u.optString("email"));
	}

	private void userRoutes() {
		on("users/login", r -> {
			JSONObject u = byEmail(r.get("email"));
			if (u == null)
				return error(801, "Unknown user");
			if (u.optString("password").isEmpty())
				return error(811, "This user signs in with a social network");
			return u.optString("password").equals(r.get("password")) ? signedIn(r, u) : error(802, "Wrong password");
		});
		on("users/register", r -> {
			String network = r.get("network");
			JSONObject person = network.isEmpty() ? null : social.person(network, r.get("token"));
			if (!network.isEmpty() && person == null)
				return error(401, "The " + network + " token is not accepted");
			if (r.get("email").isEmpty() || r.get("username").isEmpty() || person == null && r.get("password").isEmpty())
				return error(400, "E-mail, name and password are required");
			for (JSONObject u : all("users"))
				if (u.optString("email").equalsIgnoreCase(r.get("email")) || person != null && socialId(u, network).equals(person.optString("id")))
					return error(812, "This e-mail or account is already registered");
			return signedIn(r, add("users", obj("email", r.get("email"), "password", r.get("password"), "username", r.get("username"),
					"avatar", person == null ? "" : person.optString("picture"), "lang", "en", "social", person == null ? new JSONObject() : obj(network, person.optString("id")),
					"favorites", new JSONArray(), "seen_promotes", new JSONArray(), "recent_bars", new JSONArray())));
		});
		on("users/social", r -> {
			String network = r.get("network");
			JSONObject person = social.person(network, r.get("token"));
			if (person == null)
				return error(401, "The " + network + " token is not accepted");
			for (JSONObject u : all("users"))
				if (socialId(u, network).equals(person.optString("id")))
					return signedIn(r, u);
			return error(801, "No user has this " + network + " account yet");
		});
		on("users/recovery", r -> {
			JSONObject u = byEmail(r.get("email"));
			if (u == null || u.optString("password").isEmpty())
				return u == null ? error(801, "Unknown user") : error(811, "This user signs in with a social network");
			if (!u.has("user_hash"))
				put(u, "user_hash", UUID.randomUUID().toString().replace("-", ""));
			String hash = UUID.randomUUID().toString().replace("-", "");
			put(u, "recovery", obj("hash", hash, "until", System.currentTimeMillis() + 24 * 3600 * 1000L));
			String link = r.url("password/reset?hash=" + hash + "&userHash=" + u.optString("user_hash"));
			social.mail(u.optString("email"), "Password recovery",
					"Hello " + u.optString("username") + ",\n\nopen this link to set a new password:\n" + link + "\n", link);
			return ok();
		});
		on("users/setnewpassword", r -> {
			for (JSONObject u : all("users"))
				if (!r.get("userHash").isEmpty() && r.get("userHash").equals(u.optString("user_hash"))) {
					JSONObject recovery = u.optJSONObject("recovery");
					if (recovery == null || !recovery.optString("hash").equals(r.get("hash")) || recovery.optLong("until") < System.currentTimeMillis())
						return error(813, "This link is obsolete");
					if (r.get("password").isEmpty())
						return error(400, "password is required");
					put(u, "password", r.get("password"));
					u.remove("recovery");
					return ok();
				}
			return error(801, "Unknown user");
		});
	}

	JSONObject myPlaces(Req r, JSONObject who, String key, List<JSONObject> items) {
		int[] fresh = newPromotes(who);
		JSONObject o = page(r, key, items);
		put(o, "new_events_count", fresh[1]);
		return put(o, "new_deals_count", fresh[2]);
	}

	List<JSONObject> myPromotes(Req r, JSONObject u, int type) {
		List<JSONObject> list = promotes(0, type);
		list.removeIf(a -> !ints(u.optJSONArray("favorites")).contains(a.optInt("bar")));
		return promoteItems(r, list);
	}

	private void myPlacesRoutes() {
		on("MyPlaces", r -> {
			JSONObject u = viewer(r);
			List<Integer> seen = ints(u.optJSONArray("seen_promotes"));
			List<JSONObject> bars = new ArrayList<>();
			for (int id : ints(u.optJSONArray("favorites"))) {
				JSONObject b = find("bars", id);
				if (b == null)
					continue;
				int[] counts = new int[3], fresh = new int[3];
				for (JSONObject a : promotesOfBar(id, 0)) {
					counts[a.optInt("type")]++;
					fresh[a.optInt("type")] += seen.contains(a.optInt("id")) ? 0 : 1;
				}
				bars.add(obj("id", id, "title", b.optString("name"), "picture", r.url(b.optJSONArray("pictures").optString(0)), "city", cityName(b.optInt("city")),
						"have_events", counts[1] > 0 ? 1 : 0, "have_deals", counts[2] > 0 ? 1 : 0, "new_events_count", fresh[1], "new_deals_count", fresh[2]));
			}
			bars.sort(Comparator.comparing(o -> o.optString("title").toLowerCase(Locale.ROOT)));
			return myPlaces(r, u, "bars", bars);
		});
		on("MyPlaces/events", r -> myPlaces(r, viewer(r), "events", myPromotes(r, viewer(r), 1)));
		on("MyPlaces/deals", r -> myPlaces(r, viewer(r), "deals", myPromotes(r, viewer(r), 2)));
		on("MyPlaces/recent", r -> {
			List<JSONObject> bars = new ArrayList<>();
			for (int id : ints(viewer(r).optJSONArray("recent_bars")))
				if (find("bars", id) != null)
					bars.add(barItem(r, find("bars", id), Double.NaN, Double.NaN));
			return myPlaces(r, viewer(r), "bars", bars);
		});
		on("BarPromoteActivities/createEvent", r -> {
			JSONObject b = find("bars", r.num("bar_id", -1)), u = user(r);
			String from = r.get("date_from"), to = r.get("date_to");
			try {
				date(from);
				if (!to.isEmpty())
					date(to);
			} catch (Exception e) {
				return obj("error", true, "message", "date_from and date_to must be dd.MM.yyyy");
			}
			if (b == null || r.get("title").isEmpty())
				return obj("error", true, "message", b == null ? "No such bar" : "title is required");
			String picture = r.get("image_picture").isEmpty() ? b.optJSONArray("pictures").optString(0) : "pictures/upload.png";
			JSONObject a = add("promotes", obj("type", 1, "bar", b.optInt("id"), "title", r.get("title"), "short_description", "", "description", r.get("description"),
					"price", "", "category", 0, "date_from", from, "date_to", to.isEmpty() ? null : to, "time_from", r.get("time_from").isEmpty() ? null : r.get("time_from") + ":00",
					"time_to", r.get("time_to").isEmpty() ? null : r.get("time_to") + ":00", "picture", picture, "picture_path", r.get("image_picture"), "picture_type", 2,
					"lang", u == null ? "en" : u.optString("lang", "en"), "translations", new JSONObject(), "will_go", new JSONObject(), "creator", u == null ? null : u.optInt("id")));
			return obj("error", false, "id", a.optInt("id"));
		});
		on("BarPromoteActivities/barsList", r -> {
			double lat = r.dbl("lat"), lng = r.dbl("long");
			String name = r.get("name").toLowerCase(Locale.ROOT);
			List<JSONObject> bars = new ArrayList<>();
			for (JSONObject b : barsOf(r.num("city_id", -1)))
				if (b.optString("name").toLowerCase(Locale.ROOT).contains(name))
					bars.add(obj("id", b.optInt("id"), "name", b.optString("name"), "address", b.optString("address"), "lat", b.optDouble("lat"), "long", b.optDouble("long")));
			Comparator<JSONObject> byName = Comparator.comparing(o -> o.optString("name").toLowerCase(Locale.ROOT));
			bars.sort(Double.isNaN(lat + lng) ? byName : Comparator.comparingDouble((JSONObject o) -> distance(lat, lng, o.optDouble("lat"), o.optDouble("long"))));
			return page(r, "bars", bars);
		});
		on("bars2/recommend", r -> {
			if (r.get("title").isEmpty())
				return error(400, "title is required");
			JSONObject u = user(r);
			add("recommended_bars", obj("title", r.get("title"), "address", r.get("address"), "city", r.get("city"), "country", r.get("country"),
					"info", r.get("info"), "user", u == null ? null : u.optInt("id")));
			return ok();
		});
	}

	/** A cocktail's values for a filter: its proof or glass, the vocabulary ids of its ingredients, or its tastes or styles. */
	static List<Integer> values(JSONObject c, String key) {
		if (key.equals("proof") || key.equals("glass"))
			return Collections.singletonList(c.optInt(key));
		if (!key.equals("ingr"))
			return ints(c.optJSONArray(key));
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < c.optJSONArray("ingredients").length(); i++)
			ids.add(c.optJSONArray("ingredients").optJSONObject(i).optInt("ingr"));
		return ids;
	}

	/** filterType: 1 has all of the wanted, 2 exactly one of them, 3 at least one. */
	static boolean matches(Set<Integer> wanted, List<Integer> has, int filterType) {
		int n = 0;
		for (int id : wanted)
			n += has.contains(id) ? 1 : 0;
		return wanted.isEmpty() || (filterType == 1 ? n == wanted.size() : filterType == 2 ? n == 1 : n > 0);
	}

	JSONObject cocktailList(Req r, List<JSONObject> cocktails) {
		String name = r.get("name").toLowerCase(Locale.ROOT);
		int type = r.num("filterType", 3);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject c : cocktails)
			if (c.optString("name").toLowerCase(Locale.ROOT).contains(name) && matches(r.ids("proof"), values(c, "proof"), 3) && matches(r.ids("glass"), values(c, "glass"), 3)
					&& matches(r.ids("tastes"), values(c, "tastes"), type) && matches(r.ids("styles"), values(c, "styles"), type) && matches(r.ids("ingr"), values(c, "ingr"), type))
				found.add(c);
		Comparator<JSONObject> byName = Comparator.comparing(c -> c.optString("name").toLowerCase(Locale.ROOT));
		found.sort(r.get("sort").equals("2") ? Comparator.comparingInt((JSONObject c) -> -c.optJSONArray("likes").length()).thenComparing(byName) : byName);
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject c : found)
			items.add(obj("id", c.optInt("id"), "name", c.optString("name"), "picture", r.url(c.optString("picture")), "glass", c.optInt("glass"), "proof", c.optInt("proof")));
		return page(r, "cocktails", items);
	}

	JSONArray names(String table, List<Integer> ids) {
		JSONArray list = new JSONArray();
		for (int id : ids)
			if (find(table, id) != null)
				list.put(idName(find(table, id)));
		return list;
	}

	/** Blocks as the app reads them, their texts in the language (null = the original). */
	JSONArray blocks(Req r, JSONArray blocks, String lang) {
		JSONArray list = new JSONArray();
		for (int i = 0; blocks != null && i < blocks.length(); i++) {
			JSONObject b = blocks.optJSONObject(i);
			list.put(obj("type", b.optInt("type"), "text", lang == null ? b.optString("text") : translation(b, "text", lang),
					"picture", b.has("picture") ? r.url(b.optString("picture")) : null, "goal_type", b.opt("goal_type"),
					"goal_id", b.has("goal_id") ? b.optString("goal_id") : null, "childrens", b.has("childrens") ? blocks(r, b.optJSONArray("childrens"), lang) : null));
		}
		return list;
	}

	private void cocktailRoutes() {
		on("cocktails/GetBundles", r -> {
			JSONArray bundles = new JSONArray();
			for (JSONObject b : all("cocktail_bundles"))
				bundles.put(obj("id", b.optInt("id"), "title", b.optString("title"), "picture", r.url(b.optString("picture")), "count", b.optJSONArray("cocktails").length()));
			List<JSONObject> cocktails = all("cocktails");
			return obj("all_cocktails_count", cocktails.size(), "all_cocktails_picture", cocktails.isEmpty() ? "" : r.url(cocktails.get(0).optString("picture")), "bundles", bundles);
		});
		on("cocktails/listV2", r -> cocktailList(r, all("cocktails")));
		on("cocktails/GetBundleCocktail", r -> {
			List<JSONObject> cocktails = new ArrayList<>();
			for (int id : ints(need("cocktail_bundles", r.num("bundle_id", -1)).optJSONArray("cocktails")))
				if (find("cocktails", id) != null)
					cocktails.add(find("cocktails", id));
			return cocktailList(r, cocktails);
		});
		on("cocktails/#", r -> {
			JSONObject c = need("cocktails", r.id), u = user(r);
			JSONArray ingredients = new JSONArray(), pictures = new JSONArray();
			for (int i = 0; i < c.optJSONArray("ingredients").length(); i++) {
				JSONObject g = c.optJSONArray("ingredients").optJSONObject(i);
				ingredients.put(obj("name", g.optString("name"), "aditional_text", g.opt("aditional_text"), "v1", g.optString("v1"), "v2", g.optString("v2"),
						"type", g.optInt("type"), "goal_type", g.optInt("goal_type"), "goal_id", g.optInt("goal_id")));
			}
			for (int i = 0; i < c.optJSONArray("pictures").length(); i++) {
				JSONObject p = c.optJSONArray("pictures").optJSONObject(i);
				pictures.put(obj("picture", r.url(p.optString("picture")), "goal_type", p.opt("goal_type"), "goal_id", p.opt("goal_id")));
			}
			return obj("id", r.id, "name", c.optString("name"), "glass", idName(need("glasses", c.optInt("glass"))), "proof", c.optInt("proof"),
					"method", c.optInt("method"), "method_description", c.optString("method_description"), "styles", names("styles", values(c, "styles")),
					"tastes", names("tastes", values(c, "tastes")), "ingredients", ingredients, "like", u != null && ints(c.optJSONArray("likes")).contains(u.optInt("id")),
					"likes_count", c.optJSONArray("likes").length(), "pictures", obj("childrens", pictures), "blocks", blocks(r, c.optJSONArray("blocks"), null),
					"shareUrl", r.url("share/cocktails/" + r.id), "text_lang", c.optString("lang"));
		});
		on("cocktails/GetCoctailsVariables", r -> {
			Map<String, Set<Integer>> used = new HashMap<>();
			for (String key : new String[] {"ingr", "glass", "styles", "tastes"})
				for (JSONObject c : all("cocktails"))
					used.computeIfAbsent(key, k -> new HashSet<>()).addAll(values(c, key));
			JSONObject o = new JSONObject();
			String[][] groups = {{"alcoIngr", "alco_ingredients", "ingr"}, {"nonAlco", "other_ingredients", "ingr"}, {"glases", "glasses", "glass"}, {"styles", "styles", "styles"}, {"tastes", "tastes", "tastes"}};
			for (String[] g : groups) {
				JSONArray list = new JSONArray();
				for (JSONObject v : all(g[1]))
					if (r.get("showAll").equals("true") || used.get(g[2]).contains(v.optInt("id")))
						list.put(idName(v));
				put(o, g[0], list);
			}
			return o;
		});
		on("cocktails/recommend", r -> {
			if (r.get("title").isEmpty())
				return error(400, "title is required");
			JSONObject u = user(r);
			add("recommended_cocktails", obj("title", r.get("title"), "description", r.get("description"), "tastes", new JSONArray(r.ids("tastes")),
					"styles", new JSONArray(r.ids("styles")), "glass", r.num("glass", 0), "proof", r.num("proof", 0), "picture", r.get("picture"), "user", u == null ? null : u.optInt("id")));
			return ok();
		});
		on("cocktails/GetTranslate", r -> obj("translations", blocks(r, need("cocktails", r.num("id", -1)).optJSONArray("blocks"), r.get("lang"))));
		on("likes/add", r -> {
			JSONObject u = needUser(r);
			String[] tables = {null, null, "drinks", "cocktails", "reviews", "brands"};
			int type = r.num("type", 0);
			if (type < 2 || type >= tables.length)
				return error(400, "Unknown type " + r.get("type"));
			JSONObject o = need(tables[type], r.num("id", -1));
			List<Integer> likes = ints(o.optJSONArray("likes"));
			if (!likes.contains(u.optInt("id")))
				likes.add(u.optInt("id"));
			put(o, "likes", new JSONArray(likes));
			return ok("like", true, "likes_count", likes.size());
		});
		on("drinks/#", r -> {
			JSONObject d = need("drinks", r.id);
			JSONArray facts = new JSONArray();
			for (int i = 0; i < d.optJSONArray("facts").length(); i++)
				facts.put(obj("id", d.optJSONArray("facts").optJSONObject(i).optInt("id"), "text", d.optJSONArray("facts").optJSONObject(i).optString("text")));
			return obj("id", r.id, "name", d.optString("name"), "picture", r.url(d.optString("picture")), "text_lang", d.optString("lang"),
					"history", d.optString("history"), "how_do", d.optString("how_do"), "with_what_drink", d.optString("with_what_drink"), "facts", facts);
		});
		on("drinks/GetTranslate", r -> {
			JSONObject d = need("drinks", r.num("id", -1));
			String lang = r.get("lang");
			Set<Integer> only = r.ids("factsids");
			JSONArray facts = new JSONArray();
			for (int i = 0; i < d.optJSONArray("facts").length(); i++) {
				JSONObject f = d.optJSONArray("facts").optJSONObject(i);
				if (only.isEmpty() || only.contains(f.optInt("id")))
					facts.put(obj("id", f.optInt("id"), "text", translation(f, "text", lang)));
			}
			return obj("translations", obj("history", translation(d, "history", lang), "how_do", translation(d, "how_do", lang),
					"with_what_drink", translation(d, "with_what_drink", lang), "iFactsWithId", facts));
		});
		on("brands/#", r -> {
			JSONObject b = need("brands", r.id);
			return obj("id", r.id, "name", b.optString("name"), "picture", r.url(b.optString("picture")), "text", b.optString("text"));
		});
		on("reviews/#", r -> {
			JSONObject v = need("reviews", r.id);
			return obj("id", r.id, "title", v.optString("title"), "picture", r.url(v.optString("picture")), "blocks", blocks(r, v.optJSONArray("blocks"), null));
		});
	}
}
