package com.talletia.stubserver;

import com.talletia.stubserver.StubServer.Request;
import com.talletia.stubserver.StubServer.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the live chat server (replaces the chat service at livechat.example and
 * chat-service.example). Visitor side: POST /api/chat with c = req (invite), queue (wait for an
 * agent), get (messages for the visitor, each once), send (ty m text, e control or picture, q
 * quit) and option (rating); sessions travel as the JSESSIONID cookie set by req. Agent side:
 * POST /api/agent with a = login, logout, take (a waiting chat), send, transfer, close, list and
 * reset. Pictures: multipart POST /upload (part "file"), served back under /files/. Agents come
 * from stubs/data/chat/agents.txt; chats, queue and messages are kept in memory.
 */
public final class ChatRoutes {
	private static final String HOST = "livechat.example";

	private static final class Agent {
		String group, cuid, name, greeting;
		int max;
		boolean online;
	}

	private static final class Chat {
		int id;
		int waitId;
		String visitor, session, group, name, device, datas;
		Agent agent;
		String state = "waiting";
		final List<String[]> toVisitor = new ArrayList<>();
		final List<String[]> log = new ArrayList<>();
		Integer rating;
		String ratingDesc;
	}

	private final Map<String, Agent> agents = new LinkedHashMap<>();
	private final Map<String, String> sessions = new LinkedHashMap<>();
	private final List<Chat> chats = new ArrayList<>();
	private final List<byte[]> files = new ArrayList<>();
	private int nextChatId = 1001;
	private int nextWaitId = 1;

	private ChatRoutes() throws IOException {
		reset();
	}

	public static void register(StubServer server) throws IOException {
		ChatRoutes routes = new ChatRoutes();
		server.register(HOST, "/api/chat", routes::visitor);
		server.register("chat-service.example", "/api/chat", routes::visitor);
		server.register(HOST, "/api/agent", routes::agent);
		server.register(HOST, "/upload", routes::upload);
		server.register(HOST, "/files/", routes::file);
	}

	private synchronized void reset() throws IOException {
		agents.clear();
		sessions.clear();
		chats.clear();
		for (String line : Files.readAllLines(StubServer.data("chat/agents.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", 6);
			Agent a = new Agent();
			a.group = f[0];
			a.cuid = f[1];
			a.name = f[2];
			a.max = Integer.parseInt(f[3]);
			a.online = f[4].equals("yes");
			a.greeting = f[5];
			agents.put(a.cuid, a);
		}
	}

	// ---- visitor side ----

	private synchronized Response visitor(Request r) {
		String c = String.valueOf(r.param("c"));
		switch (c) {
			case "req":
				return req(r);
			case "queue":
				return queue(r);
			case "get":
				return get(r);
			case "send":
				return send(r);
			case "option":
				return option(r);
			default:
				return reply(2, "unknown command " + c);
		}
	}

	private Response req(Request r) {
		String v = r.param("v");
		String group = r.param("f");
		if (v == null || v.isEmpty() || group == null) {
			return reply(2, "missing visitor or group");
		}
		if (agents.values().stream().noneMatch(a -> a.group.equals(group))) {
			return reply(3, "no such service group " + group);
		}
		String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(session, v);
		String upload = "http://" + HOST + "/upload";
		// an invitation for a chat still open resumes it
		Chat chat = find(intParam(r, "chatid"), v);
		if (chat != null && chat.state.equals("open")) {
			chat.session = session;
			return connected(chat, r, upload).header("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		}
		if (onlineAgents(group).isEmpty()) {
			return Response.json(new Json().put("rt", 0).put("er", "").put("qu", 0).put("chid", -1)
					.put("vid", v).put("uid", r.param("u")).toString())
					.header("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		}
		chat = new Chat();
		chat.visitor = v;
		chat.session = session;
		chat.group = group;
		chat.name = field(r.param("r"), "visitor_name");
		chat.device = field(r.param("r"), "visitor_device");
		chat.datas = r.param("datas");
		Agent free = waiting(group).isEmpty() ? freeAgent(group) : null;
		chats.add(chat);
		Response response;
		if (free != null) {
			open(chat, free);
			response = connected(chat, r, upload);
		} else {
			chat.waitId = nextWaitId++;
			response = Response.json(new Json().put("rt", 0).put("er", "").put("qu", 1)
					.put("wi", waiting(group).indexOf(chat) + 1).put("wid", chat.waitId)
					.put("gid", Integer.parseInt(group)).put("vid", v).put("uid", r.param("u"))
					.put("up", upload).put("gr", "").toString());
		}
		return response.header("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
	}

	private Response connected(Chat chat, Request r, String upload) {
		return Response.json(new Json().put("rt", 0).put("er", "").put("qu", 0).put("chid", chat.id)
				.put("cuid", chat.agent.cuid).put("cn", chat.agent.name).put("gid", Integer.parseInt(chat.group))
				.put("vid", chat.visitor).put("uid", r.param("u")).put("wi", 0).put("wid", 0).put("up", upload)
				.put("gr", chat.agent.greeting).toString());
	}

	private Response queue(Request r) {
		Chat chat = null;
		for (Chat c : chats) {
			if (c.waitId != 0 && c.waitId == intParam(r, "qid") && c.visitor.equals(r.param("v"))) {
				chat = c;
			}
		}
		if (chat == null || !session(r, chat) || chat.state.equals("closed")) {
			return reply(1, "not in the queue");
		}
		if (chat.state.equals("waiting")) {
			return Response.json(new Json().put("rt", 0).put("er", "").put("wi", waiting(chat.group).indexOf(chat) + 1)
					.toString());
		}
		return Response.json(new Json().put("rt", 0).put("er", "").put("chid", chat.id).put("cuid", chat.agent.cuid)
				.put("cn", chat.agent.name).toString());
	}

	private Response get(Request r) {
		Chat chat = find(intParam(r, "chatid"), r.param("v"));
		if (chat == null || !session(r, chat)) {
			return reply(1, "no such chat");
		}
		StringBuilder data = new StringBuilder("[");
		for (String[] m : chat.toVisitor) {
			data.append(data.length() > 1 ? "," : "")
					.append(new Json().put("fromId", m[0]).put("msg", m[1]));
		}
		chat.toVisitor.clear();
		return Response.json(new Json().put("rt", 0).put("er", "").raw("data", data + "]").toString());
	}

	private Response send(Request r) {
		String ty = r.param("ty");
		String msg = r.param("msg") == null ? "" : r.param("msg");
		Chat chat = find(intParam(r, "chatid"), r.param("v"));
		if (chat == null || !session(r, chat)) {
			return reply(1, "session expired, please start the chat again");
		}
		if ("q".equals(ty)) {
			chat.state = "closed";
			chat.log.add(new String[] {"visitor", "<QUIT>"});
			return reply(0, "");
		}
		if (!chat.state.equals("open")) {
			return reply(1, "this chat has ended");
		}
		if ("e".equals(ty)) {
			if (!msg.equals("<ACK_REQUEST>")) {
				chat.log.add(new String[] {"visitor", msg});
			}
			return reply(0, "");
		}
		if (!"m".equals(ty) || msg.trim().isEmpty()) {
			return reply(2, "empty message");
		}
		chat.log.add(new String[] {"visitor", msg});
		return reply(0, "");
	}

	private Response option(Request r) {
		Chat chat = null;
		for (Chat c : chats) {
			if (c.id != 0 && c.id == intParam(r, "chatid")) {
				chat = c;
			}
		}
		if (chat == null || !session(r, chat)) {
			return reply(1, "no such chat");
		}
		if (chat.rating != null) {
			return reply(2, "this chat has already been rated");
		}
		int opt = intParam(r, "opt");
		if (opt != -1 && (opt < 1 || opt > 5)) {
			return reply(3, "rating must be 1 to 5 stars");
		}
		chat.rating = opt;
		chat.ratingDesc = r.param("desc");
		return reply(0, "");
	}

	// ---- agent side ----

	private synchronized Response agent(Request r) throws IOException {
		String a = String.valueOf(r.param("a"));
		Agent agent = agents.get(String.valueOf(r.param("cuid")));
		Chat chat = null;
		for (Chat c : chats) {
			if (c.id != 0 && c.id == intParam(r, "chatid")) {
				chat = c;
			}
		}
		switch (a) {
			case "reset":
				reset();
				return reply(0, "");
			case "list":
				return list();
			case "login":
			case "logout":
				if (agent == null) {
					return reply(1, "no such agent");
				}
				agent.online = a.equals("login");
				for (Chat c : chats) {
					if (!agent.online && c.agent == agent && c.state.equals("open")) {
						close(c);
					}
				}
				return reply(0, "");
			case "take": {
				if (agent == null || !agent.online) {
					return reply(1, "agent is not online");
				}
				if (load(agent) >= agent.max) {
					return reply(2, "agent is busy");
				}
				for (Chat c : waiting(agent.group)) {
					if (r.param("wid") == null || c.waitId == intParam(r, "wid")) {
						open(c, agent);
						return Response.json(new Json().put("rt", 0).put("er", "").put("chid", c.id).toString());
					}
				}
				return reply(3, "nobody is waiting");
			}
			case "send":
			case "close":
			case "transfer":
				if (chat == null || !chat.state.equals("open")) {
					return reply(1, "no such open chat");
				}
				if (a.equals("send")) {
					chat.toVisitor.add(new String[] {chat.agent.cuid, String.valueOf(r.param("msg"))});
					chat.log.add(new String[] {chat.agent.cuid, String.valueOf(r.param("msg"))});
				} else if (a.equals("close")) {
					close(chat);
				} else {
					if (agent == null || !agent.online || !agent.group.equals(chat.group)) {
						return reply(2, "agent cannot take this chat");
					}
					chat.agent = agent;
					chat.toVisitor.add(new String[] {agent.cuid,
							"<TRANSCHAT>," + agent.cuid + "," + chat.id + "," + agent.name});
				}
				return reply(0, "");
			default:
				return reply(2, "unknown action " + a);
		}
	}

	private Response list() {
		StringBuilder ags = new StringBuilder("[");
		for (Agent a : agents.values()) {
			ags.append(ags.length() > 1 ? "," : "").append(new Json().put("cuid", a.cuid).put("name", a.name)
					.put("group", a.group).put("online", a.online ? 1 : 0).put("chats", load(a)));
		}
		StringBuilder cs = new StringBuilder("[");
		for (Chat c : chats) {
			StringBuilder msgs = new StringBuilder("[");
			for (String[] m : c.log) {
				msgs.append(msgs.length() > 1 ? "," : "").append(new Json().put("from", m[0]).put("msg", m[1]));
			}
			Json j = new Json().put("chid", c.id).put("wid", c.waitId).put("visitor", c.visitor)
					.put("name", c.name).put("device", c.device).put("datas", c.datas).put("group", c.group)
					.put("state", c.state).put("cuid", c.agent == null ? null : c.agent.cuid)
					.put("position", c.state.equals("waiting") ? waiting(c.group).indexOf(c) + 1 : 0)
					.put("rating", c.rating).put("desc", c.ratingDesc).raw("messages", msgs + "]");
			cs.append(cs.length() > 1 ? "," : "").append(j);
		}
		return Response.json(new Json().put("rt", 0).raw("agents", ags + "]").raw("chats", cs + "]").toString());
	}

	// ---- pictures ----

	private synchronized Response upload(Request r) {
		String type = String.valueOf(r.header("Content-Type"));
		int b = type.indexOf("boundary=");
		byte[] picture = b < 0 ? null : part(r.body, type.substring(b + 9).replace("\"", ""), "file");
		if (picture == null || picture.length == 0) {
			return Response.text("{error:'no file'}");
		}
		files.add(picture);
		return Response.text("{url:'http://" + HOST + "/files/" + files.size() + ".jpg'}");
	}

	private synchronized Response file(Request r) {
		String name = r.path.substring("/files/".length()).replace(".jpg", "");
		try {
			return new Response(200, "image/jpeg", files.get(Integer.parseInt(name) - 1));
		} catch (RuntimeException e) {
			return Response.status(404, "no such file");
		}
	}

	/** The content of the multipart part with the given name, or null. */
	private static byte[] part(byte[] body, String boundary, String name) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String p : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int end = p.indexOf("\r\n\r\n");
			if (end < 0 || !p.substring(0, end).contains("name=\"" + name + "\"")) {
				continue;
			}
			String content = p.substring(end + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			return content.getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	// ---- state ----

	private void open(Chat chat, Agent agent) {
		chat.id = nextChatId++;
		chat.agent = agent;
		chat.state = "open";
		// the agent's side accepts the chat it is given
		chat.toVisitor.add(new String[] {agent.cuid, "<ACCEPT>"});
	}

	private void close(Chat chat) {
		chat.toVisitor.add(new String[] {chat.agent.cuid, "<CLOSE>"});
		chat.log.add(new String[] {chat.agent.cuid, "<CLOSE>"});
		chat.state = "closed";
	}

	private Chat find(int id, String visitor) {
		for (Chat c : chats) {
			if (c.id != 0 && c.id == id && c.visitor.equals(visitor)) {
				return c;
			}
		}
		return null;
	}

	private boolean session(Request r, Chat chat) {
		String cookie = r.header("Cookie");
		if (cookie == null) {
			return false;
		}
		for (String part : cookie.split(";")) {
			part = part.trim();
			if (part.startsWith("JSESSIONID=")
					&& chat.visitor.equals(sessions.get(part.substring("JSESSIONID=".length())))) {
				return true;
			}
		}
		return false;
	}

	private List<Agent> onlineAgents(String group) {
		List<Agent> list = new ArrayList<>();
		for (Agent a : agents.values()) {
			if (a.online && a.group.equals(group)) {
				list.add(a);
			}
		}
		return list;
	}

	private Agent freeAgent(String group) {
		Agent best = null;
		for (Agent a : onlineAgents(group)) {
			if (load(a) < a.max && (best == null || load(a) < load(best))) {
				best = a;
			}
		}
		return best;
	}

	private int load(Agent agent) {
		int n = 0;
		for (Chat c : chats) {
			n += c.agent == agent && c.state.equals("open") ? 1 : 0;
		}
		return n;
	}

	private List<Chat> waiting(String group) {
		List<Chat> list = new ArrayList<>();
		for (Chat c : chats) {
			if (c.state.equals("waiting") && c.group.equals(group)) {
				list.add(c);
			}
		}
		return list;
	}

	/** The value after key in "#params:key,value,key,value,...", or null. */
	private static String field(String params, String key) {
		if (params == null) {
			return null;
		}
		String[] f = params.replaceFirst("^#params:", "").split(",");
		for (int i = 0; i + 1 < f.length; i += 2) {
			if (f[i].equals(key)) {
				return f[i + 1];
			}
		}
		return null;
	}

	private static int intParam(Request r, String name) {
		try {
			return Integer.parseInt(r.param(name));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static Response reply(int rt, String er) {
		return Response.json(new Json().put("rt", rt).put("er", er).toString());
	}

	/** A JSON object written in order. */
	private static final class Json {
		private final StringBuilder sb = new StringBuilder();

		Json put(String key, Object value) {
			if (value == null) {
				return this;
			}
			return raw(key, value instanceof Number ? value.toString() : quote(value.toString()));
		}

		Json raw(String key, String json) {
			sb.append(sb.length() == 0 ? "" : ",").append(quote(key)).append(':').append(json);
			return this;
		}

		private static String quote(String s) {
			StringBuilder q = new StringBuilder("\"");
			for (char ch : s.toCharArray()) {
				if (ch == '"' || ch == '\\') {
					q.append('\\').append(ch);
				} else if (ch < 0x20) {
					q.append(String.format("\\u%04x", (int) ch));
				} else {
					q.append(ch);
				}
			}
			return q.append('"').toString();
		}

		@Override
		public String toString() {
			return "{" + sb + "}";
		}
	}
}
