package cn.peltetia.aresbook.server;

import cn.peltetia.aresbook.server.ApiServer.Refusal;
import cn.peltetia.aresbook.server.ApiServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static cn.peltetia.aresbook.server.CampaignApi.MATCH_STATS;
import static cn.peltetia.aresbook.server.CampaignApi.add;
import static cn.peltetia.aresbook.server.CampaignApi.minute;
import static cn.peltetia.aresbook.server.CampaignApi.now;
import static cn.peltetia.aresbook.server.CampaignApi.page;
import static cn.peltetia.aresbook.server.CampaignApi.parseTime;
import static cn.peltetia.aresbook.server.CampaignApi.rows;
import static cn.peltetia.aresbook.server.CampaignApi.userName;

/**
 * The backend replacement's career endpoints (/api/abBall/...): match reviews of the team schedules
 * (the locker's teamSchedules: opened by addBattleArchives.do, closed by close.do) with their stats
 * and goals, player ratings and comments, polls, the match tactics and substitutions, the match
 * events, a player's status totals computed from the reviews, and a player's own history records.
 */
class CareerApi {
	// the locker's tables, read here
	static final String SCHEDULES = "teamSchedules";
	static final String MEMBERS = "teamMembers";
	// this area's tables
	static final String DATA = "ballData";
	static final String DATA_GOALS = "ballDataGoals";
	static final String SCORES = "ballScores";
	static final String SCORE_USERS = "ballScoreUsers";
	static final String VOTES = "ballVotes";
	static final String VOTE_ITEMS = "ballVoteItems";
	static final String VOTE_USERS = "ballVoteUsers";
	static final String ALTERNATES = "ballTacticsMembers";
	static final String EVENTS = "ballEvents";
	static final String HISTORIES = "ballHistories";
	/** The codes of R.array.addEventTypeCode. */
	static final String EVENT_TYPES = "GSRYF";

	static void register(ApiServer s) {
		Store db = s.store;

		// ---- reviews ----
		s.on("/abBall/addBattleArchives.do", r -> {
			JSONObject sch = LockerApi.schedule(db, r.id("abTeamScheduleId"));
			LockerApi.needManager(db, LockerApi.team(db, sch.getLong("abTeamId")), r.user().getLong("id"));
			String status = sch.optString("status");
			if (!status.equals("P") && !status.isEmpty()) throw new Refusal("该比赛已开启复盘");
			long scheduleId = sch.getLong("id");
			JSONObject data = new JSONObject().put("abTeamScheduleId", scheduleId).put("abBallTacticsId", db.nextId());
			for (String stat : MATCH_STATS) data.put(stat + "1", "").put(stat + "2", "");
			add(db, DATA, data);
			// the players rated in the review: the match's lineup, or the whole team when it has no tactics
			List<JSONObject> players = new ArrayList<>();
			if (db.table("tactics").containsKey(sch.optLong("abTeamTacticsId"))) {
				for (JSONObject l : LockerApi.lineups(db, sch.getLong("abTeamTacticsId"))) {
					JSONObject m = db.table(MEMBERS).get(l.getLong("playerId"));
					players.add(new JSONObject().put("member", m).put("positionNum", l.optInt("positionNum")));
				}
			} else {
				for (JSONObject m : LockerApi.members(db, sch.getLong("abTeamId"))) {
					players.add(new JSONObject().put("member", m).put("positionNum", 0));
				}
			}
			for (JSONObject p : players) {
				JSONObject m = p.getJSONObject("member");
				int position = p.getInt("positionNum");
				add(db, SCORES, new JSONObject().put("abTeamScheduleId", scheduleId).put("abTeamId", sch.getLong("abTeamId"))
						.put("abUserId", m.getLong("abUserId")).put("teamUserMapId", m.getLong("id"))
						.put("number", m.optString("number")).put("positionNum", position > 0 ? String.valueOf(position) : "")
						.put("goalNum", 0).put("assistsNum", 0).put("score", 0.0));
			}
			sch.put("status", "O");
			return null;
		});
		s.on("/abBall/listBallTeamSchedule.do", r -> {
			long me = r.user().getLong("id");
			List<JSONObject> reviews = new ArrayList<>();
			for (JSONObject team : LockerApi.myTeams(db, me)) {
				for (JSONObject sch : LockerApi.schedules(db, team.getLong("id"))) {
					if (ballData(db, sch.getLong("id")) != null) reviews.add(sch);
				}
			}
			reviews.sort(Comparator.comparing((JSONObject x) -> x.optString("matchTime")).reversed());
			JSONArray data = new JSONArray();
			for (JSONObject sch : page(reviews, r.page())) {
				int[] score = score(db, ballData(db, sch.getLong("id")));
				data.put(new JSONObject().put("id", sch.getLong("id")).put("abTeamId", sch.getLong("abTeamId"))
						.put("matchTime", sch.optString("matchTime")).put("opponentTeamName", sch.optString("opponentTeamName"))
						.put("address", sch.optString("address")).put("status", sch.optString("status"))
						.put("isManager", LockerApi.isManager(db, LockerApi.team(db, sch.getLong("abTeamId")), me))
						.put("teamGoalNum", score[0]).put("opponentGoalNum", score[1])
						// the review's own tactics id, which the substitution calls send back as abBallTacticsId
						.put("abTeamTacticsId", ballData(db, sch.getLong("id")).getLong("abBallTacticsId")));
			}
			return data;
		});
		s.on("/abBall/close.do", r -> {
			JSONObject sch = openReview(db, r, r.id("abBallTeamScheduleId"));
			LockerApi.needManager(db, LockerApi.team(db, sch.getLong("abTeamId")), r.user().getLong("id"));
			int[] score = score(db, ballData(db, sch.getLong("id")));
			sch.put("status", "C").put("teamGoalNum", score[0]).put("opponentGoalNum", score[1]);
			return null;
		});

		// ---- status and history ----
		s.on("/abBall/status.do", r -> {
			long me = r.user().getLong("id");
			long teamId = r.get("abTeamId") == null ? 0 : r.id("abTeamId");
			List<JSONObject> scores = new ArrayList<>();
			for (JSONObject sc : rows(db, SCORES, "abUserId", me)) {
				if (teamId != 0 && sc.getLong("abTeamId") != teamId) continue;
				if (db.table(SCHEDULES).containsKey(sc.getLong("abTeamScheduleId"))) scores.add(sc);
			}
			scores.sort(Comparator.comparing((JSONObject sc) -> db.table(SCHEDULES).get(sc.optLong("abTeamScheduleId"))
					.optString("matchTime")).reversed());
			int goals = 0, assists = 0;
			double sum = 0;
			for (JSONObject sc : scores) {
				goals += sc.getInt("goalNum");
				assists += sc.getInt("assistsNum");
				sum += sc.getDouble("score");
			}
			JSONObject total = new JSONObject().put("sumGoalNum", String.valueOf(goals))
					.put("sumAssistsNum", String.valueOf(assists))
					.put("avgSocre", scores.isEmpty() ? "0" : oneDecimal(sum / scores.size()));
			JSONArray list = new JSONArray();
			for (JSONObject sc : page(scores, r.page())) {
				JSONObject sch = db.table(SCHEDULES).get(sc.getLong("abTeamScheduleId"));
				list.put(new JSONObject().put("id", String.valueOf(sc.getLong("id"))).put("matchTime", sch.optString("matchTime"))
						.put("teamName1", CampaignApi.teamName(db, sc.getLong("abTeamId")))
						.put("teamName2", sch.optString("opponentTeamName"))
						.put("goalNum", String.valueOf(sc.getInt("goalNum"))).put("assistsNum", String.valueOf(sc.getInt("assistsNum")))
						.put("score", oneDecimal(sc.getDouble("score"))));
			}
			return new JSONObject().put("total", total).put("pageList", list);
		});
		s.on("/abBall/historyList.do", r -> {
			List<JSONObject> mine = rows(db, HISTORIES, "abUserId", r.user().getLong("id"));
			mine.sort(Comparator.comparing((JSONObject h) -> h.optString("time")).reversed());
			int goals = 0, assists = 0, popAndTips = 0;
			for (JSONObject h : mine) {
				goals += h.getInt("goalNum");
				assists += h.getInt("assistsNum");
				popAndTips += h.getInt("popAndTipNum");
			}
			JSONArray list = new JSONArray();
			for (JSONObject h : page(mine, r.page())) {
				list.put(new JSONObject().put("id", h.getLong("id")).put("time", h.getString("time"))
						.put("goalNum", String.valueOf(h.getInt("goalNum"))).put("assistsNum", String.valueOf(h.getInt("assistsNum")))
						.put("popAndTipNum", String.valueOf(h.getInt("popAndTipNum"))));
			}
			return new JSONObject().put("ballHistoryList", list).put("total",
					new JSONObject().put("goalNum", goals).put("assistsNum", assists).put("popAndTipNum", popAndTips));
		});
		s.on("/abBall/loadHistory.do", r -> {
			JSONObject h = history(db, r);
			return new JSONObject().put("time", h.getString("time")).put("goalNum", h.getInt("goalNum"))
					.put("assistsNum", h.getInt("assistsNum")).put("popAndTipNum", h.getInt("popAndTipNum"))
					.put("description", h.getString("description"));
		});
		s.on("/abBall/addHistory.do", r -> {
			JSONObject h = new JSONObject().put("abUserId", r.user().getLong("id"));
			fillHistory(r, h);
			add(db, HISTORIES, h);
			return null;
		});
		s.on("/abBall/editHistory.do", r -> {
			fillHistory(r, history(db, r));
			return null;
		});
		s.on("/abBall/deleteHistory.do", r -> {
			db.table(HISTORIES).remove(history(db, r).getLong("id"));
			return null;
		});

		// ---- ratings ----
		s.on("/abBall/listBallScore.do", r -> {
			JSONObject sch = review(db, r, r.id("abBallTeamScheduleId"));
			JSONArray list = new JSONArray();
			for (JSONObject sc : rows(db, SCORES, "abTeamScheduleId", sch.getLong("id"))) {
				list.put(new JSONObject().put("id", sc.getLong("id")).put("abUserId", sc.getLong("abUserId"))
						.put("number", sc.getString("number")).put("name", playerName(db, sc))
						.put("positionNum", sc.getString("positionNum")).put("goalNum", sc.getInt("goalNum"))
						.put("assistsNum", sc.getInt("assistsNum")).put("score", sc.getDouble("score")));
			}
			// the app reads this list beside "status", not inside "data"
			return new ApiServer.Reply(null, "ballScoreList", list);
		});
		s.on("/abBall/loadBallScore.do", r -> {
			long me = r.user().getLong("id");
			JSONObject sc = db.table(SCORES).get(r.id("abBallScoreId"));
			if (sc == null || !db.table(SCHEDULES).containsKey(sc.getLong("abTeamScheduleId"))) throw new Refusal("评分不存在");
			JSONObject score = new JSONObject().put("number", sc.getString("number")).put("name", playerName(db, sc))
					.put("positionNum", sc.getString("positionNum")).put("goalNum", String.valueOf(sc.getInt("goalNum")))
					.put("assistsNum", String.valueOf(sc.getInt("assistsNum"))).put("score", oneDecimal(sc.getDouble("score")));
			JSONArray comments = new JSONArray();
			// the app never sends the defence, contribution and error scores, so they stay 0 (its form needs numbers there)
			JSONObject mine = new JSONObject().put("defenseScore", "0").put("importantContributionScore", "0")
					.put("importantErrorScore", "0").put("scoreAdjustment", "").put("message", "");
			for (JSONObject u : rows(db, SCORE_USERS, "abBallScoreId", sc.getLong("id"))) {
				JSONObject rater = db.users.get(u.getLong("abUserId"));
				comments.put(new JSONObject().put("name", rater == null ? "" : userName(rater))
						.put("message", u.getString("message")).put("score", oneDecimal(ratingOf(u))));
				if (u.getLong("abUserId") == me) {
					mine.put("scoreAdjustment", oneDecimal(u.getDouble("scoreAdjustment"))).put("message", u.getString("message"));
				}
			}
			return new JSONObject().put("abBallScore", score).put("abBallScoreUserList", comments).put("abBallScoreUser", mine);
		});
		s.on("/abBall/editBallScore.do", r -> {
			long me = r.user().getLong("id");
			JSONObject sc = db.table(SCORES).get(r.id("abBallScoreId"));
			if (sc == null) throw new Refusal("评分不存在");
			JSONObject sch = openReview(db, r, sc.getLong("abTeamScheduleId"));
			if (LockerApi.membership(db, sch.getLong("abTeamId"), me) == null) throw new Refusal("您不是该球队成员");
			if (sc.getLong("abUserId") == me) throw new Refusal("不能给自己评分");
			double goalScore = number(r, "goalScore");
			double assistsScore = number(r, "assistsScore");
			double adjustment = number(r, "scoreAdjustment");
			if (adjustment < -10 || adjustment > 10) throw new Refusal("抱歉，请按规则填写评分！-10至10分");
			String message = r.get("message") == null ? "" : r.get("message").trim();
			if (message.length() > 6) throw new Refusal("抱歉，评论不能超六个字！");
			JSONObject rating = null;
			for (JSONObject u : rows(db, SCORE_USERS, "abBallScoreId", sc.getLong("id"))) {
				if (u.getLong("abUserId") == me) rating = u;
			}
			if (rating == null) {
				rating = add(db, SCORE_USERS, new JSONObject().put("abBallScoreId", sc.getLong("id")).put("abUserId", me));
			}
			rating.put("goalScore", goalScore).put("assistsScore", assistsScore).put("scoreAdjustment", adjustment)
					.put("message", message).put("createTime", now());
			refreshScores(db, sch.getLong("id"));
			return null;
		});

		// ---- polls ----
		s.on("/abBall/listBallVote.do", r -> {
			long me = r.user().getLong("id");
			JSONObject sch = review(db, r, r.id("abBallTeamScheduleId"));
			JSONArray data = new JSONArray();
			for (JSONObject v : rows(db, VOTES, "abTeamScheduleId", sch.getLong("id"))) {
				List<JSONObject> ballots = rows(db, VOTE_USERS, "abBallVoteId", v.getLong("id"));
				List<Long> voters = new ArrayList<>();
				for (JSONObject b : ballots) if (!voters.contains(b.getLong("abUserId"))) voters.add(b.getLong("abUserId"));
				JSONArray items = new JSONArray();
				for (JSONObject item : rows(db, VOTE_ITEMS, "abBallVoteId", v.getLong("id"))) {
					int number = 0;
					for (JSONObject b : ballots) if (b.getLong("abBallVoteItemId") == item.getLong("id")) number++;
					items.put(new JSONObject().put("id", item.getLong("id")).put("abBallVoteId", v.getLong("id"))
							.put("name", item.getString("name")).put("number", number));
				}
				data.put(new JSONObject().put("id", v.getLong("id")).put("title", v.getString("title"))
						.put("voteType", v.getString("voteType")).put("sumNumber", voters.size())
						// the app shows the vote link while isVoted is true: true = the user has not voted yet
						.put("isVoted", !voters.contains(me)).put("abBallVoteItemList", items));
			}
			return data;
		});
		s.on("/abBall/vote.do", r -> {
			long me = r.user().getLong("id");
			JSONObject v = vote(db, r.id("abBallVoteId"));
			JSONObject sch = openReview(db, r, v.getLong("abTeamScheduleId"));
			if (LockerApi.membership(db, sch.getLong("abTeamId"), me) == null) throw new Refusal("您不是该球队成员");
			for (JSONObject b : rows(db, VOTE_USERS, "abBallVoteId", v.getLong("id"))) {
				if (b.getLong("abUserId") == me) throw new Refusal("您已经投过票了");
			}
			List<Long> chosen = new ArrayList<>();
			for (String id : r.all("abBallVoteItemIds")) {
				JSONObject item = db.table(VOTE_ITEMS).get(parseId(id));
				if (item == null || item.getLong("abBallVoteId") != v.getLong("id")) throw new Refusal("投票选项不存在");
				if (!chosen.contains(item.getLong("id"))) chosen.add(item.getLong("id"));
			}
			if (chosen.isEmpty()) throw new Refusal("请选择投票选项");
			if (v.getString("voteType").equals("S") && chosen.size() > 1) throw new Refusal("该投票只能选一项");
			for (long itemId : chosen) {
				add(db, VOTE_USERS, new JSONObject().put("abBallVoteId", v.getLong("id")).put("abBallVoteItemId", itemId)
						.put("abUserId", me));
			}
			return null;
		});
		s.on("/abBall/addBallVote.do", r -> {
			JSONObject sch = managedReview(db, r, r.id("abBallTeamScheduleId"));
			String title = r.need("title").trim();
			if (title.isEmpty()) throw new Refusal("投票标题不能为空！");
			String type = r.need("voteType");
			if (!type.equals("S") && !type.equals("M")) throw new Refusal("参数错误 voteType");
			List<String> newItems = r.all("itemName");
			for (String name : newItems) if (name.trim().isEmpty()) throw new Refusal("有选项为空，不能提交！");
			JSONObject v;
			List<Long> kept = new ArrayList<>();
			if (r.get("abBallVoteId") != null) {
				v = vote(db, r.id("abBallVoteId"));
				if (v.getLong("abTeamScheduleId") != sch.getLong("id")) throw new Refusal("投票不存在");
				for (String id : r.all("itemId")) {
					JSONObject item = db.table(VOTE_ITEMS).get(parseId(id));
					if (item == null || item.getLong("abBallVoteId") != v.getLong("id")) throw new Refusal("投票选项不存在");
					String name = r.get("itemName_" + item.getLong("id"));
					if (name == null || name.trim().isEmpty()) throw new Refusal("有选项为空，不能提交！");
					kept.add(item.getLong("id"));
				}
				if (kept.isEmpty() && newItems.isEmpty()) throw new Refusal("投票选项不能为空！");
				for (long id : kept) db.table(VOTE_ITEMS).get(id).put("name", r.get("itemName_" + id));
				// options taken out of the poll go with their votes
				long voteId = v.getLong("id");
				db.table(VOTE_ITEMS).values().removeIf(i -> i.optLong("abBallVoteId") == voteId && !kept.contains(i.optLong("id")));
				db.table(VOTE_USERS).values().removeIf(b -> b.optLong("abBallVoteId") == voteId
						&& !kept.contains(b.optLong("abBallVoteItemId")));
			} else {
				if (newItems.isEmpty()) throw new Refusal("投票选项不能为空！");
				v = add(db, VOTES, new JSONObject().put("abTeamScheduleId", sch.getLong("id"))
						.put("createUserId", r.user().getLong("id")).put("createTime", now()));
			}
			v.put("title", title).put("voteType", type);
			for (String name : newItems) {
				add(db, VOTE_ITEMS, new JSONObject().put("abBallVoteId", v.getLong("id")).put("name", name.trim()));
			}
			return null;
		});
		s.on("/abBall/loadBallVote.do", r -> {
			JSONObject v = vote(db, r.id("abBallVoteId"));
			review(db, r, v.getLong("abTeamScheduleId"));
			JSONArray items = new JSONArray();
			for (JSONObject item : rows(db, VOTE_ITEMS, "abBallVoteId", v.getLong("id"))) {
				items.put(new JSONObject().put("id", item.getLong("id")).put("name", item.getString("name")));
			}
			JSONObject data = new JSONObject().put("abBallVote",
					new JSONObject().put("id", v.getLong("id")).put("title", v.getString("title")).put("voteType", v.getString("voteType")));
			// the app reads the options beside "status", not inside "data"
			return new ApiServer.Reply(data, "itemList", items);
		});
		s.on("/abBall/deleteBallVote.do", r -> {
			JSONObject v = vote(db, r.id("abBallVoteId"));
			managedReview(db, r, v.getLong("abTeamScheduleId"));
			long voteId = v.getLong("id");
			db.table(VOTES).remove(voteId);
			db.table(VOTE_ITEMS).values().removeIf(i -> i.optLong("abBallVoteId") == voteId);
			db.table(VOTE_USERS).values().removeIf(b -> b.optLong("abBallVoteId") == voteId);
			return null;
		});

		// ---- match data and goals ----
		s.on("/abBall/loadAbBallData.do", r -> {
			JSONObject sch = review(db, r, r.id("abBallTeamScheduleId"));
			JSONObject d = ballData(db, sch.getLong("id"));
			int[] score = score(db, d);
			long teamId = sch.getLong("abTeamId");
			JSONObject data = new JSONObject().put("id", d.getLong("id")).put("teamId1", teamId).put("teamId2", 0)
					.put("address", sch.optString("address")).put("matchDateTime", sch.optString("matchTime"))
					.put("teamName1", CampaignApi.teamName(db, teamId)).put("teamName2", sch.optString("opponentTeamName"))
					.put("teamLogo1", CampaignApi.teamLogo(db, teamId)).put("teamLogo2", "")
					.put("teamGoalIn1", String.valueOf(score[0])).put("teamGoalIn2", String.valueOf(score[1]));
			for (String stat : MATCH_STATS) data.put(stat + "1", d.getString(stat + "1")).put(stat + "2", d.getString(stat + "2"));
			return data;
		});
		s.on("/abBall/editAbBallData.do", r -> {
			JSONObject d = data(db, r.id("abBallDataId"));
			managedReview(db, r, d.getLong("abTeamScheduleId"));
			for (String stat : MATCH_STATS) {
				for (String side : new String[] {"1", "2"}) {
					String v = r.get(stat + side);
					if (v != null) d.put(stat + side, v.trim());
				}
			}
			return null;
		});
		s.on("/abBall/listBallDataGoal.do", r -> {
			JSONObject d = data(db, r.id("abBallDataId"));
			review(db, r, d.getLong("abTeamScheduleId"));
			List<JSONObject> goals = rows(db, DATA_GOALS, "abBallDataId", d.getLong("id"));
			goals.sort(Comparator.comparingInt(g -> Integer.parseInt(g.optString("time"))));
			JSONArray data = new JSONArray();
			for (JSONObject g : goals) {
				data.put(new JSONObject().put("id", g.getLong("id")).put("abTeamId", g.getLong("abTeamId"))
						.put("goalUserName", g.getString("goalUserName")).put("time", g.getString("time"))
						.put("type", g.getString("type")));
			}
			return data;
		});
		s.on("/abBall/loadBallDataGoal.do", r -> {
			JSONObject d = data(db, r.id("abBallDataId"));
			JSONObject sch = review(db, r, d.getLong("abTeamScheduleId"));
			long teamId = sch.getLong("abTeamId");
			// the team's own side first (its players are listed by tacticsMembers.do); the opponent has no roster (id 0)
			JSONArray teams = new JSONArray().put(new JSONObject().put("id", teamId).put("name", CampaignApi.teamName(db, teamId)))
					.put(new JSONObject().put("id", 0).put("name", sch.optString("opponentTeamName")));
			return new JSONObject().put("teamList", teams);
		});
		s.on("/abBall/tacticsMembers.do", r -> {
			JSONObject d = data(db, r.id("abBallDataId"));
			JSONObject sch = review(db, r, d.getLong("abTeamScheduleId"));
			JSONArray data = new JSONArray();
			for (JSONObject sc : rows(db, SCORES, "abTeamScheduleId", sch.getLong("id"))) {
				data.put(new JSONObject().put("id", sc.getLong("teamUserMapId")).put("name", playerName(db, sc)));
			}
			return data;
		});
		s.on("/abBall/addBallDataGoal.do", r -> {
			JSONObject d = data(db, r.id("abBallDataId"));
			JSONObject sch = managedReview(db, r, d.getLong("abTeamScheduleId"));
			String type = r.get("type");
			if (type == null || !type.matches("[MPFO]")) throw new Refusal("请选择进球类型");
			JSONObject goal = new JSONObject().put("abBallDataId", d.getLong("id")).put("type", type)
					.put("time", String.valueOf(minute(r.get("time"))));
			if (r.get("abTeamId") != null) {
				if (r.id("abTeamId") != sch.getLong("abTeamId")) throw new Refusal("该球队不在本场比赛中");
				JSONObject scorer = player(db, sch, r.id("abTeamUserMapId"));
				JSONObject assist = r.get("assistsUserTeamMapId") == null ? null : player(db, sch, r.id("assistsUserTeamMapId"));
				goal.put("abTeamId", sch.getLong("abTeamId"))
						.put("abTeamUserMapId", scorer.getLong("teamUserMapId")).put("goalUserName", playerName(db, scorer))
						.put("assistsUserTeamMapId", assist == null ? 0 : assist.getLong("teamUserMapId"))
						.put("assistsUserName", assist == null ? "" : playerName(db, assist));
			} else {
				String scorer = r.get("goalUserName") == null ? "" : r.get("goalUserName").trim();
				if (scorer.isEmpty()) throw new Refusal("请填写进球人员！");
				goal.put("abTeamId", 0).put("abTeamUserMapId", 0).put("goalUserName", scorer).put("assistsUserTeamMapId", 0)
						.put("assistsUserName", r.get("assistsUserName") == null ? "" : r.get("assistsUserName").trim());
			}
			add(db, DATA_GOALS, goal);
			refreshScores(db, sch.getLong("id"));
			return null;
		});
		s.on("/abBall/deleteBallDataGoal.do", r -> {
			JSONObject g = db.table(DATA_GOALS).get(r.id("abBallDataGoalId"));
			if (g == null) throw new Refusal("进球记录不存在");
			JSONObject sch = managedReview(db, r, data(db, g.getLong("abBallDataId")).getLong("abTeamScheduleId"));
			db.table(DATA_GOALS).remove(g.getLong("id"));
			refreshScores(db, sch.getLong("id"));
			return null;
		});

		// ---- tactics and substitutions ----
		s.on("/abBall/loadTactics.do", r -> {
			JSONObject sch = review(db, r, r.id("abBallTeamScheduleId"));
			JSONObject tactic = db.table("tactics").get(sch.optLong("abTeamTacticsId"));
			if (tactic == null) throw new Refusal("该比赛没有设置战术");
			long ballTacticsId = ballData(db, sch.getLong("id")).getLong("abBallTacticsId");
			JSONArray lineups = new JSONArray();
			for (JSONObject l : LockerApi.lineups(db, tactic.getLong("id"))) {
				JSONObject j = LockerApi.lineupJson(db, l);
				// a bench player played when he is the one a substitution brought on
				boolean cameOn = false;
				for (JSONObject a : rows(db, ALTERNATES, "abBallTacticsId", ballTacticsId)) {
					if (a.getString("replaceMemberName").equals(j.getString("name"))) cameOn = true;
				}
				j.put("remark", l.optString("remark")).put("isStarting", l.optBoolean("isStarting"))
						.put("isPlay", l.optBoolean("isStarting") || cameOn);
				lineups.put(j);
			}
			return new JSONObject().put("lineups", lineups).put("tactics", LockerApi.tacticsJson(db, tactic));
		});
		s.on("/abBall/listAlternates.do", r -> {
			JSONObject d = tacticsData(db, r.id("tacticsId"));
			JSONObject sch = review(db, r, d.getLong("abTeamScheduleId"));
			JSONArray data = new JSONArray();
			for (JSONObject l : lineupOf(db, sch)) {
				data.put(new JSONObject().put("id", l.getLong("id")).put("name", LockerApi.playerName(db, l.getLong("playerId"))));
			}
			return data;
		});
		s.on("/abBall/listPlayAlternate.do", r -> {
			JSONObject d = tacticsData(db, r.id("abBallTacticsId"));
			review(db, r, d.getLong("abTeamScheduleId"));
			List<JSONObject> subs = rows(db, ALTERNATES, "abBallTacticsId", d.getLong("abBallTacticsId"));
			subs.sort(Comparator.comparingInt(a -> Integer.parseInt(a.optString("replaceTime"))));
			JSONArray data = new JSONArray();
			for (JSONObject a : subs) data.put(alternateJson(db, a));
			return data;
		});
		s.on("/abBall/loadPlayAlternate.do", r -> {
			JSONObject a = alternate(db, r.id("abBallTacticsMemberId"));
			review(db, r, a.getLong("abTeamScheduleId"));
			return alternateJson(db, a);
		});
		s.on("/abBall/addPlayAlternate.do", r -> {
			JSONObject d = tacticsData(db, r.id("abBallTacticsId"));
			JSONObject sch = managedReview(db, r, d.getLong("abTeamScheduleId"));
			if (r.id("abBallTeamScheduleId") != sch.getLong("id")) throw new Refusal("比赛不存在");
			long lineupId = r.id("abTeamTacticsLineupId");
			boolean inLineup = false;
			for (JSONObject l : lineupOf(db, sch)) if (l.getLong("id") == lineupId) inLineup = true;
			if (!inLineup) throw new Refusal("该球员不在本场比赛的阵容中");
			String replaced = r.need("replaceMemberName").trim();
			int time = minute(r.get("replaceTime"));
			JSONObject a;
			if (r.get("abBallTacticsMemberId") != null) {
				a = alternate(db, r.id("abBallTacticsMemberId"));
				if (a.getLong("abBallTacticsId") != d.getLong("abBallTacticsId")) throw new Refusal("换人记录不存在");
			} else {
				a = add(db, ALTERNATES, new JSONObject().put("abBallTacticsId", d.getLong("abBallTacticsId"))
						.put("abTeamScheduleId", sch.getLong("id")));
			}
			a.put("abTeamTacticsLineupId", lineupId).put("replaceMemberName", replaced).put("replaceTime", String.valueOf(time));
			return null;
		});
		s.on("/abBall/deletePlayAlternate.do", r -> {
			JSONObject a = alternate(db, r.id("abBallTacticsMemberId"));
			managedReview(db, r, a.getLong("abTeamScheduleId"));
			db.table(ALTERNATES).remove(a.getLong("id"));
			return null;
		});

		// ---- match events ----
		s.on("/abBall/listBallEvent.do", r -> {
			JSONObject sch = review(db, r, r.id("abBallTeamScheduleId"));
			List<JSONObject> events = rows(db, EVENTS, "abTeamScheduleId", sch.getLong("id"));
			events.sort(Comparator.comparingInt(e -> e.optInt("time")));
			JSONArray data = new JSONArray();
			for (JSONObject e : events) {
				data.put(new JSONObject().put("id", e.getLong("id")).put("abUserId", e.getLong("abUserId"))
						.put("memberName", e.getString("memberName")).put("message", e.getString("message"))
						.put("type", e.getString("type")).put("time", e.getInt("time")).put("image", e.getString("image")));
			}
			return data;
		});
		s.on("/abBall/loadBallEvent.do", r -> {
			JSONObject e = ballEvent(db, r.id("abBallEventId"));
			review(db, r, e.getLong("abTeamScheduleId"));
			return new JSONObject().put("id", e.getLong("id")).put("abBallTeamScheduleId", e.getLong("abTeamScheduleId"))
					.put("memberName", e.getString("memberName")).put("message", e.getString("message"))
					.put("type", e.getString("type")).put("time", String.valueOf(e.getInt("time"))).put("image", e.getString("image"));
		});
		s.on("/abBall/addBallEvent.do", r -> {
			long me = r.user().getLong("id");
			JSONObject e;
			JSONObject sch;
			if (r.get("abBallEventId") != null) {
				e = ballEvent(db, r.id("abBallEventId"));
				sch = openReview(db, r, e.getLong("abTeamScheduleId"));
				if (e.getLong("abUserId") != me && !LockerApi.isManager(db, LockerApi.team(db, sch.getLong("abTeamId")), me)) {
					throw new Refusal("只能修改自己发布的事件");
				}
			} else {
				sch = openReview(db, r, r.id("abBallTeamScheduleId"));
				if (LockerApi.membership(db, sch.getLong("abTeamId"), me) == null) throw new Refusal("您不是该球队成员");
				e = new JSONObject().put("abTeamScheduleId", sch.getLong("id")).put("abUserId", me).put("image", "");
			}
			String type = r.need("type");
			if (type.length() != 1 || EVENT_TYPES.indexOf(type) < 0) throw new Refusal("参数错误 type");
			e.put("time", minute(r.get("time"))).put("message", r.need("message").trim())
					.put("memberName", r.need("memberName").trim()).put("type", type);
			String image = r.saveFile("imageFile");
			if (image != null) e.put("image", image);
			if (!e.has("id")) add(db, EVENTS, e);
			return null;
		});
		s.on("/abBall/deleteBallEvent.do", r -> {
			long me = r.user().getLong("id");
			JSONObject e = ballEvent(db, r.id("abBallEventId"));
			JSONObject sch = openReview(db, r, e.getLong("abTeamScheduleId"));
			if (e.getLong("abUserId") != me && !LockerApi.isManager(db, LockerApi.team(db, sch.getLong("abTeamId")), me)) {
				throw new Refusal("只能删除自己发布的事件");
			}
			db.table(EVENTS).remove(e.getLong("id"));
			return null;
		});
	}

	// ---- reviews ----

	/** The review record (stats and the review's tactics id) of a team schedule, or null before it is opened. */
	static JSONObject ballData(Store db, long scheduleId) {
		for (JSONObject d : db.table(DATA).values()) if (d.optLong("abTeamScheduleId") == scheduleId) return d;
		return null;
	}

	static JSONObject data(Store db, long id) {
		JSONObject d = db.table(DATA).get(id);
		if (d == null || !db.table(SCHEDULES).containsKey(d.optLong("abTeamScheduleId"))) throw new Refusal("复盘不存在");
		return d;
	}

	/** The review whose tactics id (abBallTacticsId) is given. */
	static JSONObject tacticsData(Store db, long ballTacticsId) {
		for (JSONObject d : db.table(DATA).values()) {
			if (d.optLong("abBallTacticsId") == ballTacticsId && db.table(SCHEDULES).containsKey(d.optLong("abTeamScheduleId"))) {
				return d;
			}
		}
		throw new Refusal("复盘不存在");
	}

	/** A team schedule with a review (open or closed), read by a logged-in user. */
	static JSONObject review(Store db, Req r, long scheduleId) {
		r.user();
		JSONObject sch = LockerApi.schedule(db, scheduleId);
		if (ballData(db, scheduleId) == null) throw new Refusal("该比赛尚未开启复盘");
		return sch;
	}

	/** A review that is still open (not archived). */
	static JSONObject openReview(Store db, Req r, long scheduleId) {
		JSONObject sch = review(db, r, scheduleId);
		if (!"O".equals(sch.optString("status"))) throw new Refusal("复盘已归档");
		return sch;
	}

	/** An open review of a team the logged-in user manages. */
	static JSONObject managedReview(Store db, Req r, long scheduleId) throws JSONException {
		JSONObject sch = openReview(db, r, scheduleId);
		LockerApi.needManager(db, LockerApi.team(db, sch.getLong("abTeamId")), r.user().getLong("id"));
		return sch;
	}

	/** The goals of the team and of its opponent; own goals ("O") count for the other side. */
	static int[] score(Store db, JSONObject data) {
		int[] score = new int[2];
		for (JSONObject g : rows(db, DATA_GOALS, "abBallDataId", data.optLong("id"))) {
			boolean ours = g.optLong("abTeamId") != 0;
			if (g.optString("type").equals("O")) ours = !ours;
			score[ours ? 0 : 1]++;
		}
		return score;
	}

	/** A player rated in the review (tacticsMembers.do lists them by membership id). */
	static JSONObject player(Store db, JSONObject sch, long memberId) {
		for (JSONObject sc : rows(db, SCORES, "abTeamScheduleId", sch.optLong("id"))) {
			if (sc.optLong("teamUserMapId") == memberId) return sc;
		}
		throw new Refusal("该球员不在本场比赛中");
	}

	static String playerName(Store db, JSONObject score) {
		JSONObject u = db.users.get(score.optLong("abUserId"));
		return u == null ? "" : userName(u);
	}

	/** One rater's score of a player: the goal and assist scores plus the adjustment. */
	static double ratingOf(JSONObject rating) {
		return rating.optDouble("goalScore", 0) + rating.optDouble("assistsScore", 0) + rating.optDouble("scoreAdjustment", 0);
	}

	/** Recounts each rated player's goals and assists from the recorded goals, and the score from the ratings. */
	static void refreshScores(Store db, long scheduleId) throws JSONException {
		JSONObject d = ballData(db, scheduleId);
		List<JSONObject> goals = rows(db, DATA_GOALS, "abBallDataId", d.getLong("id"));
		for (JSONObject sc : rows(db, SCORES, "abTeamScheduleId", scheduleId)) {
			long key = sc.getLong("teamUserMapId");
			int scored = 0, assists = 0;
			for (JSONObject g : goals) {
				if (g.getLong("abTeamUserMapId") == key && !g.getString("type").equals("O")) scored++;
				if (g.getLong("assistsUserTeamMapId") == key) assists++;
			}
			List<JSONObject> ratings = rows(db, SCORE_USERS, "abBallScoreId", sc.getLong("id"));
			double sum = 0;
			for (JSONObject u : ratings) sum += ratingOf(u);
			sc.put("goalNum", scored).put("assistsNum", assists).put("score", ratings.isEmpty() ? 0.0 : sum / ratings.size());
		}
	}

	static String oneDecimal(double v) {
		return String.format(Locale.ROOT, "%.1f", v);
	}

	static double number(Req r, String name) {
		try {
			return Double.parseDouble(r.need(name).trim());
		} catch (NumberFormatException e) {
			throw new Refusal("参数错误 " + name);
		}
	}

	static long parseId(String id) {
		try {
			return Long.parseLong(id.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JSONObject vote(Store db, long id) {
		JSONObject v = db.table(VOTES).get(id);
		if (v == null) throw new Refusal("投票不存在");
		return v;
	}

	/** The lineup (starters, then the bench) of the tactics the schedule was played with; empty without tactics. */
	static List<JSONObject> lineupOf(Store db, JSONObject sch) {
		List<JSONObject> list = new ArrayList<>();
		if (!db.table("tactics").containsKey(sch.optLong("abTeamTacticsId"))) return list;
		list.addAll(LockerApi.lineups(db, sch.optLong("abTeamTacticsId")));
		list.sort(Comparator.comparing((JSONObject l) -> !l.optBoolean("isStarting")));
		return list;
	}

	static JSONObject alternate(Store db, long id) {
		JSONObject a = db.table(ALTERNATES).get(id);
		if (a == null) throw new Refusal("换人记录不存在");
		return a;
	}

	/** A substitution: the lineup player who went off (name, number) and the player who came on. */
	static JSONObject alternateJson(Store db, JSONObject a) throws JSONException {
		JSONObject l = db.table("tacticsLineups").get(a.getLong("abTeamTacticsLineupId"));
		JSONObject m = l == null ? null : db.table(MEMBERS).get(l.optLong("playerId"));
		return new JSONObject().put("id", a.getLong("id")).put("abBallTacticsId", a.getLong("abBallTacticsId"))
				.put("abTeamTacticsLineupId", a.getLong("abTeamTacticsLineupId"))
				.put("abUserId", m == null ? 0 : m.optLong("abUserId")).put("number", m == null ? "" : m.optString("number"))
				.put("name", m == null ? "" : LockerApi.playerName(db, m.optLong("id")))
				.put("replaceMemberName", a.getString("replaceMemberName")).put("replaceTime", a.getString("replaceTime"));
	}

	static JSONObject ballEvent(Store db, long id) {
		JSONObject e = db.table(EVENTS).get(id);
		if (e == null) throw new Refusal("事件不存在");
		return e;
	}

	/** The logged-in user's own history record. */
	static JSONObject history(Store db, Req r) throws JSONException {
		long me = r.user().getLong("id");
		JSONObject h = db.table(HISTORIES).get(r.id("abBallHistoryId"));
		if (h == null || h.getLong("abUserId") != me) throw new Refusal("记录不存在");
		return h;
	}

	static void fillHistory(Req r, JSONObject h) throws JSONException {
		String time = r.need("time").trim();
		if (parseTime(time) == null) throw new Refusal("时间格式不正确");
		String description = r.get("description") == null ? "" : r.get("description").trim();
		if (description.length() > 200) throw new Refusal("日志不能超过200字");
		h.put("time", time).put("goalNum", count(r, "goalNum")).put("assistsNum", count(r, "assistsNum"))
				.put("popAndTipNum", count(r, "popAndTipNum")).put("description", description);
	}

	static int count(Req r, String name) {
		try {
			int n = Integer.parseInt(r.need(name).trim());
			if (n >= 0) return n;
		} catch (NumberFormatException ignored) {
		}
		throw new Refusal("请输入数字");
	}
}
