package com.talletia.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the maker's identify, value-added-service and screen-service servers: the
 * genuine-phone look-up (mobsupport.example), the screen-service query (rma.vendor.example), the
 * verification codes, activation and repair number (rma.example/service, https rma.service.example/ms),
 * the IMEI change (https rma.service.example/portal) and the phone change (api.example/service).
 * It works on the device records of stubs/data/identify/devices.txt, kept in memory, whose states
 * change as the calls are made. Text messages the real servers send to phones (codes, repair
 * numbers) go to an outbox, read by sms(phone).
 */
public final class IdentifyRoutes {
	/** One device: identity and its screen service. */
	static final class Device {
		String imei;
		String model;
		String produced;
		String until;
		boolean activated;
		String name;
		String phone;
		int times;
		String info;

		boolean hasService() {
			return until != null;
		}

		boolean expired() {
			return LocalDate.now().isAfter(LocalDate.parse(until));
		}
	}

	private static final Map<String, Device> devices = new LinkedHashMap<>();
	/** Codes issued, by purpose ("activate" or the change type) and IMEI: {phone, code}. */
	private static final Map<String, String[]> codes = new HashMap<>();
	private static final Map<String, List<String>> outbox = new HashMap<>();
	private static final Random random = new Random();
	private static int repairCount;

	private IdentifyRoutes() {
	}

	public static void register(StubServer server) {
		reload();
		server.register("mobsupport.example", "/Eagent/Interface/MobBarService.asmx/GetMobBarInfo", IdentifyRoutes::identify);
		server.register("rma.vendor.example", "/ems/getbrokenScreenByImei.html", IdentifyRoutes::query);
		server.register("rma.example", "/service/getValidationCode.html", IdentifyRoutes::changeCode);
		server.register("rma.example", "/service/getValidationInfo.html", IdentifyRoutes::activateCode);
		server.register("rma.example", "/service/getActivationInfo.html", IdentifyRoutes::activation);
		server.register("rma.service.example", "/ms/getActivationInfo.html", IdentifyRoutes::activation);
		server.register("rma.service.example", "/portal/updateImei.html", IdentifyRoutes::updateImei);
		server.register("api.example", "/service/updatePhoneNumber.html", IdentifyRoutes::updatePhone);
	}

	/** Reads the device records again from stubs/data/identify and forgets codes and messages. */
	public static synchronized void reload() {
		devices.clear();
		codes.clear();
		outbox.clear();
		try {
			for (String line : Files.readAllLines(StubServer.data("identify/devices.txt").toPath(), StandardCharsets.UTF_8)) {
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				Device d = new Device();
				d.imei = f[0];
				d.model = f[1];
				d.produced = dash(f[2]);
				d.until = dash(f[3]);
				d.activated = "Y".equals(f[4]);
				d.name = dash(f[5]);
				d.phone = dash(f[6]);
				d.times = Integer.parseInt(f[7]);
				d.info = dash(f[8]);
				devices.put(d.imei, d);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text messages sent to a phone, oldest first. */
	public static synchronized List<String> sms(String phone) {
		return new ArrayList<>(outbox.getOrDefault(phone, new ArrayList<>()));
	}

	/** The IMEIs the screen service is now registered under. */
	public static synchronized boolean hasDevice(String imei) {
		return devices.containsKey(imei);
	}

	private static String dash(String s) {
		return "-".equals(s) ? null : s;
	}

	private static synchronized StubServer.Response identify(StubServer.Request r) {
		Device d = devices.get(String.valueOf(r.param("imei")));
		String body = d == null || d.produced == null ? "<string xmlns=\"http://tempuri.org/\" />"
				: "<string xmlns=\"http://tempuri.org/\">" + d.model + "," + d.produced + "</string>";
		return xml(body);
	}

	/** Codes: 1 none, 2 not activated, 3 expired unactivated, 4 activated, 5 activated expired, 6 wrong phone, 8 error. */
	private static synchronized StubServer.Response query(StubServer.Request r) {
		Device d = devices.get(String.valueOf(r.param("imei")));
		String phone = r.param("phoneNumber");
		StringBuilder b = new StringBuilder("<Result>");
		if (d == null || !d.hasService()) {
			b.append("<Code>1</Code><Info>No value-added service.</Info>");
		} else if (d.info != null) {
			b.append("<Code>8</Code><Info>").append(d.info).append("</Info>");
		} else if (phone != null && d.activated && !phone.equals(d.phone)) {
			b.append("<Code>6</Code><Info>The phone number does not match.</Info>");
		} else {
			int code = (d.activated ? 4 : 2) + (d.expired() ? 1 : 0);
			b.append("<Code>").append(code).append("</Code><Info></Info>");
			b.append("<UserName>").append(d.name == null ? "" : d.name).append("</UserName>");
			b.append("<PhoneNumber>").append(d.phone == null ? "" : d.phone).append("</PhoneNumber>");
			b.append("<Imei>").append(d.imei).append("</Imei>");
			b.append("<CanUseTime>").append(d.times).append("</CanUseTime>");
			b.append("<PhoneType>").append(d.model).append("</PhoneType>");
		}
		return xml(b.append("</Result>").toString());
	}

	/** Codes for a change: type 1 the registered phone, 2 a new phone, 3 the registered phone for an IMEI change. */
	private static synchronized StubServer.Response changeCode(StubServer.Request r) {
		Device d = devices.get(String.valueOf(r.param("imei")));
		String type = String.valueOf(r.param("type"));
		String phone = String.valueOf(r.param("phoneNumber"));
		if (d == null || !d.activated) {
			return answer("0", "The screen service of this IMEI is not active.");
		}
		if (!type.matches("[123]") || !phone.matches("\\d{11,}")) {
			return answer("0", "Wrong request.");
		}
		if (!"2".equals(type) && !phone.equals(d.phone)) {
			return answer("0", "The phone number is not the one registered.");
		}
		String code = issue(type, d.imei, phone);
		return StubServer.Response.json("{\"code\":\"1\",\"message\":\"Sent.\",\"validationCode\":\"" + code + "\"}");
	}

	private static synchronized StubServer.Response activateCode(StubServer.Request r) {
		Device d = devices.get(String.valueOf(r.param("imei")));
		String phone = String.valueOf(r.param("phoneNumber"));
		if (d == null || !d.hasService() || d.activated || d.expired()) {
			return answer("0", "This screen service cannot be activated.");
		}
		if (!phone.matches("\\d{11,}")) {
			return answer("0", "Wrong phone number.");
		}
		issue("activate", d.imei, phone);
		return answer("1", "Sent.");
	}

	/** With isRepeat=1 sends the repair number again; else activates. Code 0 is success. */
	private static synchronized StubServer.Response activation(StubServer.Request r) {
		Device d = devices.get(String.valueOf(r.param("imei")));
		if ("1".equals(r.param("isRepeat"))) {
			if (d == null || !d.hasService() || !d.activated || d.expired() || d.times <= 0) {
				return answer("1", "No repair is available.");
			}
			sendRepairNumber(d);
			return answer("0", "Sent.");
		}
		String name = String.valueOf(r.param("userName")).trim();
		String phone = String.valueOf(r.param("phoneNumber"));
		if (d == null || !d.hasService() || d.expired()) {
			return answer("3", "This screen service cannot be activated.");
		}
		if (d.activated) {
			return answer("2", "This screen service is already active.");
		}
		if (name.isEmpty() || !take("activate", d.imei, phone, r.param("validationCode"))) {
			return answer("4", "The verification code is wrong.");
		}
		d.activated = true;
		d.name = name;
		d.phone = phone;
		sendRepairNumber(d);
		return answer("0", "Activated.");
	}

	private static synchronized StubServer.Response updateImei(StubServer.Request r) {
		Device d = devices.get(String.valueOf(r.param("imei")));
		String newImei = String.valueOf(r.param("newImei"));
		if (d == null || !d.activated) {
			return answer("0", "The screen service of this IMEI is not active.");
		}
		if (!newImei.matches("[0-9A-Fa-f]{14,}") || devices.containsKey(newImei)) {
			return answer("0", "The new IMEI is not valid.");
		}
		if (!take("3", d.imei, d.phone, r.param("validationCode"))) {
			return answer("0", "The verification code is wrong.");
		}
		devices.remove(d.imei);
		d.imei = newImei;
		devices.put(newImei, d);
		return answer("1", "The IMEI is changed.");
	}

	private static synchronized StubServer.Response updatePhone(StubServer.Request r) {
		Device d = devices.get(String.valueOf(r.param("imei")));
		String phone = String.valueOf(r.param("newPhoneNumber"));
		if (d == null || !d.activated) {
			return answer("0", "The screen service of this IMEI is not active.");
		}
		if (!take("2", d.imei, phone, r.param("validationCode"))) {
			return answer("0", "The verification code is wrong.");
		}
		d.phone = phone;
		String name = r.param("userName");
		if (name != null && !name.isEmpty()) {
			d.name = name;
		}
		return answer("1", "The phone number is changed.");
	}

	private static String issue(String purpose, String imei, String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(purpose + ":" + imei, new String[] {phone, code});
		outbox.computeIfAbsent(phone, p -> new ArrayList<>()).add("Verification code " + code);
		return code;
	}

	/** Whether the code issued for this purpose, IMEI and phone is the one given; a right code is used up. */
	private static boolean take(String purpose, String imei, String phone, String code) {
		String[] issued = codes.get(purpose + ":" + imei);
		if (issued == null || !issued[0].equals(phone) || !issued[1].equals(code)) {
			return false;
		}
		codes.remove(purpose + ":" + imei);
		return true;
	}

	private static void sendRepairNumber(Device d) {
		String number = "R" + d.imei.substring(d.imei.length() - 4) + String.format("%04d", ++repairCount);
		outbox.computeIfAbsent(d.phone, p -> new ArrayList<>()).add("Repair number " + number);
	}

	private static StubServer.Response answer(String code, String message) {
		return StubServer.Response.json("{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}");
	}

	private static StubServer.Response xml(String body) {
		return new StubServer.Response(200, "text/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
	}
}
