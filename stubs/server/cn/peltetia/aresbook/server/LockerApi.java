/*
 * Serves the team locker-room endpoints by binding each request path to a handler that reads and
 * changes JSONObject records in the Store's tables, keyed by ids from db.nextId(), and rejects bad
 * input or access by throwing Refusal with the message the screens show. Changes are gated by
 * membership() and isManager(), where a team's creator or a member flagged isManager counts as a
 * manager. Replies are built by copying a record through toString() and adding derived fields: the
 * match record, role names, set-piece taker names or lineup player details. Deleting a team or
 * tactic also removes or resets the rows that point at it, such as lineups, board messages,
 * schedules' tactic ids and the default flag.
 */
package cn.peltetia.aresbook.server;

import cn.peltetia.aresbook.server.ApiServer.Refusal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The backend replacement's locker-room endpoints (/api/abTeam/..., /api/abTeamTactics/...): teams and their
 * members, join requests and the message board, honours, the match schedule and tactics with lineups.
 * Tables: teams, teamMembers, teamMessages, teamHonors, teamSchedules, tactics, tacticsLineups (see
 * /tmp/server-tables.md); player stats are read from the ballScores that the career endpoints write.
 */
class LockerApi {
	static final int PAGE_SIZE = 20;

	/** The member role flags, in the order of the member screen, and the name each shows as. */
	static final String[] ROLES = {"isChairman", "isGeneralManager", "isChiefInspector", "isFootballDirector",
			"isHeadCoach", "isCoach", "isLeader", "isScout", "isDoctor", "isCommentary", "isCaptain", "isTeamMember",
			"isCheerLeader", "isFootballBaby", "isFan"};
	static final String[] ROLE_NAMES = {"董事长", "总经理", "总监", "足球主管", "主教练", "教练", "领队", "球探", "医生",
			"解说", "队长", "队员", "啦啦队", "球迷宝贝", "球迷"};

	/** The tactic's own text fields, sent under these names by create.do and update.do. */
	static final String[] TACTICS_FIELDS = {"name", "remark", "peopleNum", "formation", "mentality", "discipline",
			"lineup", "coordination", "passCenter", "breakThrough", "attack", "goal", "rhythm", "lineOfDefense",
			"defense", "getHelp", "possessingAndPassing", "place", "attackFreeKickPass", "attackCornerKickPass"};
	/** The set-piece takers (membership ids): penalty1Id..5Id, freeKick1Id..5Id, cornerKick1Id..5Id. */
	static final String[] TAKERS = {"penalty", "freeKick", "cornerKick"};
	/** Lineup fields: the repeated request key, then the record key. */
	static final String[][] LINEUP_FIELDS = {{"_roles", "role"}, {"_duties", "duty"},
			{"_possessingAndPassings", "possessingAndPassing"}, {"_rhythms", "rhythm"},
			{"_breakThroughs", "breakThrough"}, {"_spaces", "space"}, {"_positionings", "positioning"},
			{"_goals", "goal"}, {"_passCenters", "passCenter"}, {"_lines", "line"}, {"_defences", "defence"},
			{"_attackFreeKicks", "attackFreeKick"}, {"_defenceFreeKicks", "defenceFreeKick"},
			{"_openBalls", "openBall"}, {"_attackCornerKicks", "attackCornerKick"},
			{"_defenceCornerKicks", "defenceCornerKick"}, {"_markings", "marking"}};

	static void register(ApiServer s) {
		Store db = s.store;

		// ---- teams ----
		s.on("/abTeam/myTeamCount.do", r -> myTeams(db, r.user().getLong("id")).size());
		s.on("/abTeam/myTeam.do", r -> {
			long me = r.user().getLong("id");
			JSONArray data = new JSONArray();
			for (JSONObject t : myTeams(db, me)) data.put(teamJson(db, t, me));
			return data;
		});
		s.on("/abTeam/iCreatedTeam.do", r -> {
			long me = r.user().getLong("id");
			JSONArray data = new JSONArray();
			for (JSONObject t : db.table("teams").values()) {
				if (t.getLong("createUserId") == me) data.put(teamJson(db, t, me));
			}
			return data;
		});
		s.on("/abTeam/teamList.do", r -> {
			String name = r.get("name") == null ? "" : r.get("name").trim();
			String city = r.get("city");
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject t : db.table("teams").values()) {
				if (!name.isEmpty() && !t.getString("name").contains(name)) continue;
				if (city != null && !city.isEmpty() && !city.equals(t.getString("city"))) continue;
				found.add(0, t);
			}
			long viewer = viewer(db, r);
			JSONArray data = new JSONArray();
			for (JSONObject t : page(found, r.page(), PAGE_SIZE)) data.put(teamJson(db, t, viewer));
			return data;
		});
		s.on("/abTeam/loadTeam.do", r -> {
			// An unknown team is an empty object, which the team screens read as "没找到球队".
			JSONObject t = db.table("teams").get(parseId(r.get("id")));
			return t == null ? new JSONObject() : teamJson(db, t, viewer(db, r));
		});
		s.on("/abTeam/addTeam.do", r -> {
			JSONObject u = r.user();
			long me = u.getLong("id");
			String name = text(r.get("name")).trim();
			if (name.isEmpty()) throw new Refusal("请输入球队名称");
			List<Long> invited = new ArrayList<>();
			for (String v : r.all("id")) {
				long friend = parseId(v);
				if (!MeApi.areFriends(db, me, friend)) throw new Refusal("只能邀请好友加入球队");
				if (!invited.contains(friend)) invited.add(friend);
			}
			long id = db.nextId();
			JSONObject t = new JSONObject();
			t.put("id", id).put("name", name).put("createUserId", me).put("createTime", now())
					.put("eventTotalGoal", 0).put("logo", "").put("banner", "");
			for (String k : new String[]{"foundDate", "city", "level", "industry", "age", "area", "description"}) {
				t.put(k, text(r.get(k)));
			}
			// The team screens show createTime as the team's founding date (成立时间) and send it back as foundDate.
			if (!t.getString("foundDate").isEmpty()) t.put("createTime", t.getString("foundDate"));
			String banner = r.saveFile("bannerFile");
			if (banner != null) t.put("banner", banner);
			String logo = r.saveFile("logoFile");
			if (logo != null) t.put("logo", logo);
			db.table("teams").put(id, t);
			addMember(db, id, me, true);
			for (long friend : invited) addMember(db, id, friend, false);
			return teamJson(db, t, me);
		});
		s.on("/abTeam/updateTeam.do", r -> {
			long me = r.user().getLong("id");
			JSONObject t = team(db, r.id("id"));
			needManager(db, t, me);
			String name = text(r.get("name")).trim();
			if (name.isEmpty()) throw new Refusal("请输入球队名称");
			t.put("name", name);
			for (String k : new String[]{"foundDate", "city", "level", "industry", "age", "area", "description"}) {
				if (r.get(k) != null) t.put(k, r.get(k));
			}
			if (r.get("foundDate") != null && !r.get("foundDate").isEmpty()) t.put("createTime", r.get("foundDate"));
			// A picture is replaced only when a new one is uploaded; "" or no field keeps the old one.
			String banner = r.saveFile("bannerFile");
			if (banner != null) t.put("banner", banner);
			String logo = r.saveFile("logoFile");
			if (logo != null) t.put("logo", logo);
			return teamJson(db, t, me);
		});
		s.on("/abTeam/deleteTeam.do", r -> {
			long me = r.user().getLong("id");
			JSONObject t = team(db, r.id("teamId"));
			if (t.getLong("createUserId") != me) throw new Refusal("只有创建者才能解散球队");
			long teamId = t.getLong("id");
			List<Long> tactics = new ArrayList<>();
			for (JSONObject x : db.table("tactics").values()) {
				if (x.getLong("abTeamId") == teamId) tactics.add(x.getLong("id"));
			}
			db.table("tacticsLineups").values().removeIf(l -> tactics.contains(l.optLong("abTeamTacticsId")));
			for (String table : new String[]{"teamMembers", "teamMessages", "teamHonors", "teamSchedules", "tactics"}) {
				db.table(table).values().removeIf(x -> x.optLong("abTeamId") == teamId);
			}
			db.table("teams").remove(teamId);
			return null;
		});
		s.on("/abTeam/quit.do", r -> {
			long me = r.user().getLong("id");
			JSONObject t = team(db, r.id("teamId"));
			JSONObject m = membership(db, t.getLong("id"), me);
			if (m == null) throw new Refusal("您不是该球队成员");
			if (t.getLong("createUserId") == me) throw new Refusal("创建者不能退出球队，请解散球队");
			db.table("teamMembers").remove(m.getLong("id"));
			return null;
		});
		s.on("/abTeam/join.do", r -> {
			JSONObject u = r.user();
			long me = u.getLong("id");
			JSONObject t = team(db, r.id("teamId"));
			long teamId = t.getLong("id");
			if (membership(db, teamId, me) != null) throw new Refusal("您已经是该球队成员");
			for (JSONObject msg : db.table("teamMessages").values()) {
				if (msg.getLong("abTeamId") == teamId && "R".equals(msg.getString("type"))
						&& msg.getLong("requestUserId") == me) {
					throw new Refusal("已经申请过了，请等待球队审核");
				}
			}
			JSONObject msg = message(db, teamId, "R", "入队申请", u.getString("name") + "申请加入球队", u);
			msg.put("requestUserId", me).put("image", u.getString("headImg"));
			return null;
		});
		s.on("/abTeam/inviteFriend.do", r -> {
			long me = r.user().getLong("id");
			JSONObject t = team(db, r.id("teamId"));
			long teamId = t.getLong("id");
			if (membership(db, teamId, me) == null) throw new Refusal("您不是该球队成员");
			List<String> ids = r.all("ids");
			if (ids.isEmpty()) throw new Refusal("请选择要邀请的好友");
			List<Long> friends = new ArrayList<>();
			for (String v : ids) {
				long friend = parseId(v);
				if (!MeApi.areFriends(db, me, friend)) throw new Refusal("只能邀请好友加入球队");
				friends.add(friend);
			}
			for (long friend : friends) {
				if (membership(db, teamId, friend) == null) addMember(db, teamId, friend, false);
			}
			return null;
		});
		s.on("/abTeam/acceptJoinTeam.do", r -> {
			JSONObject msg = joinRequest(db, r);
			long teamId = msg.getLong("abTeamId");
			long requester = msg.getLong("requestUserId");
			if (db.users.containsKey(requester) && membership(db, teamId, requester) == null) {
				addMember(db, teamId, requester, false);
			}
			db.table("teamMessages").remove(msg.getLong("id"));
			return null;
		});
		s.on("/abTeam/rejectJoinTeam.do", r -> {
			db.table("teamMessages").remove(joinRequest(db, r).getLong("id"));
			return null;
		});
		s.on("/abTeam/teamMessage.do", r -> {
			long teamId = memberTeam(db, r, "teamId");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject msg : db.table("teamMessages").values()) {
				if (msg.getLong("abTeamId") == teamId) list.add(0, msg);
			}
			JSONArray data = new JSONArray();
			for (JSONObject msg : page(list, r.page(), pageSize(r))) data.put(msg);
			return data;
		});

		// ---- members ----
		s.on("/abTeam/teamMember.do", r -> {
			JSONObject t = team(db, r.id("teamId"));
			JSONArray data = new JSONArray();
			for (JSONObject m : members(db, t.getLong("id"))) data.put(memberJson(db, m));
			return data;
		});
		s.on("/abTeam/updateTeamMember.do", r -> {
			long me = r.user().getLong("id");
			JSONObject m = db.table("teamMembers").get(r.id("id"));
			if (m == null) throw new Refusal("成员不存在");
			needManager(db, team(db, m.getLong("abTeamId")), me);
			int roles = 0;
			for (String role : ROLES) if ("true".equals(r.get(role))) roles++;
			if (roles > 3) throw new Refusal("成员角色最多选3个");
			m.put("number", text(r.get("number")));
			m.put("isManager", "true".equals(r.get("isManager")));
			for (String role : ROLES) m.put(role, "true".equals(r.get(role)));
			return memberJson(db, m);
		});
		s.on("/abTeam/deleteTeamMember.do", r -> {
			long me = r.user().getLong("id");
			JSONObject m = db.table("teamMembers").get(r.id("id"));
			if (m == null) throw new Refusal("成员不存在");
			JSONObject t = team(db, m.getLong("abTeamId"));
			needManager(db, t, me);
			if (m.getLong("abUserId") == t.getLong("createUserId")) throw new Refusal("不能开除球队创建者");
			db.table("teamMembers").remove(m.getLong("id"));
			return null;
		});
		s.on("/abTeam/teamPlayer.do", r -> {
			long teamId = memberTeam(db, r, "teamId");
			JSONArray data = new JSONArray();
			for (JSONObject m : members(db, teamId)) {
				JSONObject u = db.users.get(m.getLong("abUserId"));
				if (u == null) continue;
				int matches = 0;
				int assists = 0;
				double score = 0;
				for (JSONObject b : db.table("ballScores").values()) {
					if (b.optLong("abTeamId") == teamId && b.optLong("abUserId") == u.getLong("id")) {
						matches++;
						assists += b.optInt("assistsNum");
						score += b.optDouble("score", 0);
					}
				}
				JSONObject p = new JSONObject();
				p.put("id", m.getLong("id")).put("abUserId", u.getLong("id")).put("number", m.getString("number"))
						.put("headImg", u.getString("headImg")).put("username", u.getString("username"))
						.put("name", u.getString("name")).put("position", u.getString("position"))
						.put("matchNum", String.valueOf(matches)).put("holdingAttackNum", String.valueOf(assists))
						.put("score", matches == 0 ? "0" : String.format("%.1f", score / matches));
				data.put(p);
			}
			return data;
		});

		// ---- honours ----
		s.on("/abTeam/honorList.do", r -> {
			JSONObject t = team(db, r.id("teamId"));
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject h : db.table("teamHonors").values()) {
				if (h.getLong("abTeamId") == t.getLong("id")) list.add(0, h);
			}
			JSONArray data = new JSONArray();
			for (JSONObject h : list) data.put(h);
			return data;
		});
		s.on("/abTeam/addHonor.do", r -> {
			long me = r.user().getLong("id");
			JSONObject t = team(db, r.id("teamId"));
			needManager(db, t, me);
			long id = db.nextId();
			JSONObject h = new JSONObject();
			h.put("id", id).put("abTeamId", t.getLong("id")).put("grantType", "T").put("createTime", now());
			fillHonor(r, h, "");
			db.table("teamHonors").put(id, h);
			return h;
		});
		s.on("/abTeam/editHonor.do", r -> {
			long me = r.user().getLong("id");
			JSONObject h = honor(db, r.id("id"));
			needManager(db, team(db, h.getLong("abTeamId")), me);
			if ("E".equals(h.getString("grantType"))) throw new Refusal("赛事颁发的荣誉不能编辑");
			fillHonor(r, h, h.getString("image"));
			return h;
		});
		s.on("/abTeam/deleteHonor.do", r -> {
			long me = r.user().getLong("id");
			JSONObject h = honor(db, r.id("id"));
			needManager(db, team(db, h.getLong("abTeamId")), me);
			db.table("teamHonors").remove(h.getLong("id"));
			return null;
		});

		// ---- schedule ----
		s.on("/abTeam/scheduleList.do", r -> {
			long teamId = memberTeam(db, r, "teamId");
			List<JSONObject> list = scheduleOrder(db, teamId);
			JSONArray data = new JSONArray();
			for (JSONObject x : page(list, r.page(), pageSize(r))) data.put(x);
			return data;
		});
		s.on("/abTeam/recentlySchedule.do", r -> {
			// The first match of the schedule list (its edit button edits that row); JSON null when there is
			// none ("最近没有比赛").
			List<JSONObject> list = scheduleOrder(db, memberTeam(db, r, "teamId"));
			return list.isEmpty() ? JSONObject.NULL : list.get(0);
		});
		s.on("/abTeam/saveSchedule.do", r -> {
			JSONObject u = r.user();
			long me = u.getLong("id");
			JSONObject x = null;
			String id = r.get("id");
			if (id != null && !id.isEmpty()) {
				x = schedule(db, parseId(id));
				if (!"P".equals(x.getString("status")) && !"".equals(x.getString("status"))) {
					throw new Refusal("比赛已开启复盘，不能修改");
				}
			}
			JSONObject t = team(db, x != null ? x.getLong("abTeamId") : r.id("teamId"));
			long teamId = t.getLong("id");
			needManager(db, t, me);
			String opponent = r.need("opponentTeamName").trim();
			String matchTime = r.need("matchTime").trim();
			if (parseTime(matchTime) == null) throw new Refusal("比赛时间格式不正确");
			long tacticsId = parseId(r.get("abTeamTacticsId"));
			if (tacticsId != 0) {
				JSONObject tactic = db.table("tactics").get(tacticsId);
				if (tactic == null || tactic.getLong("abTeamId") != teamId) throw new Refusal("战术不存在");
			}
			boolean created = x == null;
			if (created) {
				long newId = db.nextId();
				x = new JSONObject();
				x.put("id", newId).put("abTeamId", teamId).put("status", "P").put("teamGoalNum", 0)
						.put("opponentGoalNum", 0).put("createUserId", me).put("createTime", now());
				db.table("teamSchedules").put(newId, x);
			}
			x.put("opponentTeamName", opponent).put("matchTime", matchTime).put("abTeamTacticsId", tacticsId)
					.put("address", text(r.get("address"))).put("eventName", text(r.get("eventName")));
			if (created) {
				message(db, teamId, "S", "日程安排", matchTime + " 对阵 " + opponent, u)
						.put("abTeamScheduleId", x.getLong("id"));
			}
			return x;
		});
		s.on("/abTeam/deleteSchedule.do", r -> {
			long me = r.user().getLong("id");
			JSONObject x = schedule(db, r.id("id"));
			needManager(db, team(db, x.getLong("abTeamId")), me);
			if ("C".equals(x.getString("status"))) throw new Refusal("已结束的比赛不能删除");
			db.table("teamSchedules").remove(x.getLong("id"));
			return null;
		});

		// ---- tactics ----
		s.on("/abTeamTactics/list.do", r -> {
			long teamId = memberTeam(db, r, "teamId");
			JSONArray data = new JSONArray();
			for (JSONObject t : tacticsOf(db, teamId)) data.put(tacticsJson(db, t));
			return data;
		});
		s.on("/abTeamTactics/getDefault.do", r -> {
			long teamId = memberTeam(db, r, "teamId");
			JSONObject def = null;
			for (JSONObject t : tacticsOf(db, teamId)) if (t.getBoolean("isDefault")) def = t;
			JSONArray lineups = new JSONArray();
			if (def != null) for (JSONObject l : lineups(db, def.getLong("id"))) lineups.put(lineupJson(db, l));
			// No default tactic is a JSON null "tactics", which the tactics page reads as "暂时没有战术".
			return new JSONObject().put("tactics", def == null ? JSONObject.NULL : tacticsJson(db, def))
					.put("lineups", lineups);
		});
		s.on("/abTeamTactics/load.do", r -> {
			long me = r.user().getLong("id");
			JSONObject t = tactic(db, r.id("id"));
			if (membership(db, t.getLong("abTeamId"), me) == null) throw new Refusal("您不是该球队成员");
			JSONArray lineups = new JSONArray();
			for (JSONObject l : lineups(db, t.getLong("id"))) lineups.put(lineupJson(db, l));
			return new JSONObject().put("tactics", tacticsJson(db, t)).put("lineups", lineups);
		});
		s.on("/abTeamTactics/create.do", r -> {
			JSONObject u = r.user();
			long me = u.getLong("id");
			JSONObject team = team(db, r.id("teamId"));
			long teamId = team.getLong("id");
			needManager(db, team, me);
			long id = db.nextId();
			JSONObject t = new JSONObject();
			t.put("id", id).put("abTeamId", teamId).put("createUserId", me).put("createTime", now())
					.put("isDefault", tacticsOf(db, teamId).isEmpty());
			List<JSONObject> lineups = fillTactics(db, r, t, teamId);
			db.table("tactics").put(id, t);
			saveLineups(db, id, lineups);
			message(db, teamId, "T", "战术安排", "发布了新战术：" + t.getString("name"), u).put("tacticsId", id);
			return tacticsJson(db, t);
		});
		s.on("/abTeamTactics/update.do", r -> {
			long me = r.user().getLong("id");
			JSONObject t = tactic(db, r.id("id"));
			long id = t.getLong("id");
			needManager(db, team(db, t.getLong("abTeamId")), me);
			List<JSONObject> lineups = fillTactics(db, r, t, t.getLong("abTeamId"));
			db.table("tacticsLineups").values().removeIf(l -> l.optLong("abTeamTacticsId") == id);
			saveLineups(db, id, lineups);
			return tacticsJson(db, t);
		});
		s.on("/abTeamTactics/setDefault.do", r -> {
			long me = r.user().getLong("id");
			JSONObject t = tactic(db, r.id("id"));
			needManager(db, team(db, t.getLong("abTeamId")), me);
			for (JSONObject x : tacticsOf(db, t.getLong("abTeamId"))) x.put("isDefault", x == t);
			return null;
		});
		s.on("/abTeamTactics/delete.do", r -> {
			long me = r.user().getLong("id");
			JSONObject t = tactic(db, r.id("id"));
			long teamId = t.getLong("abTeamId");
			needManager(db, team(db, teamId), me);
			long id = t.getLong("id");
			db.table("tactics").remove(id);
			db.table("tacticsLineups").values().removeIf(l -> l.optLong("abTeamTacticsId") == id);
			// Matches that named this tactic keep no dangling id; a team with tactics keeps a default one.
			for (JSONObject x : schedules(db, teamId)) {
				if (x.getLong("abTeamTacticsId") == id) x.put("abTeamTacticsId", 0);
			}
			List<JSONObject> left = tacticsOf(db, teamId);
			if (t.getBoolean("isDefault") && !left.isEmpty()) left.get(0).put("isDefault", true);
			return null;
		});
	}

	// ---- records ----

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String text(String v) {
		return v == null ? "" : v;
	}

	/** An id sent as text; missing or empty is 0. */
	static long parseId(String v) {
		try {
			return v == null || v.trim().isEmpty() ? 0 : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			throw new Refusal("参数错误");
		}
	}

	static int pageSize(ApiServer.Req r) {
		long size = parseId(r.get("pageSize"));
		return size > 0 ? (int) size : PAGE_SIZE;
	}

	/** One page (from 1) of a list. */
	static <T> List<T> page(List<T> all, int pageNum, int size) {
		int from = (pageNum - 1) * size;
		if (pageNum < 1 || from >= all.size()) return new ArrayList<>();
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** The user of the request's sessionCode, or 0 when it carries none (screens open to everyone). */
	static long viewer(Store db, ApiServer.Req r) throws JSONException {
		JSONObject u = db.userBySession(r.get("sessionCode"));
		return u == null ? 0 : u.getLong("id");
	}

	static JSONObject team(Store db, long id) {
		JSONObject t = db.table("teams").get(id);
		if (t == null) throw new Refusal("球队不存在");
		return t;
	}

	static JSONObject membership(Store db, long teamId, long userId) {
		for (JSONObject m : db.table("teamMembers").values()) {
			if (m.optLong("abTeamId") == teamId && m.optLong("abUserId") == userId) return m;
		}
		return null;
	}

	/** A team's memberships in the order joined. */
	static List<JSONObject> members(Store db, long teamId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : db.table("teamMembers").values()) if (m.optLong("abTeamId") == teamId) list.add(m);
		return list;
	}

	/** The teams a user belongs to, in the order joined. */
	static List<JSONObject> myTeams(Store db, long userId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : db.table("teamMembers").values()) {
			if (m.optLong("abUserId") != userId) continue;
			JSONObject t = db.table("teams").get(m.optLong("abTeamId"));
			if (t != null) list.add(t);
		}
		return list;
	}

	/** The creator and members marked as managers manage a team. */
	static boolean isManager(Store db, JSONObject team, long userId) {
		if (team.optLong("createUserId") == userId) return true;
		JSONObject m = membership(db, team.optLong("id"), userId);
		return m != null && m.optBoolean("isManager");
	}

	static void needManager(Store db, JSONObject team, long userId) {
		if (!isManager(db, team, userId)) throw new Refusal("非管理员无法进行此项操作");
	}

	/** The team named by the request's field, refused unless the logged-in user is one of its members. */
	static long memberTeam(Store db, ApiServer.Req r, String field) throws JSONException {
		long me = r.user().getLong("id");
		long teamId = team(db, r.id(field)).getLong("id");
		if (membership(db, teamId, me) == null) throw new Refusal("您不是该球队成员");
		return teamId;
	}

	static JSONObject addMember(Store db, long teamId, long userId, boolean manager) throws JSONException {
		long id = db.nextId();
		JSONObject m = new JSONObject();
		m.put("id", id).put("abTeamId", teamId).put("abUserId", userId).put("number", "").put("isManager", manager)
				.put("createTime", now());
		for (String role : ROLES) m.put(role, "isTeamMember".equals(role));
		db.table("teamMembers").put(id, m);
		return m;
	}

	/** The names of a membership's roles, joined with "、". */
	static String roleName(JSONObject m) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ROLES.length; i++) {
			if (!m.optBoolean(ROLES[i])) continue;
			if (sb.length() > 0) sb.append("、");
			sb.append(ROLE_NAMES[i]);
		}
		return sb.toString();
	}

	/** A membership as teamMember.do gives it: the record plus the user's username, name, age and roleName. */
	static JSONObject memberJson(Store db, JSONObject m) throws JSONException {
		JSONObject j = new JSONObject(m.toString());
		JSONObject u = db.users.get(m.getLong("abUserId"));
		j.put("username", u == null ? "" : u.getString("username")).put("name", u == null ? "" : u.getString("name"))
				.put("age", u == null ? 0 : u.optInt("age")).put("roleName", roleName(m));
		return j;
	}

	/**
	 * A team as the team screens read it: the record plus the match record computed from its closed matches,
	 * and whether the viewer (0 = nobody) manages it / belongs to it.
	 */
	static JSONObject teamJson(Store db, JSONObject team, long viewer) throws JSONException {
		JSONObject j = new JSONObject(team.toString());
		int goals = 0, win = 0, draw = 0, lost = 0, total = 0;
		for (JSONObject x : schedules(db, team.getLong("id"))) {
			if (!"C".equals(x.optString("status"))) continue;
			int ours = x.optInt("teamGoalNum");
			int theirs = x.optInt("opponentGoalNum");
			goals += ours;
			total++;
			if (ours > theirs) win++;
			else if (ours == theirs) draw++;
			else lost++;
		}
		j.put("matchTotalGoal", goals).put("winMatch", win).put("drawMatch", draw).put("lostMatch", lost)
				.put("totalMatch", total).put("eventTotalGoal", team.optInt("eventTotalGoal"))
				.put("isManager", viewer != 0 && isManager(db, team, viewer))
				.put("isMember", viewer != 0 && membership(db, team.getLong("id"), viewer) != null);
		return j;
	}

	/** Posts a row on a team's message board. */
	static JSONObject message(Store db, long teamId, String type, String title, String text, JSONObject user)
			throws JSONException {
		long id = db.nextId();
		JSONObject msg = new JSONObject();
		msg.put("id", id).put("abTeamId", teamId).put("type", type).put("title", title).put("message", text)
				.put("name", user.getString("name")).put("createTime", now());
		db.table("teamMessages").put(id, msg);
		return msg;
	}

	/** The join request named by messageId, refused unless the logged-in user manages its team. */
	static JSONObject joinRequest(Store db, ApiServer.Req r) throws JSONException {
		long me = r.user().getLong("id");
		JSONObject msg = db.table("teamMessages").get(r.id("messageId"));
		if (msg == null || !"R".equals(msg.getString("type"))) throw new Refusal("该申请不存在或已处理");
		needManager(db, team(db, msg.getLong("abTeamId")), me);
		return msg;
	}

	static JSONObject honor(Store db, long id) {
		JSONObject h = db.table("teamHonors").get(id);
		if (h == null) throw new Refusal("荣誉不存在");
		return h;
	}

	static void fillHonor(ApiServer.Req r, JSONObject h, String image) throws JSONException {
		String eventName = r.need("eventName").trim();
		if (eventName.isEmpty()) throw new Refusal("请输入赛事名称");
		h.put("eventName", eventName).put("holdTime", text(r.get("holdTime"))).put("trophy", text(r.get("trophy")));
		String saved = r.saveFile("imageFile");
		h.put("image", saved != null ? saved : image);
	}

	static List<JSONObject> schedules(Store db, long teamId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject x : db.table("teamSchedules").values()) if (x.optLong("abTeamId") == teamId) list.add(x);
		return list;
	}

	/**
	 * A team's matches in the order of the schedule page: those still to come, nearest first, then the
	 * past ones, latest first. The first is the "recent" match.
	 */
	static List<JSONObject> scheduleOrder(Store db, long teamId) {
		Date now = new Date();
		List<JSONObject> list = schedules(db, teamId);
		list.sort((a, b) -> {
			Date x = parseTime(a.optString("matchTime")), y = parseTime(b.optString("matchTime"));
			x = x == null ? new Date(0) : x;
			y = y == null ? new Date(0) : y;
			boolean xToCome = !x.before(now), yToCome = !y.before(now);
			if (xToCome != yToCome) return xToCome ? -1 : 1;
			return xToCome ? x.compareTo(y) : y.compareTo(x);
		});
		return list;
	}

	static JSONObject schedule(Store db, long id) {
		JSONObject x = db.table("teamSchedules").get(id);
		if (x == null) throw new Refusal("比赛不存在");
		return x;
	}

	/** Reads "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (month and day may be unpadded). */
	static Date parseTime(String v) {
		if (v == null) return null;
		for (String p : new String[]{"yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d"}) {
			SimpleDateFormat f = new SimpleDateFormat(p);
			f.setLenient(false);
			try {
				return f.parse(v.trim());
			} catch (ParseException e) {
				// next form
			}
		}
		return null;
	}

	static JSONObject tactic(Store db, long id) {
		JSONObject t = db.table("tactics").get(id);
		if (t == null) throw new Refusal("战术不存在");
		return t;
	}

	static List<JSONObject> tacticsOf(Store db, long teamId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject t : db.table("tactics").values()) if (t.optLong("abTeamId") == teamId) list.add(t);
		return list;
	}

	/** A tactic's lineup; a player who has left the team drops out of it. */
	static List<JSONObject> lineups(Store db, long tacticsId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject l : db.table("tacticsLineups").values()) {
			if (l.optLong("abTeamTacticsId") == tacticsId
					&& db.table("teamMembers").containsKey(l.optLong("playerId"))) {
				list.add(l);
			}
		}
		return list;
	}

	/** The name of a membership's user, "" for none (id 0) or a player who has left. */
	static String playerName(Store db, long memberId) {
		JSONObject m = db.table("teamMembers").get(memberId);
		JSONObject u = m == null ? null : db.users.get(m.optLong("abUserId"));
		return u == null ? "" : u.optString("name");
	}

	/** A tactic with the names of its set-piece takers. */
	static JSONObject tacticsJson(Store db, JSONObject t) throws JSONException {
		JSONObject j = new JSONObject(t.toString());
		for (String kind : TAKERS) {
			for (int i = 1; i <= 5; i++) j.put(kind + i + "Name", playerName(db, t.optLong(kind + i + "Id")));
		}
		return j;
	}

	/** A lineup entry with its player's name, shirt number, user id and head image path. */
	static JSONObject lineupJson(Store db, JSONObject l) throws JSONException {
		JSONObject j = new JSONObject(l.toString());
		JSONObject m = db.table("teamMembers").get(l.getLong("playerId"));
		JSONObject u = m == null ? null : db.users.get(m.optLong("abUserId"));
		String head = u == null ? "" : u.optString("headImg");
		// The screens put this behind /api/ximages.do?path=, so only the path part of the head image URL is given.
		int p = head.indexOf("path=");
		j.put("name", u == null ? "" : u.optString("name")).put("number", m == null ? "" : m.optString("number"))
				.put("userId", u == null ? 0 : u.optLong("id"))
				.put("relativeHeadImg", p < 0 ? "" : head.substring(p + 5));
		return j;
	}

	/** Fills a tactic from create.do / update.do and returns its new lineup (not yet stored). */
	static List<JSONObject> fillTactics(Store db, ApiServer.Req r, JSONObject t, long teamId) throws JSONException {
		String name = text(r.get("name")).trim();
		if (name.isEmpty()) throw new Refusal("请输入战术名称");
		if (text(r.get("formation")).isEmpty()) throw new Refusal("请选择阵型");
		for (String kind : TAKERS) {
			for (int i = 1; i <= 5; i++) {
				long player = parseId(r.get(kind + i + "Id"));
				if (player != 0) needPlayer(db, teamId, player);
			}
		}
		List<String> players = r.all("_playerIds");
		List<String> slots = r.all("_positionNums");
		List<JSONObject> lineups = new ArrayList<>();
		for (int i = 0; i < players.size(); i++) {
			long player = parseId(players.get(i));
			needPlayer(db, teamId, player);
			int slot = i < slots.size() ? (int) parseId(slots.get(i)) : 0;
			JSONObject l = new JSONObject();
			l.put("playerId", player).put("positionNum", slot).put("isStarting", slot > 0);
			for (String[] f : LINEUP_FIELDS) {
				List<String> values = r.all(f[0]);
				l.put(f[1], i < values.size() ? values.get(i) : "");
			}
			lineups.add(l);
		}
		for (String k : TACTICS_FIELDS) t.put(k, text(r.get(k)));
		t.put("name", name);
		for (String kind : TAKERS) {
			for (int i = 1; i <= 5; i++) t.put(kind + i + "Id", parseId(r.get(kind + i + "Id")));
		}
		return lineups;
	}

	static void needPlayer(Store db, long teamId, long memberId) {
		JSONObject m = db.table("teamMembers").get(memberId);
		if (m == null || m.optLong("abTeamId") != teamId) throw new Refusal("球员不在本球队");
	}

	static void saveLineups(Store db, long tacticsId, List<JSONObject> lineups) throws JSONException {
		Map<Long, JSONObject> table = db.table("tacticsLineups");
		for (JSONObject l : lineups) {
			long id = db.nextId();
			l.put("id", id).put("abTeamTacticsId", tacticsId);
			table.put(id, l);
		}
	}
}
