package cn.peltetia.aresbook.server;

import cn.peltetia.aresbook.server.ApiServer.Refusal;
import cn.peltetia.aresbook.server.ApiServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend replacement's campaign endpoints (/api/abEvent/...): campaigns with their managers,
 * follows and complaints, team registrations and their audit, groups, the match schedule with
 * stats, goals and cards, team and player rankings computed from the finished matches, honours
 * and notices. Teams and their members are the locker's records (see /tmp/server-tables.md).
 */
class CampaignApi {
	static final int PAGE_SIZE = 20;
	// the locker's tables, read here
	static final String TEAMS = "teams";
	static final String MEMBERS = "teamMembers";
	static final String TEAM_HONORS = "teamHonors";
	// this area's tables
	static final String EVENTS = "events";
	static final String MANAGERS = "eventManagers";
	static final String ATTENTIONS = "eventAttentions";
	static final String COMPLAINTS = "eventComplaints";
	static final String JOINS = "eventJoins";
	static final String MATCHES = "eventSchedules";
	static final String GOALS = "eventScheduleGoals";
	static final String CARDS = "eventScheduleCards";
	static final String HONORS = "eventHonors";
	static final String NOTICES = "eventNotices";
	/** The fields of a campaign that saveEvent.do takes as they are typed. */
	static final String[] EVENT_FIELDS = {"name", "sponsor", "coOrganizer", "area", "cutOffDateTime", "level",
			"industry", "age", "address", "description", "rankingRules", "city"};
	/** The stats of a match that editEventSchedule.do takes, each as text ("" = not recorded). */
	static final String[] MATCH_STATS = {"teamShoot", "teamGoalOn", "yellowCard", "redCard", "ballControlRate",
			"foulNum", "passTheBallNum", "cornerNum", "offsideNum", "stealsNum"};

	static void register(ApiServer s) {
		Store db = s.store;

		// ---- campaigns ----
		s.on("/abEvent/canCreateEvent.do", r -> {
			long me = r.user().getLong("id");
			// the conditions the app lists when this is false: manager of a team of at least 5 players
			for (JSONObject team : LockerApi.myTeams(db, me)) {
				if (LockerApi.isManager(db, team, me) && LockerApi.members(db, team.getLong("id")).size() >= 5) return true;
			}
			return false;
		});
		s.on("/abEvent/saveEvent.do", r -> {
			long me = r.user().getLong("id");
			String status = r.need("status");
			if (!status.equals("D") && !status.equals("V")) throw new Refusal("参数错误 status");
			JSONObject event;
			if (r.get("abEventId") != null) {
				event = event(db, r.id("abEventId"));
				checkManager(db, event, me);
				if (event.getString("status").equals("V") && status.equals("D")) throw new Refusal("已发布的赛事不能存为草稿");
				event = new JSONObject(event.toString());
			} else {
				event = new JSONObject().put("id", 0L).put("createUserId", me).put("createTime", now())
						.put("banner", "").put("logo", "").put("rankingRules", "SNS");
				for (String f : EVENT_FIELDS) if (!event.has(f)) event.put(f, "");
			}
			for (String f : EVENT_FIELDS) if (r.get(f) != null && !r.get(f).isEmpty()) event.put(f, r.get(f));
			if (event.getString("name").isEmpty() || event.getString("sponsor").isEmpty()
					|| event.getString("coOrganizer").isEmpty()) {
				throw new Refusal("请填写基本信息！");
			}
			if (status.equals("V")) {
				for (String f : new String[] {"level", "age", "industry", "area", "city", "address"}) {
					if (event.getString(f).isEmpty()) throw new Refusal("请填写完整信息！");
				}
			}
			String banner = r.saveFile("bannerFile");
			if (banner != null) event.put("banner", banner);
			String logo = r.saveFile("logoFile");
			if (logo != null) event.put("logo", logo);
			event.put("status", status);
			if (event.getLong("id") == 0) event.put("id", db.nextId());
			db.table(EVENTS).put(event.getLong("id"), event);
			return null;
		});
		s.on("/abEvent/loadEvent.do", r -> {
			JSONObject event = event(db, r.id("abEventId"));
			JSONObject user = db.userBySession(r.get("sessionCode"));
			long me = user == null ? 0 : user.getLong("id");
			boolean manager = isManager(db, event, me);
			if (!event.getString("status").equals("V") && !manager) throw new Refusal("赛事尚未发布");
			JSONObject data = new JSONObject(event.toString());
			String created = event.getString("createTime");
			data.put("date", created.substring(0, 10)).put("time", created.substring(11));
			data.put("isAttention", find(db, ATTENTIONS, event.getLong("id"), me) != null);
			data.put("isManager", manager);
			return data;
		});
		s.on("/abEvent/hotEventList.do", r -> {
			String city = r.get("city");
			List<JSONObject> hot = new ArrayList<>();
			for (JSONObject e : db.table(EVENTS).values()) {
				if (e.getString("status").equals("V") && (city == null || city.equals(e.getString("city")))) hot.add(e);
			}
			// most followed first, then the newest
			hot.sort(Comparator.comparingInt((JSONObject e) -> -rows(db, ATTENTIONS, "abEventId", e.optLong("id")).size())
					.thenComparing(e -> e.optString("createTime"), Comparator.reverseOrder()));
			JSONArray banners = new JSONArray();
			for (JSONObject e : hot) {
				if (banners.length() < 5 && !e.getString("banner").isEmpty()) banners.put(eventItem(e));
			}
			JSONArray all = new JSONArray();
			for (JSONObject e : page(hot, r.page())) all.put(eventItem(e));
			return new JSONObject().put("bannerList", banners).put("all", all);
		});
		s.on("/abEvent/myAttentionEventList.do", r -> {
			long me = r.user().getLong("id");
			List<JSONObject> followed = new ArrayList<>();
			for (JSONObject a : rows(db, ATTENTIONS, "abUserId", me)) {
				JSONObject e = db.table(EVENTS).get(a.getLong("abEventId"));
				if (e != null) followed.add(e);
			}
			newestFirst(followed);
			JSONArray data = new JSONArray();
			for (JSONObject e : page(followed, r.page())) data.put(eventItem(e));
			return data;
		});
		s.on("/abEvent/myEventList.do", r -> {
			List<JSONObject> mine = newestFirst(rows(db, EVENTS, "createUserId", r.user().getLong("id")));
			JSONArray data = new JSONArray();
			for (JSONObject e : page(mine, r.page())) data.put(eventItem(e));
			return data;
		});
		s.on("/abEvent/attention.do", r -> {
			long me = r.user().getLong("id");
			JSONObject event = event(db, r.id("abEventId"));
			JSONObject follow = find(db, ATTENTIONS, event.getLong("id"), me);
			if ("A".equals(r.get("type"))) {
				if (!event.getString("status").equals("V")) throw new Refusal("赛事尚未发布");
				if (follow == null) add(db, ATTENTIONS, new JSONObject().put("abEventId", event.getLong("id")).put("abUserId", me));
			} else if ("R".equals(r.get("type"))) {
				if (follow != null) db.table(ATTENTIONS).remove(follow.getLong("id"));
			} else {
				throw new Refusal("参数错误 type");
			}
			return null;
		});
		s.on("/abEvent/complaint.do", r -> {
			long me = r.user().getLong("id");
			JSONObject event = event(db, r.id("abEventId"));
			if (find(db, COMPLAINTS, event.getLong("id"), me) == null) {
				add(db, COMPLAINTS, new JSONObject().put("abEventId", event.getLong("id")).put("abUserId", me)
						.put("createTime", now()));
			}
			return null;
		});
		s.on("/abEvent/revoke.do", r -> {
			JSONObject event = event(db, r.id("abEventId"));
			checkManager(db, event, r.user().getLong("id"));
			// a revoked campaign is gone: the lists and lookups skip what refers to it
			db.table(EVENTS).remove(event.getLong("id"));
			for (JSONObject j : rows(db, JOINS, "abEventId", event.getLong("id"))) syncEventGoals(db, j.getLong("abTeamId"));
			return null;
		});

		// ---- managers ----
		s.on("/abEvent/managerList.do", r -> {
			r.user();
			JSONObject event = event(db, r.id("eventId"));
			JSONArray data = new JSONArray();
			for (JSONObject m : rows(db, MANAGERS, "abEventId", event.getLong("id"))) {
				JSONObject u = db.users.get(m.getLong("abUserId"));
				if (u == null) continue;
				data.put(new JSONObject().put("id", u.getLong("id")).put("age", u.optInt("age"))
						.put("city", u.optString("city")).put("createTime", u.optString("createTime"))
						.put("email", u.optString("email")).put("name", userName(u))
						.put("nickName", u.optString("nickName")).put("headImg", u.optString("headImg")));
			}
			return data;
		});
		s.on("/abEvent/addManager.do", r -> {
			JSONObject event = event(db, r.id("eventId"));
			checkManager(db, event, r.user().getLong("id"));
			List<String> ids = r.all("ids");
			if (ids.isEmpty()) throw new Refusal("请选择管理员");
			for (String id : ids) {
				long userId;
				try {
					userId = Long.parseLong(id.trim());
				} catch (NumberFormatException e) {
					throw new Refusal("参数错误 ids");
				}
				if (!db.users.containsKey(userId)) throw new Refusal("用户不存在");
				if (!isManager(db, event, userId)) {
					add(db, MANAGERS, new JSONObject().put("abEventId", event.getLong("id")).put("abUserId", userId));
				}
			}
			return null;
		});
		s.on("/abEvent/removeManager.do", r -> {
			JSONObject event = event(db, r.id("eventId"));
			checkManager(db, event, r.user().getLong("id"));
			JSONObject m = find(db, MANAGERS, event.getLong("id"), r.id("userId"));
			if (m == null) throw new Refusal("管理员不存在");
			db.table(MANAGERS).remove(m.getLong("id"));
			return null;
		});

		// ---- registrations ----
		s.on("/abEvent/myTeamList.do", r -> {
			long me = r.user().getLong("id");
			JSONArray data = new JSONArray();
			for (JSONObject team : LockerApi.myTeams(db, me)) data.put(LockerApi.teamJson(db, team, me));
			return data;
		});
		s.on("/abEvent/teamMembers.do", r -> {
			r.user();
			JSONObject team = LockerApi.team(db, r.id("abTeamId"));
			JSONArray data = new JSONArray();
			for (JSONObject m : LockerApi.members(db, team.getLong("id"))) {
				JSONObject u = db.users.get(m.getLong("abUserId"));
				if (u == null) continue;
				data.put(new JSONObject().put("id", m.getLong("id")).put("roleUserKey", String.valueOf(m.getLong("id")))
						.put("roleName", LockerApi.roleName(m)).put("number", m.optString("number"))
						.put("name", userName(u)).put("username", u.optString("username"))
						.put("nickname", u.optString("nickName")));
			}
			return data;
		});
		s.on("/abEvent/join.do", r -> {
			long me = r.user().getLong("id");
			JSONObject event = event(db, r.id("abEventId"));
			long teamId = LockerApi.team(db, r.id("abTeamId")).getLong("id");
			if (!event.getString("status").equals("V")) throw new Refusal("赛事尚未发布");
			Date cutOff = parseTime(event.getString("cutOffDateTime"));
			if (cutOff != null && cutOff.before(new Date())) throw new Refusal("报名已截止");
			if (LockerApi.membership(db, teamId, me) == null) throw new Refusal("您不是该球队的成员");
			String name = r.need("name");
			String phone = r.need("phone");
			if (!phone.matches("\\d{11}")) throw new Refusal("请输入正确手机号码");
			List<String> keys = r.all("roleUserKey");
			if (keys.isEmpty()) throw new Refusal("参赛阵容尚未选择！");
			JSONArray lineup = new JSONArray();
			for (String key : keys) {
				JSONObject m = null;
				try {
					m = db.table(MEMBERS).get(Long.parseLong(key.trim()));
				} catch (NumberFormatException ignored) {
				}
				if (m == null || m.getLong("abTeamId") != teamId) throw new Refusal("参赛队员不是该球队的成员");
				lineup.put(String.valueOf(m.getLong("id")));
			}
			JSONObject join = null;
			for (JSONObject j : rows(db, JOINS, "abEventId", event.getLong("id"))) {
				if (j.getLong("abTeamId") == teamId) join = j;
			}
			if (join == null) {
				join = add(db, JOINS, new JSONObject().put("abEventId", event.getLong("id")).put("abTeamId", teamId)
						.put("matchGroup", "").put("isSeed", false));
			} else if (!join.getString("status").equals("R")) {
				// only a refused registration may be sent again
				throw new Refusal("该球队已报名该赛事");
			}
			join.put("abUserId", me).put("name", name).put("phone", phone)
					.put("description", r.get("description") == null ? "" : r.get("description"))
					.put("roleUserKeyList", lineup).put("status", "E").put("createTime", now());
			return null;
		});
		s.on("/abEvent/myJoinEventList.do", r -> {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject j : rows(db, JOINS, "abUserId", r.user().getLong("id"))) {
				if (db.table(EVENTS).containsKey(j.getLong("abEventId"))) mine.add(j);
			}
			newestFirst(mine);
			JSONArray data = new JSONArray();
			for (JSONObject j : page(mine, r.page())) {
				JSONObject event = db.table(EVENTS).get(j.getLong("abEventId"));
				data.put(new JSONObject().put("id", j.getLong("id")).put("eventName", event.getString("name"))
						.put("city", event.getString("city")).put("createTime", j.getString("createTime"))
						.put("logo", event.getString("logo")).put("teamName", teamName(db, j.getLong("abTeamId")))
						.put("status", j.getString("status")));
			}
			return data;
		});
		s.on("/abEvent/joinTeamList.do", r -> {
			JSONObject event = event(db, r.id("abEventId"));
			checkManager(db, event, r.user().getLong("id"));
			JSONArray data = new JSONArray();
			for (JSONObject j : rows(db, JOINS, "abEventId", event.getLong("id"))) {
				data.put(new JSONObject().put("id", j.getLong("id")).put("createTime", j.getString("createTime"))
						.put("description", j.getString("description")).put("eventName", event.getString("name"))
						.put("logo", teamLogo(db, j.getLong("abTeamId"))).put("name", j.getString("name"))
						.put("phone", j.getString("phone")).put("teamName", teamName(db, j.getLong("abTeamId")))
						.put("status", j.getString("status")));
			}
			return data;
		});
		s.on("/abEvent/loadJoinTeam.do", r -> {
			long me = r.user().getLong("id");
			JSONObject join = join(db, r.id("id"));
			JSONObject event = event(db, join.getLong("abEventId"));
			if (join.getLong("abUserId") != me && !isManager(db, event, me)) throw new Refusal("您无权查看该报名");
			JSONObject bean = new JSONObject().put("name", join.getString("name")).put("phone", join.getString("phone"))
					.put("teamName", teamName(db, join.getLong("abTeamId"))).put("description", join.getString("description"))
					.put("status", join.getString("status")).put("abEventId", join.getLong("abEventId"))
					.put("abTeamId", join.getLong("abTeamId"));
			return new JSONObject().put("abEventUserJoinBean", bean).put("roleUserKeyList", join.getJSONArray("roleUserKeyList"));
		});
		s.on("/abEvent/joinAudit.do", r -> {
			long me = r.user().getLong("id");
			JSONObject join = join(db, r.id("id"));
			checkManager(db, event(db, join.getLong("abEventId")), me);
			String type = r.need("type");
			if (!type.equals("A") && !type.equals("R") && !type.equals("E")) throw new Refusal("参数错误 type");
			join.put("status", type);
			return null;
		});

		// ---- groups ----
		s.on("/abEvent/groupList.do", r -> {
			JSONObject event = event(db, r.id("abEventId"));
			JSONArray data = new JSONArray();
			for (JSONObject j : approved(db, event.getLong("id"))) {
				data.put(new JSONObject().put("id", j.getLong("id")).put("matchGroup", j.getString("matchGroup"))
						.put("teamName", teamName(db, j.getLong("abTeamId"))).put("isSeed", j.getBoolean("isSeed")));
			}
			return data;
		});
		s.on("/abEvent/saveGroup.do", r -> {
			long me = r.user().getLong("id");
			JSONObject join = join(db, r.id("id"));
			checkManager(db, event(db, join.getLong("abEventId")), me);
			String group = r.get("matchGroup");
			join.put("matchGroup", group == null || group.equals("-") ? "" : group);
			join.put("isSeed", "true".equals(r.get("isSeed")));
			return null;
		});

		// ---- schedule ----
		s.on("/abEvent/getAllTeam.do", r -> {
			JSONObject event = event(db, r.id("abEventId"));
			String group = r.get("matchGroup");
			JSONArray data = new JSONArray();
			for (JSONObject j : approved(db, event.getLong("id"))) {
				if (group != null && !group.equals(j.getString("matchGroup"))) continue;
				data.put(new JSONObject().put("id", j.getLong("abTeamId")).put("name", teamName(db, j.getLong("abTeamId"))));
			}
			return data;
		});
		s.on("/abEvent/addEventSchedule.do", r -> {
			JSONObject event = event(db, r.id("abEventId"));
			checkManager(db, event, r.user().getLong("id"));
			long team1 = r.id("teamId1");
			long team2 = r.id("teamId2");
			if (team1 == team2) throw new Refusal("主队和客队不能相同");
			if (approvedJoin(db, event.getLong("id"), team1) == null || approvedJoin(db, event.getLong("id"), team2) == null) {
				throw new Refusal("球队未通过该赛事的报名审核");
			}
			String time = r.need("matchDateTime");
			if (parseTime(time) == null) throw new Refusal("比赛时间格式不正确");
			String group = r.get("matchGroup");
			JSONObject match = new JSONObject().put("abEventId", event.getLong("id")).put("matchDateTime", time)
					.put("matchRound", r.get("matchRound") == null ? "" : r.get("matchRound"))
					.put("matchGroup", group == null || group.equals("-") ? "" : group)
					.put("address", r.get("address") == null ? "" : r.get("address"))
					.put("teamId1", team1).put("teamId2", team2).put("isFinished", false);
			for (String stat : MATCH_STATS) match.put(stat + "1", "").put(stat + "2", "");
			add(db, MATCHES, match);
			return null;
		});
		s.on("/abEvent/eventScheduleList.do", r -> {
			JSONObject event = event(db, r.id("abEventId"));
			List<JSONObject> matches = rows(db, MATCHES, "abEventId", event.getLong("id"));
			matches.sort(Comparator.comparing((JSONObject m) -> m.optString("matchDateTime")));
			Map<String, JSONArray> days = new LinkedHashMap<>();
			for (JSONObject m : matches) {
				String time = m.getString("matchDateTime");
				int[] score = score(db, m);
				JSONObject item = new JSONObject().put("id", m.getLong("id"))
						.put("teamIcon1", teamLogo(db, m.getLong("teamId1"))).put("teamIcon2", teamLogo(db, m.getLong("teamId2")))
						.put("teamName1", teamName(db, m.getLong("teamId1"))).put("teamName2", teamName(db, m.getLong("teamId2")))
						.put("matchTime", time).put("matchRound", m.getString("matchRound"))
						.put("matchGroup", m.getString("matchGroup"))
						.put("teamGoalIn1", scoreText(db, m, score[0])).put("teamGoalIn2", scoreText(db, m, score[1]));
				days.computeIfAbsent(time.substring(0, 10), k -> new JSONArray()).put(item);
			}
			JSONArray data = new JSONArray();
			for (Map.Entry<String, JSONArray> day : days.entrySet()) {
				data.put(new JSONObject().put("date", day.getKey()).put("scheduleList", day.getValue()));
			}
			return data;
		});
		s.on("/abEvent/loadEventSchedule.do", r -> {
			JSONObject m = match(db, r.id("abEventScheduleId"));
			JSONObject event = event(db, m.getLong("abEventId"));
			int[] score = score(db, m);
			JSONObject data = new JSONObject().put("address", m.getString("address")).put("name", event.getString("name"))
					.put("matchTime", m.getString("matchDateTime"))
					.put("teamId1", m.getLong("teamId1")).put("teamId2", m.getLong("teamId2"))
					.put("teamName1", teamName(db, m.getLong("teamId1"))).put("teamName2", teamName(db, m.getLong("teamId2")))
					.put("teamIcon1", teamLogo(db, m.getLong("teamId1"))).put("teamIcon2", teamLogo(db, m.getLong("teamId2")))
					.put("isFinished", m.getBoolean("isFinished"))
					.put("teamGoalIn1", scoreText(db, m, score[0])).put("teamGoalIn2", scoreText(db, m, score[1]));
			for (String stat : MATCH_STATS) data.put(stat + "1", m.getString(stat + "1")).put(stat + "2", m.getString(stat + "2"));
			return data;
		});
		s.on("/abEvent/editEventSchedule.do", r -> {
			JSONObject m = openMatch(db, r, r.id("abEventScheduleId"));
			for (String stat : MATCH_STATS) {
				for (String side : new String[] {"1", "2"}) {
					String v = r.get(stat + side);
					if (v != null) m.put(stat + side, v.trim());
				}
			}
			return null;
		});
		s.on("/abEvent/finishSchedule.do", r -> {
			JSONObject m = openMatch(db, r, r.id("abEventScheduleId")).put("isFinished", true);
			syncEventGoals(db, m.getLong("teamId1"), m.getLong("teamId2"));
			return null;
		});
		s.on("/abEvent/deleteEventSchedule.do", r -> {
			JSONObject m = match(db, r.id("id"));
			checkManager(db, event(db, m.getLong("abEventId")), r.user().getLong("id"));
			long id = m.getLong("id");
			db.table(MATCHES).remove(id);
			db.table(GOALS).values().removeIf(g -> g.optLong("abEventScheduleId") == id);
			db.table(CARDS).values().removeIf(c -> c.optLong("abEventScheduleId") == id);
			syncEventGoals(db, m.getLong("teamId1"), m.getLong("teamId2"));
			return null;
		});

		// ---- goals and cards ----
		s.on("/abEvent/teamJoinMembers.do", r -> {
			r.user();
			JSONObject event = event(db, r.id("abEventId"));
			long teamId = r.get("abTeamId") == null ? 0 : r.id("abTeamId");
			JSONArray list = new JSONArray();
			for (JSONObject j : approved(db, event.getLong("id"))) {
				if (teamId != 0 && j.getLong("abTeamId") != teamId) continue;
				for (JSONObject m : lineup(db, j)) {
					list.put(new JSONObject().put("id", m.getLong("id")).put("name", memberName(db, m)));
				}
			}
			// the app reads this list beside "status", not inside "data"
			return new ApiServer.Reply(null, "memberBeanList", list);
		});
		s.on("/abEvent/addEventScheduleGoal.do", r -> {
			JSONObject m = openMatch(db, r, r.id("abEventScheduleId"));
			long teamId = matchTeam(m, r.id("abTeamId"));
			String type = r.get("type");
			if (type == null || !type.matches("[MPFO]")) throw new Refusal("请选择进球类型");
			JSONObject scorer = player(db, m, teamId, r.id("teamUserMapId"));
			JSONObject goal = new JSONObject().put("abEventScheduleId", m.getLong("id")).put("abTeamId", teamId)
					.put("type", type).put("teamUserMapId", scorer.getLong("id")).put("time", minute(r.get("time")))
					.put("assistsTeamUserMapId", 0L);
			if (r.get("assistsTeamUserMapId") != null) {
				goal.put("assistsTeamUserMapId", player(db, m, teamId, r.id("assistsTeamUserMapId")).getLong("id"));
			}
			add(db, GOALS, goal);
			return null;
		});
		s.on("/abEvent/listEventScheduleGoal.do", r -> {
			JSONObject m = match(db, r.id("abEventScheduleId"));
			JSONArray data = new JSONArray();
			for (JSONObject g : byMinute(rows(db, GOALS, "abEventScheduleId", m.getLong("id")))) {
				data.put(new JSONObject().put("id", g.getLong("id")).put("abTeamId", g.getLong("abTeamId"))
						.put("name", memberName(db, db.table(MEMBERS).get(g.getLong("teamUserMapId"))))
						.put("time", g.getInt("time")).put("type", g.getString("type")));
			}
			return data;
		});
		s.on("/abEvent/deleteEventScheduleGoal.do", r -> {
			JSONObject g = db.table(GOALS).get(r.id("abEventScheduleGoalId"));
			if (g == null) throw new Refusal("进球记录不存在");
			openMatch(db, r, g.getLong("abEventScheduleId"));
			db.table(GOALS).remove(g.getLong("id"));
			return null;
		});
		s.on("/abEvent/addEventScheduleCard.do", r -> {
			JSONObject m = openMatch(db, r, r.id("abEventScheduleId"));
			long teamId = matchTeam(m, r.id("abTeamId"));
			String type = r.get("type");
			if (!"R".equals(type) && !"Y".equals(type)) throw new Refusal("请选择红黄牌");
			JSONObject player = player(db, m, teamId, r.id("teamUserMapId"));
			add(db, CARDS, new JSONObject().put("abEventScheduleId", m.getLong("id")).put("abTeamId", teamId)
					.put("type", type).put("teamUserMapId", player.getLong("id")).put("time", minute(r.get("time"))));
			return null;
		});
		s.on("/abEvent/listEventScheduleCard.do", r -> {
			JSONObject m = match(db, r.id("abEventScheduleId"));
			JSONArray data = new JSONArray();
			for (JSONObject c : byMinute(rows(db, CARDS, "abEventScheduleId", m.getLong("id")))) {
				data.put(new JSONObject().put("id", c.getLong("id")).put("abTeamId", c.getLong("abTeamId"))
						.put("name", memberName(db, db.table(MEMBERS).get(c.getLong("teamUserMapId"))))
						.put("time", c.getInt("time")).put("type", c.getString("type")));
			}
			return data;
		});
		s.on("/abEvent/deleteEventScheduleCard.do", r -> {
			JSONObject c = db.table(CARDS).get(r.id("abEventScheduleCardId"));
			if (c == null) throw new Refusal("红黄牌记录不存在");
			openMatch(db, r, c.getLong("abEventScheduleId"));
			db.table(CARDS).remove(c.getLong("id"));
			return null;
		});

		// ---- rankings ----
		s.on("/abEvent/eventTeamRankListByGroup.do", r -> {
			JSONObject event = event(db, r.id("abEventId"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject j : approved(db, event.getLong("id"))) {
				long teamId = j.getLong("abTeamId");
				int played = 0, scored = 0, conceded = 0, points = 0;
				for (JSONObject m : finishedMatches(db, event.getLong("id"), teamId)) {
					int[] score = score(db, m);
					int ours = m.getLong("teamId1") == teamId ? score[0] : score[1];
					int theirs = m.getLong("teamId1") == teamId ? score[1] : score[0];
					played++;
					scored += ours;
					conceded += theirs;
					points += ours > theirs ? 3 : ours == theirs ? 1 : 0;
				}
				rows.add(new JSONObject().put("abTeamId", teamId).put("teamName", teamName(db, teamId))
						.put("teamIcon", teamLogo(db, teamId)).put("matchGroup", j.getString("matchGroup"))
						.put("matchNum", played).put("goalInNum", scored).put("missGoalNum", conceded).put("sumScore", points));
			}
			// by group, points first, then the campaign's rule: "SNS" goal difference before goals scored, "SSN" the other way
			Comparator<JSONObject> net = Comparator.comparingInt(t -> t.optInt("missGoalNum") - t.optInt("goalInNum"));
			Comparator<JSONObject> goals = Comparator.comparingInt(t -> -t.optInt("goalInNum"));
			Comparator<JSONObject> order = Comparator.comparing((JSONObject t) -> t.optString("matchGroup"))
					.thenComparingInt(t -> -t.optInt("sumScore"));
			order = event.getString("rankingRules").equals("SSN") ? order.thenComparing(goals).thenComparing(net)
					: order.thenComparing(net).thenComparing(goals);
			rows.sort(order);
			JSONArray data = new JSONArray();
			String group = null;
			int rank = 0;
			for (JSONObject t : rows) {
				rank = t.getString("matchGroup").equals(group) ? rank + 1 : 1;
				group = t.getString("matchGroup");
				data.put(t.put("rankingNum", rank));
			}
			return data;
		});
		s.on("/abEvent/eventPlayerRankList.do", r -> {
			JSONObject event = event(db, r.id("abEventId"));
			long eventId = event.getLong("id");
			List<JSONObject> players = new ArrayList<>();
			for (JSONObject j : approved(db, eventId)) {
				long teamId = j.getLong("abTeamId");
				List<JSONObject> finished = finishedMatches(db, eventId, teamId);
				for (JSONObject m : lineup(db, j)) {
					long key = m.getLong("id");
					int goals = 0, assists = 0, red = 0, yellow = 0;
					for (JSONObject match : finished) {
						for (JSONObject g : rows(db, GOALS, "abEventScheduleId", match.getLong("id"))) {
							if (g.getLong("teamUserMapId") == key && !g.getString("type").equals("O")) goals++;
							if (g.getLong("assistsTeamUserMapId") == key) assists++;
						}
						for (JSONObject c : rows(db, CARDS, "abEventScheduleId", match.getLong("id"))) {
							if (c.getLong("teamUserMapId") != key) continue;
							if (c.getString("type").equals("R")) red++;
							else yellow++;
						}
					}
					players.add(new JSONObject().put("abEventPlayerRankId", key).put("abUserId", m.getLong("abUserId"))
							.put("playerName", memberName(db, m)).put("abTeamId", teamId).put("teamName", teamName(db, teamId))
							.put("teamIcon", teamLogo(db, teamId)).put("matchNum", finished.size())
							.put("goalInNum", goals).put("assistsNum", assists)
							.put("redCardNum", red).put("yellowCardNum", yellow));
				}
			}
			players.sort(Comparator.comparingInt((JSONObject p) -> -p.optInt("goalInNum"))
					.thenComparingInt(p -> -p.optInt("assistsNum")));
			return new JSONArray(page(players, r.page()));
		});

		// ---- honours ----
		s.on("/abEvent/saveHonorRank.do", r -> {
			JSONObject event = event(db, r.id("abEventId"));
			checkManager(db, event, r.user().getLong("id"));
			String prizeName = r.need("prizeName");
			String type = r.need("type");
			long target = r.id("playerOrTeamId");
			int rank;
			try {
				rank = Integer.parseInt(r.need("rankingNum").trim());
			} catch (NumberFormatException e) {
				throw new Refusal("请输入正确的名次");
			}
			JSONObject honor = new JSONObject().put("abEventId", event.getLong("id")).put("type", type)
					.put("prizeName", prizeName).put("rankingNum", rank);
			if (type.equals("P")) {
				// the player is picked from teamJoinMembers.do (a membership); the honour belongs to the user
				JSONObject m = db.table(MEMBERS).get(target);
				JSONObject j = m == null ? null : approvedJoin(db, event.getLong("id"), m.getLong("abTeamId"));
				if (j == null || !lineup(db, j).contains(m)) throw new Refusal("该球员未参加本赛事");
				honor.put("playerOrTeamId", m.getLong("abUserId")).put("rankingNum", 0);
			} else if (type.equals("T")) {
				if (approvedJoin(db, event.getLong("id"), target) == null) throw new Refusal("该球队未参加本赛事");
				if (rank < 1) throw new Refusal("请输入正确的名次");
				honor.put("playerOrTeamId", target);
			} else {
				throw new Refusal("参数错误 type");
			}
			String image = r.saveFile("eventHonorImage");
			honor.put("icon", image == null ? "" : image);
			add(db, HONORS, honor);
			if (type.equals("T")) {
				// shown on the team's own honour list, not editable there (grantType "E")
				add(db, TEAM_HONORS, new JSONObject().put("abTeamId", target).put("eventName", event.getString("name"))
						.put("holdTime", now()).put("trophy", prizeName).put("image", honor.getString("icon"))
						.put("grantType", "E").put("createTime", now()).put("abEventHonorRankId", honor.getLong("id")));
			}
			return null;
		});
		s.on("/abEvent/eventHonorRankList.do", r -> {
			JSONObject event = event(db, r.id("abEventId"));
			List<JSONObject> honors = rows(db, HONORS, "abEventId", event.getLong("id"));
			honors.sort(Comparator.comparingInt(h -> h.optInt("rankingNum")));
			JSONArray persons = new JSONArray();
			JSONArray teams = new JSONArray();
			for (JSONObject h : honors) {
				long target = h.getLong("playerOrTeamId");
				boolean person = h.getString("type").equals("P");
				JSONObject u = person ? db.users.get(target) : null;
				JSONObject item = new JSONObject().put("id", h.getLong("id")).put("prizeName", h.getString("prizeName"))
						.put("icon", h.getString("icon")).put("rankingNum", h.getInt("rankingNum"))
						.put("playerOrTeamId", target).put("name", person ? (u == null ? "" : userName(u)) : teamName(db, target));
				(person ? persons : teams).put(item);
			}
			return new JSONObject().put("personHonorRankList", persons).put("teamHonorRankBeanList", teams);
		});
		s.on("/abEvent/deleteHonorRank.do", r -> {
			JSONObject h = db.table(HONORS).get(r.id("abEventHonorRankId"));
			if (h == null) throw new Refusal("荣誉不存在");
			checkManager(db, event(db, h.getLong("abEventId")), r.user().getLong("id"));
			db.table(HONORS).remove(h.getLong("id"));
			db.table(TEAM_HONORS).values().removeIf(t -> t.optLong("abEventHonorRankId") == h.optLong("id"));
			return null;
		});

		// ---- notices ----
		s.on("/abEvent/addEventNotice.do", r -> {
			JSONObject me = r.user();
			JSONObject event = event(db, r.id("abEventId"));
			checkManager(db, event, me.getLong("id"));
			String title = r.need("title").trim();
			String content = r.need("content").trim();
			String image = r.saveFile("imageFile");
			add(db, NOTICES, new JSONObject().put("abEventId", event.getLong("id")).put("abUserId", me.getLong("id"))
					.put("title", title).put("content", content).put("icon", image == null ? "" : image)
					.put("createTime", now()));
			return null;
		});
		s.on("/abEvent/eventNoticeList.do", r -> {
			JSONObject event = event(db, r.id("abEventId"));
			List<JSONObject> notices = newestFirst(rows(db, NOTICES, "abEventId", event.getLong("id")));
			JSONArray data = new JSONArray();
			for (JSONObject n : page(notices, r.page())) {
				data.put(new JSONObject().put("id", n.getLong("id")).put("title", n.getString("title"))
						.put("creatTime", n.getString("createTime")).put("icon", n.getString("icon"))
						.put("sponsor", publisher(db, n)));
			}
			return data;
		});
		s.on("/abEvent/loadEventNotice.do", r -> {
			JSONObject n = db.table(NOTICES).get(r.id("abEventNoticeId"));
			if (n == null || !db.table(EVENTS).containsKey(n.getLong("abEventId"))) throw new Refusal("公告不存在");
			return new JSONObject().put("id", n.getLong("id")).put("title", n.getString("title"))
					.put("content", n.getString("content")).put("icon", n.getString("icon"))
					.put("createTime", n.getString("createTime")).put("sponsor", publisher(db, n));
		});
	}

	// ---- campaign records ----

	static JSONObject event(Store db, long id) {
		JSONObject e = db.table(EVENTS).get(id);
		if (e == null) throw new Refusal("赛事不存在");
		return e;
	}

	static JSONObject eventItem(JSONObject e) throws JSONException {
		return new JSONObject().put("id", e.getLong("id")).put("name", e.getString("name"))
				.put("banner", e.getString("banner")).put("city", e.getString("city"))
				.put("createTime", e.getString("createTime")).put("logo", e.getString("logo"))
				.put("sponsor", e.getString("sponsor")).put("status", e.getString("status"));
	}

	/** The creator and the managers the creator added may manage a campaign. */
	static boolean isManager(Store db, JSONObject event, long userId) {
		return event.optLong("createUserId") == userId || find(db, MANAGERS, event.optLong("id"), userId) != null;
	}

	static void checkManager(Store db, JSONObject event, long userId) {
		if (!isManager(db, event, userId)) throw new Refusal("您不是该赛事的管理员");
	}

	/** The record of a per-campaign table (attention, complaint, manager) for one user, or null. */
	static JSONObject find(Store db, String table, long eventId, long userId) {
		for (JSONObject row : db.table(table).values()) {
			if (row.optLong("abEventId") == eventId && row.optLong("abUserId") == userId) return row;
		}
		return null;
	}

	static JSONObject join(Store db, long id) {
		JSONObject j = db.table(JOINS).get(id);
		if (j == null || !db.table(EVENTS).containsKey(j.optLong("abEventId"))) throw new Refusal("报名信息不存在");
		return j;
	}

	/** The approved registrations of a campaign whose team still exists. */
	static List<JSONObject> approved(Store db, long eventId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject j : rows(db, JOINS, "abEventId", eventId)) {
			if (j.optString("status").equals("A") && db.table(TEAMS).containsKey(j.optLong("abTeamId"))) list.add(j);
		}
		return list;
	}

	static JSONObject approvedJoin(Store db, long eventId, long teamId) {
		for (JSONObject j : approved(db, eventId)) if (j.optLong("abTeamId") == teamId) return j;
		return null;
	}

	/** The members a registration entered (roleUserKey = membership id), as membership records. */
	static List<JSONObject> lineup(Store db, JSONObject join) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray keys = join.optJSONArray("roleUserKeyList");
		for (int i = 0; keys != null && i < keys.length(); i++) {
			JSONObject m = db.table(MEMBERS).get(keys.optLong(i));
			if (m != null && m.optLong("abTeamId") == join.optLong("abTeamId")) list.add(m);
		}
		return list;
	}

	static JSONObject match(Store db, long id) {
		JSONObject m = db.table(MATCHES).get(id);
		if (m == null || !db.table(EVENTS).containsKey(m.optLong("abEventId"))) throw new Refusal("赛程不存在");
		return m;
	}

	/** A match that the caller manages and that is not finished yet. */
	static JSONObject openMatch(Store db, Req r, long id) throws JSONException {
		long me = r.user().getLong("id");
		JSONObject m = match(db, id);
		checkManager(db, event(db, m.optLong("abEventId")), me);
		if (m.optBoolean("isFinished")) throw new Refusal("比赛已结束");
		return m;
	}

	static long matchTeam(JSONObject m, long teamId) {
		if (teamId != m.optLong("teamId1") && teamId != m.optLong("teamId2")) throw new Refusal("该球队不在本场比赛中");
		return teamId;
	}

	/** A player of the team's registration for the match's campaign. */
	static JSONObject player(Store db, JSONObject match, long teamId, long memberId) {
		JSONObject m = db.table(MEMBERS).get(memberId);
		JSONObject j = approvedJoin(db, match.optLong("abEventId"), teamId);
		if (m == null || j == null || !lineup(db, j).contains(m)) throw new Refusal("该球员不在参赛阵容中");
		return m;
	}

	static int minute(String time) {
		try {
			int t = Integer.parseInt(time == null ? "" : time.trim());
			if (t >= 0) return t;
		} catch (NumberFormatException ignored) {
		}
		throw new Refusal("请输入正确的时间");
	}

	static List<JSONObject> byMinute(List<JSONObject> rows) {
		rows.sort(Comparator.comparingInt(x -> x.optInt("time")));
		return rows;
	}

	/** The goals of each side: own goals ("O") count for the other team. */
	static int[] score(Store db, JSONObject m) {
		int[] score = new int[2];
		for (JSONObject g : rows(db, GOALS, "abEventScheduleId", m.optLong("id"))) {
			boolean first = g.optLong("abTeamId") == m.optLong("teamId1");
			if (g.optString("type").equals("O")) first = !first;
			score[first ? 0 : 1]++;
		}
		return score;
	}

	/** A score as text: "" while a match has neither a result nor a goal recorded. */
	static String scoreText(Store db, JSONObject m, int goals) {
		if (!m.optBoolean("isFinished") && rows(db, GOALS, "abEventScheduleId", m.optLong("id")).isEmpty()) return "";
		return String.valueOf(goals);
	}

	static List<JSONObject> finishedMatches(Store db, long eventId, long teamId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : rows(db, MATCHES, "abEventId", eventId)) {
			if (m.optBoolean("isFinished") && (m.optLong("teamId1") == teamId || m.optLong("teamId2") == teamId)) list.add(m);
		}
		return list;
	}

	/**
	 * Sets the locker's teams.eventTotalGoal of each team to the goals it scored in the finished matches of the
	 * campaigns that still exist.
	 */
	static void syncEventGoals(Store db, long... teamIds) throws JSONException {
		for (long teamId : teamIds) {
			JSONObject team = db.table(TEAMS).get(teamId);
			if (team == null) continue;
			int goals = 0;
			for (JSONObject m : db.table(MATCHES).values()) {
				if (!m.optBoolean("isFinished") || !db.table(EVENTS).containsKey(m.optLong("abEventId"))) continue;
				int[] score = score(db, m);
				if (m.optLong("teamId1") == teamId) goals += score[0];
				if (m.optLong("teamId2") == teamId) goals += score[1];
			}
			team.put("eventTotalGoal", goals);
		}
	}

	static String publisher(Store db, JSONObject notice) {
		JSONObject u = db.users.get(notice.optLong("abUserId"));
		return u == null ? "" : userName(u);
	}

	// ---- the locker's teams and members ----

	static String teamName(Store db, long teamId) {
		JSONObject t = db.table(TEAMS).get(teamId);
		return t == null ? "" : t.optString("name");
	}

	static String teamLogo(Store db, long teamId) {
		JSONObject t = db.table(TEAMS).get(teamId);
		return t == null ? "" : t.optString("logo");
	}

	static String memberName(Store db, JSONObject member) {
		JSONObject u = member == null ? null : db.users.get(member.optLong("abUserId"));
		return u == null ? "" : userName(u);
	}

	// ---- shared helpers (CareerApi uses them too) ----

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** "yyyy-MM-dd HH:mm" (the pickers' form) or with seconds; null when it is neither. */
	static Date parseTime(String text) {
		for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			try {
				return f.parse(text.trim());
			} catch (ParseException ignored) {
			}
		}
		return null;
	}

	static String userName(JSONObject u) {
		String name = u.optString("name");
		return name.isEmpty() ? u.optString("username") : name;
	}

	/** The records of a table whose key holds the given id, in the order they were stored. */
	static List<JSONObject> rows(Store db, String table, String key, long value) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject row : db.table(table).values()) if (row.optLong(key, Long.MIN_VALUE) == value) list.add(row);
		return list;
	}

	/** Sorts records by createTime, the newest first (records made in the same second: the later first). */
	static List<JSONObject> newestFirst(List<JSONObject> rows) {
		rows.sort(Comparator.comparing((JSONObject x) -> x.optString("createTime")).thenComparingLong(x -> x.optLong("id"))
				.reversed());
		return rows;
	}

	/** Stores a new record under a new id and gives it back. */
	static JSONObject add(Store db, String table, JSONObject row) throws JSONException {
		long id = db.nextId();
		row.put("id", id);
		db.table(table).put(id, row);
		return row;
	}

	/** One page (1-based) of PAGE_SIZE rows; past the end it is empty. */
	static List<JSONObject> page(List<JSONObject> rows, int pageNum) {
		int from = Math.max(0, (pageNum - 1) * PAGE_SIZE);
		if (from >= rows.size()) return new ArrayList<>();
		return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
	}
}
