package com.talletia.stubserver;

import com.talletia.stubserver.StubServer.Request;
import com.talletia.stubserver.StubServer.Response;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the user server (service.example/server/: accounts, SMS codes, passwords, shipping
 * addresses) and for the SSO sign-in server (emm.example: login, token check, device
 * registration, device-management config). State is kept in memory, seeded
 * from stubs/data/user/*.tsv; SMS the user server would send are kept in an outbox.
 */
public final class UserRoutes {
	public static final String USER_HOST = "service.example";
	public static final String SSO_HOST = "emm.example";
	/** Most shipping addresses a user may keep. */
	public static final int ADDRESS_LIMIT = 5;
	/** Lifetime of a sign-in token, seconds. */
	public static final long TOKEN_SECONDS = 3600;
	/** The key of the sealed login token (see the app's crypto.encdec.Encrypt stand-in). */
	private static final byte[] ETOKEN_KEY = "stand-in-etoken!".getBytes(StandardCharsets.UTF_8);

	private static final SecureRandom RANDOM = new SecureRandom();

	/** phone -> {password, id} */
	private static final Map<String, String[]> accounts = new LinkedHashMap<>();
	/** user id -> addresses (id, name, phone, province, city, area, address, isDefault) */
	private static final Map<String, List<String[]>> addresses = new HashMap<>();
	/** phone -> SMS code waiting for registration */
	private static final Map<String, String> smsCodes = new HashMap<>();
	/** {phone, text} of each SMS sent, oldest first */
	private static final List<String[]> outbox = new ArrayList<>();
	private static int nextUserId;
	private static int nextAddressId;

	/** uid -> SSO user */
	private static final Map<String, SsoUser> ssoUsers = new LinkedHashMap<>();
	/** token -> {uid, expiry millis} */
	private static final Map<String, Object[]> tokens = new HashMap<>();

	private static final class SsoUser {
		String uid;
		String password;
		String name;
		String department;
		int deviceLimit;
		Set<String> devices = new LinkedHashSet<>();
		String cryptoPassword;
	}

	private UserRoutes() {
	}

	public static void register(StubServer server) {
		reset();
		server.register(USER_HOST, "/server/getlogin.html", UserRoutes::login);
		server.register(USER_HOST, "/server/chenkUserName.html", UserRoutes::checkUsername);
		server.register(USER_HOST, "/server/getForgotPass.html", UserRoutes::forgotPassword);
		server.register(USER_HOST, "/server/updatePwd.html", UserRoutes::updatePassword);
		server.register(USER_HOST, "/server/getPhoneMobileCode.html", UserRoutes::smsCode);
		server.register(USER_HOST, "/server/getRegister.html", UserRoutes::signup);
		server.register(USER_HOST, "/server/manageUserAddress.html", UserRoutes::manageAddress);
		server.register(SSO_HOST, "/emm/login/", UserRoutes::ssoLogin);
		server.register(SSO_HOST, "/emm/auth/", UserRoutes::ssoAuth);
		server.register(SSO_HOST, "/emm/config/download", UserRoutes::ssoConfig);
	}

	/** Back to the seeded accounts and addresses, no codes, no SMS, no tokens. */
	public static synchronized void reset() {
		accounts.clear();
		addresses.clear();
		smsCodes.clear();
		outbox.clear();
		ssoUsers.clear();
		tokens.clear();
		nextUserId = 10001;
		nextAddressId = 501;
		for (String[] f : rows("accounts.tsv")) {
			accounts.put(f[0], new String[] {f[1], f[2]});
			nextUserId = Math.max(nextUserId, Integer.parseInt(f[2]) + 1);
		}
		for (String[] f : rows("addresses.tsv")) {
			addresses.computeIfAbsent(f[0], k -> new ArrayList<>())
					.add(new String[] {f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]});
			nextAddressId = Math.max(nextAddressId, Integer.parseInt(f[1]) + 1);
		}
		for (String[] f : rows("sso_users.tsv")) {
			SsoUser u = new SsoUser();
			u.uid = f[0];
			u.password = f[1];
			u.name = f[2];
			u.department = f[3];
			u.deviceLimit = Integer.parseInt(f[4]);
			if (f.length > 5) {
				for (String d : f[5].split(",")) {
					if (!d.isEmpty()) {
						u.devices.add(d);
					}
				}
			}
			ssoUsers.put(u.uid, u);
		}
	}

	/** The SMS sent to a phone, oldest first. */
	public static synchronized List<String> smsTo(String phone) {
		List<String> list = new ArrayList<>();
		for (String[] m : outbox) {
			if (m[0].equals(phone)) {
				list.add(m[1]);
			}
		}
		return list;
	}

	/** The password of an account, or null. */
	public static synchronized String password(String phone) {
		String[] a = accounts.get(phone);
		return a == null ? null : a[0];
	}

	/** The devices bound to a sign-in user. */
	public static synchronized Set<String> devices(String uid) {
		return new LinkedHashSet<>(ssoUsers.get(uid).devices);
	}

	private static List<String[]> rows(String name) {
		List<String[]> rows = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(StubServer.data("user/" + name).toPath(), StandardCharsets.UTF_8)) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					rows.add(line.split("\t", -1));
				}
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException("stubs/data/user/" + name, e);
		}
		return rows;
	}

	// ---- user server ----

	private static synchronized Response login(Request r) throws Exception {
		String[] a = accounts.get(r.param("userName"));
		if (a == null) {
			return result("false").put("errCode", "用户不存在").toResponse();
		}
		if (!a[0].equals(r.param("pwd"))) {
			return result("false").put("errCode", "密码错误").toResponse();
		}
		return result("true").put("id", a[1]).toResponse();
	}

	private static synchronized Response checkUsername(Request r) throws Exception {
		return result(accounts.containsKey(r.param("phone")) ? "true" : "false").toResponse();
	}

	private static synchronized Response forgotPassword(Request r) throws Exception {
		String phone = r.param("userName");
		String[] a = accounts.get(phone);
		if (a == null) {
			return result("false").put("errCode", "用户不存在").toResponse();
		}
		outbox.add(new String[] {phone, "您的密码是：" + a[0]});
		return result("true").toResponse();
	}

	private static synchronized Response updatePassword(Request r) throws Exception {
		String[] a = accounts.get(r.param("userName"));
		if (a == null || !a[1].equals(r.param("id"))) {
			return result("false").put("errCode", "用户不存在").toResponse();
		}
		if (!a[0].equals(r.param("oldUserPwd"))) {
			return result("false").put("errCode", "密码错误").toResponse();
		}
		String pwd = r.param("newUserPwd");
		if (pwd == null || pwd.length() < 6) {
			return result("false").put("errCode", "密码长度不足").toResponse();
		}
		a[0] = pwd;
		return result("true").toResponse();
	}

	private static synchronized Response smsCode(Request r) throws Exception {
		String phone = r.param("phone");
		if (phone == null || !phone.matches("\\d{11}")) {
			return result("false").toResponse();
		}
		if (accounts.containsKey(phone)) {
			return result("use").toResponse();
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		smsCodes.put(phone, code);
		outbox.add(new String[] {phone, "您的注册校验码是：" + code + "，请勿告诉他人。"});
		return result("true").toResponse();
	}

	private static synchronized Response signup(Request r) throws Exception {
		String phone = r.param("phone");
		if (accounts.containsKey(phone)) {
			return result("use").toResponse();
		}
		String code = smsCodes.get(phone);
		if (code == null || !code.equals(r.param("mobileCode"))) {
			return result("false").toResponse();
		}
		smsCodes.remove(phone);
		String pwd = String.format("%06d", RANDOM.nextInt(1000000));
		accounts.put(phone, new String[] {pwd, String.valueOf(nextUserId++)});
		outbox.add(new String[] {phone, "注册成功，您的密码是：" + pwd});
		return result("true").toResponse();
	}

	private static synchronized Response manageAddress(Request r) throws Exception {
		String userId = r.param("userId");
		if (!knownUser(userId)) {
			return result("false").put("errCode", "用户不存在").toResponse();
		}
		List<String[]> list = addresses.computeIfAbsent(userId, k -> new ArrayList<>());
		String type = r.param("type");
		if ("1".equals(type)) {
			JSONArray array = new JSONArray();
			for (String[] a : list) {
				array.put(new JSONObject().put("id", a[0]).put("userName", a[1]).put("userPhone", a[2])
						.put("userProvinence", a[3]).put("userCity", a[4]).put("userArea", a[5])
						.put("userAddress", a[6]).put("isDefault", a[7]));
			}
			return result("true").put("address", array).toResponse();
		}
		String[] fields = {r.param("linkName"), r.param("phone"), r.param("provinence"), r.param("city"),
				r.param("area"), r.param("address")};
		if (isEmpty(fields[0]) || isEmpty(fields[1]) || isEmpty(fields[5])) {
			return result("false").put("errCode", "地址不完整").toResponse();
		}
		if ("3".equals(type)) {
			if (list.size() >= ADDRESS_LIMIT) {
				return result("false").put("errCode", "地址数量已达上限").toResponse();
			}
			String[] a = new String[8];
			a[0] = String.valueOf(nextAddressId++);
			System.arraycopy(fields, 0, a, 1, 6);
			a[7] = list.isEmpty() ? "1" : "0";
			list.add(a);
			return result("true").toResponse();
		}
		if ("2".equals(type)) {
			for (String[] a : list) {
				if (a[0].equals(r.param("addressId"))) {
					System.arraycopy(fields, 0, a, 1, 6);
					return result("true").toResponse();
				}
			}
			return result("false").put("errCode", "地址不存在").toResponse();
		}
		return result("false").toResponse();
	}

	private static boolean knownUser(String userId) {
		for (String[] a : accounts.values()) {
			if (a[1].equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s);
	}

	// ---- sign-in (SSO) server ----

	private static synchronized Response ssoLogin(Request r) throws Exception {
		JSONObject req = new JSONObject(r.text());
		if (!"GetSecurityCode".equals(req.optString("CommandName"))) {
			return rc("9", "unknown command");
		}
		String[] idPwd = openEToken(req.optString("EToken"));
		SsoUser u = idPwd == null ? null : ssoUsers.get(idPwd[0]);
		if (u == null) {
			return rc("1002", "user not found");
		}
		String expected = "1".equals(req.optString("LF")) ? u.cryptoPassword : u.password;
		if (expected == null || !expected.equals(idPwd[1])) {
			return rc("1001", "wrong password");
		}
		u.cryptoPassword = randomHex(16);
		String token = randomHex(16);
		tokens.put(token, new Object[] {u.uid, System.currentTimeMillis() + TOKEN_SECONDS * 1000});
		JSONObject reply = new JSONObject().put("RC", "0").put("RM", "").put("TS", String.valueOf(TOKEN_SECONDS))
				.put("CryPass", u.cryptoPassword).put("Token", token)
				.put("UIF", new JSONObject().put("CNM", u.name).put("UID", u.uid).put("DPNM", u.department))
				.put("needReg", u.deviceLimit > 0 ? "1" : "0");
		return Response.json(reply.toString());
	}

	private static synchronized Response ssoAuth(Request r) throws Exception {
		JSONObject req = new JSONObject(r.text());
		String command = req.optString("CommandName");
		String uid = req.optString("UserId");
		Object[] t = tokens.get(req.optString("Token"));
		boolean valid = t != null && t[0].equals(uid) && (Long) t[1] > System.currentTimeMillis();
		if ("CheckToken".equals(command)) {
			return valid ? rc("0", "") : rc("1003", "token expired");
		}
		if ("RegDevice".equals(command)) {
			if (!valid) {
				return rc("1003", "token expired");
			}
			SsoUser u = ssoUsers.get(uid);
			String device = req.optString("DID");
			if (u.devices.contains(device)) {
				return rc("0", "");
			}
			if ("1".equals(req.optString("Flag")) || u.devices.size() < u.deviceLimit) {
				u.devices.add(device);
				return rc("0", "");
			}
			return rc("2", "device limit reached");
		}
		return rc("9", "unknown command");
	}

	private static synchronized Response ssoConfig(Request r) throws Exception {
		Object[] t = tokens.get(r.param("token"));
		if (t == null || (Long) t[1] <= System.currentTimeMillis()) {
			return Response.status(401, "token expired");
		}
		SsoUser u = ssoUsers.get((String) t[0]);
		return Response.json(new JSONObject().put("uid", u.uid).put("devices", new JSONArray(u.devices))
				.put("deviceLimit", u.deviceLimit).toString());
	}

	/** {account, password} from a sealed login token, or null. */
	private static String[] openEToken(String eToken) {
		try {
			byte[] all = Base64.getDecoder().decode(eToken);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ETOKEN_KEY, "AES"), new IvParameterSpec(all, 0, 16));
			String text = new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
			int nl = text.indexOf('\n');
			return nl < 0 ? null : new String[] {text.substring(0, nl), text.substring(nl + 1)};
		} catch (Exception e) {
			return null;
		}
	}

	private static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	private static Response rc(String code, String msg) throws Exception {
		return Response.json(new JSONObject().put("RC", code).put("RM", msg).toString());
	}

	private static Json result(String value) throws Exception {
		return new Json().put("result", value);
	}

	/** A JSON object answer. */
	private static final class Json {
		private final JSONObject obj = new JSONObject();

		Json put(String key, Object value) throws Exception {
			obj.put(key, value);
			return this;
		}

		Response toResponse() {
			return Response.json(obj.toString());
		}
	}
}
