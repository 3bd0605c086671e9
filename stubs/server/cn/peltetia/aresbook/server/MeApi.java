package cn.peltetia.aresbook.server;

import cn.peltetia.aresbook.server.ApiServer.Refusal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend replacement's "me" endpoints: the profile (/api/abUser/getProfile, editProfile, editHeadImg,
 * bindingMobile), friends and friend requests, my circle posts, comments and praises, and the chat look-ups
 * (/api/chat/...). Tables: friends, friendRequests (see /tmp/server-tables.md). A chat group is a team: group id
 * = team id, its members are the team's members and its managers the team's managers.
 */
class MeApi {

	static void register(ApiServer s) {
		Store db = s.store;

		// ---- profile ----
		s.on("/abUser/getProfile.do", r -> {
			JSONObject u = r.user();
			JSONArray teams = new JSONArray();
			for (JSONObject t : LockerApi.myTeams(db, u.getLong("id"))) {
				teams.put(new JSONObject().put("id", String.valueOf(t.getLong("id"))).put("name", t.getString("name"))
						.put("createUserId", t.getLong("createUserId")));
			}
			return new JSONObject().put("teamList", teams).put("abUserBean", new JSONObject(u.toString()));
		});
		s.on("/abUser/editProfile.do", r -> {
			JSONObject u = r.user();
			String name = r.need("name").trim();
			String nickName = r.need("nickName").trim();
			if (name.isEmpty() || nickName.isEmpty()) throw new Refusal("请填写昵称和姓名！");
			String age = LockerApi.text(r.get("age")).trim();
			int ageValue;
			try {
				ageValue = age.isEmpty() ? 0 : Integer.parseInt(age);
			} catch (NumberFormatException e) {
				throw new Refusal("年龄格式不正确");
			}
			if (ageValue < 0 || ageValue > 150) throw new Refusal("年龄格式不正确");
			String sex = r.get("sex");
			if (sex != null && !sex.equals("M") && !sex.equals("F")) throw new Refusal("性别参数错误");
			u.put("name", name).put("nickName", nickName).put("age", ageValue);
			if (sex != null) u.put("sex", sex);
			for (String k : new String[]{"position", "weight", "height", "heavyFoot", "city"}) {
				if (r.get(k) != null) u.put(k, r.get(k));
			}
			// The form also sends the number it shows; the number itself changes only through bindingMobile.do,
			// which checks the SMS code.
			String head = r.saveFile("headImgFile");
			if (head != null) u.put("headImg", head);
			return null;
		});
		s.on("/abUser/editHeadImg.do", r -> {
			JSONObject u = r.user();
			String head = r.saveFile("headImgFile");
			if (head == null) throw new Refusal("请选择头像图片");
			u.put("headImg", head);
			return null;
		});
		s.on("/abUser/bindingMobile.do", r -> {
			JSONObject u = r.user();
			String mobile = r.need("mobile").trim();
			if (!mobile.matches("1\\d{10}")) throw new Refusal("手机号码格式不正确");
			JSONObject owner = db.userByMobile(mobile);
			if (owner != null && owner != u) throw new Refusal("该手机号已被绑定");
			UserApi.checkCode(db, mobile, r.get("verificationCode"));
			u.put("mobile", mobile);
			return null;
		});

		// ---- friends ----
		s.on("/abUser/searchUser.do", r -> {
			r.user();
			// The screen sends whatever is typed, empty too, and reads the reply as a list without a status check.
			String name = LockerApi.text(r.get("name")).trim();
			JSONArray data = new JSONArray();
			if (name.isEmpty()) return data;
			for (JSONObject u : db.users.values()) {
				if (u.getString("username").contains(name) || u.getString("name").contains(name)
						|| u.getString("nickName").contains(name)) {
					data.put(userSummary(u));
				}
			}
			return data;
		});
		s.on("/abUser/sendFriendRequst.do", r -> {
			long me = r.user().getLong("id");
			long to = LockerApi.parseId(r.need("userId"));
			if (!db.users.containsKey(to)) throw new Refusal("用户不存在");
			if (to == me) throw new Refusal("不能添加自己为好友");
			if (areFriends(db, me, to)) throw new Refusal("对方已经是您的好友");
			for (JSONObject q : db.table("friendRequests").values()) {
				if (q.getLong("fromUserId") == me && q.getLong("toUserId") == to && "S".equals(q.getString("status"))) {
					throw new Refusal("已发送过好友请求，请等待对方处理");
				}
			}
			long id = db.nextId();
			JSONObject q = new JSONObject();
			q.put("id", id).put("fromUserId", me).put("toUserId", to).put("message", LockerApi.text(r.get("message")))
					.put("status", "S").put("createTime", LockerApi.now());
			db.table("friendRequests").put(id, q);
			return null;
		});
		s.on("/abUser/friendRequestList.do", r -> {
			long me = r.user().getLong("id");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject q : db.table("friendRequests").values()) {
				if (q.getLong("toUserId") == me && db.users.containsKey(q.getLong("fromUserId"))) list.add(0, q);
			}
			JSONArray data = new JSONArray();
			for (JSONObject q : list) {
				JSONObject from = db.users.get(q.getLong("fromUserId"));
				data.put(new JSONObject().put("id", q.getLong("id")).put("message", q.getString("message"))
						.put("status", q.getString("status")).put("createTime", q.getString("createTime"))
						.put("fromUser", userSummary(from)));
			}
			return data;
		});
		s.on("/abUser/acceptFriendRequest.do", r -> {
			JSONObject q = myRequest(db, r);
			q.put("status", "A");
			long a = q.getLong("fromUserId");
			long b = q.getLong("toUserId");
			if (!areFriends(db, a, b)) {
				addFriend(db, a, b);
				addFriend(db, b, a);
			}
			return null;
		});
		s.on("/abUser/rejectFriendRequest.do", r -> {
			myRequest(db, r).put("status", "R");
			return null;
		});
		s.on("/abUser/friendList.do", r -> {
			long me = r.user().getLong("id");
			JSONArray data = new JSONArray();
			for (JSONObject f : db.table("friends").values()) {
				JSONObject u = db.users.get(f.getLong("friendId"));
				if (f.getLong("userId") == me && u != null) data.put(userSummary(u));
			}
			return data;
		});
		s.on("/abUser/deleteFriend.do", r -> {
			long me = r.user().getLong("id");
			long friend = LockerApi.parseId(r.need("friendId"));
			if (!areFriends(db, me, friend)) throw new Refusal("对方不是您的好友");
			db.table("friends").values().removeIf(f -> f.optLong("userId") == me && f.optLong("friendId") == friend
					|| f.optLong("userId") == friend && f.optLong("friendId") == me);
			return null;
		});
		s.on("/abUser/friendProfile.do", r -> {
			// Open to visitors too: without a session the status is simply "".
			long viewer = LockerApi.viewer(db, r);
			JSONObject u = db.users.get(LockerApi.parseId(r.need("id")));
			if (u == null) throw new Refusal("用户不存在");
			long id = u.getLong("id");
			JSONObject bean = new JSONObject(u.toString());
			String status = "";
			if (viewer != 0 && areFriends(db, viewer, id)) {
				status = "A";
			} else if (viewer != 0) {
				for (JSONObject q : db.table("friendRequests").values()) {
					if (q.getLong("fromUserId") == viewer && q.getLong("toUserId") == id
							&& "S".equals(q.getString("status"))) {
						status = "S";
					}
				}
			}
			bean.put("friendStatus", status);
			JSONArray teams = new JSONArray();
			for (JSONObject t : LockerApi.myTeams(db, id)) {
				teams.put(new JSONObject().put("id", t.getLong("id")).put("name", t.getString("name"))
						.put("createUserId", t.getLong("createUserId")));
			}
			// The player's matches (newest first, one page) and totals, from the scores the match reviews record.
			List<JSONObject> scores = new ArrayList<>();
			int goals = 0;
			int assists = 0;
			double score = 0;
			for (JSONObject b : db.table("ballScores").values()) {
				if (b.optLong("abUserId") != id) continue;
				scores.add(0, b);
				goals += b.optInt("goalNum");
				assists += b.optInt("assistsNum");
				score += b.optDouble("score", 0);
			}
			JSONArray pageList = new JSONArray();
			for (JSONObject b : LockerApi.page(scores, 1, LockerApi.PAGE_SIZE)) {
				JSONObject team = db.table("teams").get(b.optLong("abTeamId"));
				JSONObject match = db.table("teamSchedules").get(b.optLong("abTeamScheduleId"));
				pageList.put(new JSONObject().put("id", String.valueOf(b.optLong("id")))
						.put("matchTime", match == null ? "" : match.optString("matchTime"))
						.put("teamName1", team == null ? "" : team.optString("name"))
						.put("teamName2", match == null ? "" : match.optString("opponentTeamName"))
						.put("goalNum", String.valueOf(b.optInt("goalNum")))
						.put("assistsNum", String.valueOf(b.optInt("assistsNum")))
						.put("score", String.valueOf(b.optDouble("score", 0))));
			}
			JSONObject total = new JSONObject().put("sumGoalNum", String.valueOf(goals))
					.put("sumAssistsNum", String.valueOf(assists))
					.put("avgSocre", scores.isEmpty() ? "0" : String.format("%.1f", score / scores.size()));
			return new JSONObject().put("total", total).put("teamList", teams).put("pageList", pageList)
					.put("friendBean", bean);
		});

		// ---- my circle activity ----
		s.on("/abUser/myPost.do", r -> {
			long me = r.user().getLong("id");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject p : db.table("circlePosts").values()) if (p.getLong("abUserId") == me) list.add(0, p);
			JSONArray data = new JSONArray();
			for (JSONObject p : LockerApi.page(list, r.page(), LockerApi.PAGE_SIZE)) data.put(CircleApi.postJson(db, p));
			return data;
		});
		s.on("/abUser/myComment.do", r -> {
			long me = r.user().getLong("id");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject c : db.table("circleComments").values()) if (c.getLong("abUserId") == me) list.add(0, c);
			JSONArray data = new JSONArray();
			for (JSONObject c : LockerApi.page(list, r.page(), LockerApi.PAGE_SIZE)) {
				JSONObject post = db.table("circlePosts").get(c.getLong("postId"));
				data.put(CircleApi.commentJson(db, c).put("postTitle", post == null ? "" : post.getString("title")));
			}
			return data;
		});
		s.on("/abUser/myPraise.do", r -> {
			// Praises others and I gave to my posts ("P") and my comments ("C"), newest first.
			long me = r.user().getLong("id");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject pr : db.table("circlePraises").values()) {
				JSONObject target = CircleApi.praised(db, pr);
				if (target != null && target.getLong("abUserId") == me) list.add(0, pr);
			}
			JSONArray data = new JSONArray();
			for (JSONObject pr : LockerApi.page(list, r.page(), LockerApi.PAGE_SIZE)) {
				JSONObject target = CircleApi.praised(db, pr);
				boolean post = "P".equals(pr.getString("type"));
				JSONObject p = post ? target : db.table("circlePosts").get(target.getLong("postId"));
				JSONObject by = db.users.get(pr.getLong("abUserId"));
				data.put(new JSONObject().put("type", pr.getString("type"))
						.put("abUserName", by == null ? "" : by.getString("name"))
						.put("content", target.getString("content")).put("createTime", pr.getString("createTime"))
						.put("postId", p.getLong("id")).put("postTitle", p.getString("title"))
						.put("praiseNum", CircleApi.praiseNum(db, pr.getString("type"), target.getLong("id"))));
			}
			return data;
		});

		// ---- chat ----
		s.on("/chat/userInfo.do", r -> {
			JSONObject u = db.users.get(LockerApi.parseId(r.need("userId")));
			if (u == null) throw new Refusal("用户不存在");
			return new JSONObject().put("id", u.getLong("id")).put("name", u.getString("name"))
					.put("portraitUri", u.getString("headImg"));
		});
		s.on("/chat/myGroups.do", r -> {
			long me = r.user().getLong("id");
			JSONArray data = new JSONArray();
			for (JSONObject t : LockerApi.myTeams(db, me)) data.put(groupJson(db, t, me));
			return data;
		});
		s.on("/chat/groupInfo.do", r -> {
			long me = r.user().getLong("id");
			return groupJson(db, group(db, r, me), me);
		});
		s.on("/chat/groupMember.do", r -> {
			long me = r.user().getLong("id");
			JSONObject t = group(db, r, me);
			JSONArray data = new JSONArray();
			for (JSONObject m : LockerApi.members(db, t.getLong("id"))) {
				JSONObject u = db.users.get(m.getLong("abUserId"));
				if (u == null) continue;
				data.put(new JSONObject().put("id", u.getLong("id")).put("name", u.getString("name"))
						.put("isManager", LockerApi.isManager(db, t, u.getLong("id")))
						.put("portraitUri", u.getString("headImg")));
			}
			return data;
		});
		s.on("/chat/updateGroupManager.do", r -> {
			long me = r.user().getLong("id");
			JSONObject t = group(db, r, me);
			LockerApi.needManager(db, t, me);
			long userId = LockerApi.parseId(r.need("userId"));
			JSONObject m = LockerApi.membership(db, t.getLong("id"), userId);
			if (m == null) throw new Refusal("该用户不在群组中");
			if (userId == t.getLong("createUserId")) throw new Refusal("不能更改群组创建者的管理员身份");
			m.put("isManager", "true".equals(r.get("isManager")));
			return null;
		});
	}

	static boolean areFriends(Store db, long a, long b) {
		for (JSONObject f : db.table("friends").values()) {
			if (f.optLong("userId") == a && f.optLong("friendId") == b) return true;
		}
		return false;
	}

	static void addFriend(Store db, long userId, long friendId) throws JSONException {
		long id = db.nextId();
		db.table("friends").put(id, new JSONObject().put("id", id).put("userId", userId).put("friendId", friendId)
				.put("createTime", LockerApi.now()));
	}

	/** The user keys the friend screens show in lists. */
	static JSONObject userSummary(JSONObject u) throws JSONException {
		return new JSONObject().put("id", u.getLong("id")).put("username", u.getString("username"))
				.put("name", u.getString("name")).put("nickName", u.getString("nickName"))
				.put("headImg", u.getString("headImg"));
	}

	/** The pending friend request named by requestId, refused unless it was sent to the logged-in user. */
	static JSONObject myRequest(Store db, ApiServer.Req r) throws JSONException {
		long me = r.user().getLong("id");
		JSONObject q = db.table("friendRequests").get(LockerApi.parseId(r.need("requestId")));
		if (q == null || q.getLong("toUserId") != me) throw new Refusal("好友请求不存在");
		if (!"S".equals(q.getString("status"))) throw new Refusal("该好友请求已处理");
		return q;
	}

	/** The team behind a chat group id, refused unless the logged-in user belongs to it. */
	static JSONObject group(Store db, ApiServer.Req r, long me) {
		JSONObject t = db.table("teams").get(LockerApi.parseId(r.need("groupId")));
		if (t == null) throw new Refusal("群组不存在");
		if (LockerApi.membership(db, t.optLong("id"), me) == null) throw new Refusal("您不在该群组中");
		return t;
	}

	static JSONObject groupJson(Store db, JSONObject team, long me) throws JSONException {
		return new JSONObject().put("id", team.getLong("id")).put("name", team.getString("name"))
				.put("portraitUri", team.getString("logo")).put("isManager", LockerApi.isManager(db, team, me));
	}
}
