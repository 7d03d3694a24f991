/*
 * Answers form-encoded requests on a free loopback port from in-memory state read from
 * stubs/school-data.json, and the one synchronized handler also guards the codeFor and feedback
 * accessors. The handler takes the part of the path after "/interfaces.php/" as the call name,
 * gives HTTP 404 for unknown calls and 500 for any exception, and otherwise sends a JSON object
 * with status, msg and data. Only login, code sending and password reset work without a known sid.
 * Any call whose sid was replaced by a later login gets status 401. Verification codes are printed
 * to standard output, and lists come back ten items per page.
 */
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the school's server (the real one can't be had here). It answers the app's
 * interfaces.php calls on this machine, from state kept in memory and seeded from
 * stubs/school-data.json. Reach it by setting the system property mideria.server to url().
 */
public class SchoolServer {

	private static final int PAGE_SIZE = 10;

	private final HttpServer http;
	private final JSONObject term;
	private final List<JSONObject> teachers = new ArrayList<JSONObject>();
	/** every sid ever issued, to its teacher; the teacher's "sid" field holds the live one */
	private final Map<String, JSONObject> sids = new HashMap<String, JSONObject>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final SecureRandom random = new SecureRandom();

	private SchoolServer() throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(
				Files.readAllBytes(Paths.get("stubs", "school-data.json")), StandardCharsets.UTF_8));
		term = data.getJSONObject("term");
		JSONArray list = data.getJSONArray("teachers");
		for (int i = 0; i < list.length(); i++) {
			teachers.add(list.getJSONObject(i));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server with fresh state on a free local port. */
	public static SchoolServer start() throws IOException, JSONException {
		return new SchoolServer();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The verification code last sent to that account, or null. */
	public synchronized String codeFor(String username) {
		return codes.get(username);
	}

	/** The feedback stored so far, each as the fields it was submitted with. */
	public synchronized List<Map<String, String>> feedback() {
		return new ArrayList<Map<String, String>>(feedback);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			Map<String, String> params = form(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			answer = answer(path.substring(path.indexOf("/interfaces.php/") + 16), params);
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String call, Map<String, String> params) throws Exception {
		String sid = params.get("sid");
		if (sid != null && sids.containsKey(sid) && !sid.equals(sids.get(sid).optString("sid"))) {
			return reply(401, "账号已在其他设备登录", null);
		}
		switch (call) {
		case "teacher/login.html":
			return login(params);
		case "common/retakepwd.html":
			return sendCode(params.get("mobile"));
		case "common/updatepwd.html":
			return resetPassword(params);
		case "teacher/getmsg.html":
		case "teacher/getmsgsingle.html":
		case "teacher/submitfeedback.html":
		case "teacher/schedule.html":
		case "teacher/updatepwd.html":
			break;
		default:
			return null;
		}
		JSONObject teacher = sids.get(sid);
		if (teacher == null) {
			return reply(0, "请先登录", null);
		}
		switch (call) {
		case "teacher/getmsg.html":
			return conversations(teacher, page(params));
		case "teacher/getmsgsingle.html":
			return messages(teacher, params.get("user"), page(params));
		case "teacher/submitfeedback.html":
			return submitFeedback(params);
		case "teacher/schedule.html":
			return schedule(teacher, params.get("weekday"));
		default:
			return changePassword(teacher, params);
		}
	}

	private JSONObject login(Map<String, String> params) throws JSONException {
		JSONObject teacher = teacher(params.get("username"));
		String password = params.get("password");
		if (teacher == null) {
			return reply(0, "用户名或密码不正确", null);
		}
		if (password != null) {
			if (!password.equals(teacher.getString("password"))) {
				return reply(0, "用户名或密码不正确", null);
			}
			String sid = UUID.randomUUID().toString().replace("-", "");
			teacher.put("sid", sid);
			sids.put(sid, teacher);
		} else if (!teacher.optString("sid").equals(params.get("sid"))
				|| teacher.optString("sid").isEmpty()) {
			return reply(0, "登录已失效", null);
		}
		JSONObject data = new JSONObject();
		data.put("id", teacher.getString("id"));
		data.put("name", teacher.getString("name"));
		data.put("sid", teacher.getString("sid"));
		data.put("agencies", teacher.getJSONArray("agencies"));
		return reply(1, "登录成功", data);
	}

	private JSONObject sendCode(String username) throws JSONException {
		if (teacher(username) == null) {
			return reply(0, "该用户不存在", null);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(username, code);
		System.out.println("[school server] verification code for " + username + ": " + code);
		return reply(1, "验证码已发送", null);
	}

	private JSONObject resetPassword(Map<String, String> params) throws JSONException {
		String username = params.get("mobile");
		String code = codes.get(username);
		if (code == null || !code.equals(params.get("verify"))) {
			return reply(0, "验证码错误", null);
		}
		codes.remove(username);
		teacher(username).put("password", params.get("newpwd"));
		return reply(1, "密码已重置", null);
	}

	private JSONObject changePassword(JSONObject teacher, Map<String, String> params)
			throws JSONException {
		if (!teacher.getString("password").equals(params.get("oldpwd"))) {
			return reply(0, "原密码错误", null);
		}
		String code = codes.get(teacher.getString("username"));
		if (code == null || !code.equals(params.get("verify"))) {
			return reply(0, "验证码错误", null);
		}
		codes.remove(teacher.getString("username"));
		teacher.put("password", params.get("newpwd"));
		return reply(1, "密码修改成功", null);
	}

	private JSONObject submitFeedback(Map<String, String> params) throws JSONException {
		int score;
		try {
			score = Integer.parseInt(params.get("score"));
		} catch (NumberFormatException e) {
			score = 0;
		}
		if (score < 1 || score > 5) {
			return reply(0, "请先评分", null);
		}
		Map<String, String> stored = new HashMap<String, String>(params);
		String id = String.valueOf(feedback.size() + 1);
		stored.put("id", id);
		feedback.add(stored);
		return reply(1, "提交成功", id);
	}

	/** The teacher's conversations, the one with the newest message first. */
	private JSONObject conversations(JSONObject teacher, int page) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = teacher.getJSONArray("conversations");
		for (int i = 0; i < all.length(); i++) {
			JSONObject conversation = all.getJSONObject(i);
			List<JSONObject> messages = newestFirst(conversation.getJSONArray("messages"));
			int unread = 0;
			for (JSONObject message : messages) {
				if ("0".equals(message.getString("status"))) {
					unread++;
				}
			}
			JSONObject item = new JSONObject();
			item.put("id", conversation.getString("user"));
			item.put("name", conversation.getString("name"));
			item.put("unread", unread);
			item.put("sendtime", messages.get(0).getString("sendtime"));
			item.put("logo", conversation.getString("logo"));
			item.put("lastmsg", messages.get(0).getString("content"));
			list.add(item);
		}
		list.sort((a, b) -> b.optString("sendtime").compareTo(a.optString("sendtime")));
		return pageOf(list, page);
	}

	private JSONObject messages(JSONObject teacher, String user, int page) throws JSONException {
		JSONArray all = teacher.getJSONArray("conversations");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("user").equals(user)) {
				return pageOf(newestFirst(all.getJSONObject(i).getJSONArray("messages")), page);
			}
		}
		return reply(1, "", null);
	}

	/** The lessons in the week starting on that Monday, grouped by time slot. */
	private JSONObject schedule(JSONObject teacher, String monday) throws Exception {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(monday));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Map<String, List<JSONObject>> slots = new LinkedHashMap<String, List<JSONObject>>();
		JSONArray lessons = teacher.getJSONArray("lessons");
		for (int i = 0; i < lessons.length(); i++) {
			JSONObject lesson = lessons.getJSONObject(i);
			Calendar date = (Calendar) calendar.clone();
			date.add(Calendar.DATE, lesson.getInt("weekday") - 1);
			String when = day.format(date.getTime());
			if (when.compareTo(term.getString("first")) < 0 || when.compareTo(term.getString("last")) > 0) {
				continue;
			}
			JSONObject item = new JSONObject();
			for (String key : new String[] { "id", "company", "course", "classroom", "att_status", "att_descr" }) {
				item.put(key, lesson.getString(key));
			}
			item.put("starttime", when + " " + lesson.getString("start") + ":00");
			item.put("endtime", when + " " + lesson.getString("end") + ":00");
			String slot = lesson.getString("start") + "-" + lesson.getString("end");
			if (!slots.containsKey(slot)) {
				slots.put(slot, new ArrayList<JSONObject>());
			}
			slots.get(slot).add(item);
		}
		if (slots.isEmpty()) {
			return reply(1, "", null);
		}
		JSONObject data = new JSONObject();
		for (Map.Entry<String, List<JSONObject>> slot : slots.entrySet()) {
			slot.getValue().sort((a, b) -> a.optString("starttime").compareTo(b.optString("starttime")));
			data.put(slot.getKey(), new JSONArray(slot.getValue()));
		}
		return reply(1, "", data);
	}

	private JSONObject teacher(String username) throws JSONException {
		for (JSONObject teacher : teachers) {
			if (teacher.getString("username").equals(username)) {
				return teacher;
			}
		}
		return null;
	}

	private static List<JSONObject> newestFirst(JSONArray messages) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < messages.length(); i++) {
			list.add(messages.getJSONObject(i));
		}
		list.sort((a, b) -> b.optString("sendtime").compareTo(a.optString("sendtime")));
		return list;
	}

	private static int page(Map<String, String> params) {
		try {
			return Math.max(1, Integer.parseInt(params.get("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static JSONObject pageOf(List<JSONObject> list, int page) throws JSONException {
		int from = (page - 1) * PAGE_SIZE;
		if (from >= list.size()) {
			return reply(1, "", null);
		}
		return reply(1, "", new JSONArray(list.subList(from, Math.min(list.size(), from + PAGE_SIZE))));
	}

	private static JSONObject reply(int status, String msg, Object data) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("status", status);
		answer.put("msg", msg);
		answer.put("data", data == null ? JSONObject.NULL : data);
		return answer;
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
