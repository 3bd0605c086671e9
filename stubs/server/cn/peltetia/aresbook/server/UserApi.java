package cn.peltetia.aresbook.server;

import cn.peltetia.aresbook.server.ApiServer.Refusal;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/** The backend replacement's account endpoints (/api/abUser/...): register, sessions, SMS, passwords. */
class UserApi {
	private static final Random RANDOM = new Random();

	static void register(ApiServer s) {
		Store db = s.store;
		s.on("/abUser/register.do", r -> {
			String name = r.need("username");
			String password = r.need("password");
			if (db.userByName(name) != null) throw new Refusal("用户名已存在");
			long id = db.nextId();
			JSONObject u = new JSONObject();
			u.put("id", id).put("username", name).put("name", name).put("nickName", name)
					.put("headImg", "").put("sex", "M").put("age", 0)
					.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("city", "").put("province", "").put("email", "").put("mobile", "")
					.put("heavyFoot", "").put("height", "").put("weight", "").put("position", "");
			db.users.put(id, u);
			db.passwords.put(id, password);
			return null;
		});
		s.on("/abUser/login.do", r -> {
			JSONObject u = db.userByName(r.need("username"));
			if (u == null || !db.passwords.get(u.getLong("id")).equals(r.get("password"))) {
				throw new Refusal("用户名或密码错误");
			}
			JSONObject data = new JSONObject(u.toString());
			data.put("sessionCode", db.newSession(u.getLong("id")));
			data.put("token", "chat-" + u.getLong("id"));
			return data;
		});
		s.on("/abUser/heardbeat.do", r -> {
			r.user();
			return null;
		});
		s.on("/abUser/logout.do", r -> {
			r.user();
			db.sessions.remove(r.get("sessionCode"));
			return null;
		});
		s.on("/abUser/getToken.do", r -> "chat-" + r.user().getLong("id"));
		s.on("/abUser/sendSMS.do", r -> {
			String mobile = r.need("mobile");
			if (!mobile.matches("1\\d{10}")) throw new Refusal("手机号码格式不正确");
			JSONObject owner = db.userByMobile(mobile);
			if ("F".equals(r.get("useType")) && owner == null) throw new Refusal("该手机号未绑定用户");
			if ("B".equals(r.get("useType")) && owner != null) throw new Refusal("该手机号已被绑定");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			db.smsCodes.put(mobile, code);
			System.out.println("[server] SMS code for " + mobile + ": " + code);
			return null;
		});
		s.on("/abUser/forgetPassword.do", r -> {
			String mobile = r.need("mobile");
			checkCode(db, mobile, r.get("verificationCode"));
			JSONObject u = db.userByMobile(mobile);
			if (u == null) throw new Refusal("该手机号未绑定用户");
			db.passwords.put(u.getLong("id"), r.need("newPassword"));
			return null;
		});
		s.on("/abUser/changePassword.do", r -> {
			long id = r.user().getLong("id");
			if (!db.passwords.get(id).equals(r.get("oldPassword"))) throw new Refusal("原密码错误");
			db.passwords.put(id, r.need("newPassword"));
			return null;
		});
	}

	/** Refuses a verification code that is not the one last issued for the mobile; a code is used once. */
	static void checkCode(Store db, String mobile, String code) {
		if (code == null || !code.equals(db.smsCodes.get(mobile))) throw new Refusal("验证码错误");
		db.smsCodes.remove(mobile);
	}
}
