package cn.peltetia.aresbook.server;

import cn.peltetia.aresbook.server.ApiServer.Refusal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The backend replacement's circle endpoints (/api/abCircle/...): circles by category, following, posts with
 * pictures, comments and praises. Tables: circleCategories, circles, circleAttentions, circlePosts,
 * circleComments, circlePraises (see /tmp/server-tables.md).
 */
class CircleApi {

	/**
	 * The server's own circles. The app lists, follows and posts in circles but has no way to create one, so the
	 * server starts with this fixed set of categories and circles (icon and banner "" = the app's default art).
	 */
	private static final String[][] SEED = {
			{"国内足球", "中超", "中甲", "足协杯"},
			{"国际足球", "英超", "西甲", "意甲", "德甲", "欧冠"},
			{"业余足球", "校园足球", "野球场", "五人制"}};

	static void register(ApiServer s) {
		Store db = s.store;
		try {
			seed(db);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}

		s.on("/abCircle/loadCircleList.do", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject category : db.table("circleCategories").values()) {
				JSONArray circles = new JSONArray();
				for (JSONObject c : db.table("circles").values()) {
					if (c.getLong("abCircleCategoryId") == category.getLong("id")) circles.put(circleJson(db, c));
				}
				data.put(new JSONObject().put("name", category.getString("name")).put("circleNum", circles.length())
						.put("abCircleBeanList", circles));
			}
			return data;
		});
		s.on("/abCircle/loadAttentionCircleList.do", r -> {
			long me = r.user().getLong("id");
			JSONArray data = new JSONArray();
			for (JSONObject a : db.table("circleAttentions").values()) {
				JSONObject c = db.table("circles").get(a.getLong("abCircleId"));
				if (a.getLong("abUserId") == me && c != null) data.put(circleJson(db, c));
			}
			return data;
		});
		s.on("/abCircle/attention.do", r -> {
			long me = r.user().getLong("id");
			JSONObject c = circle(db, LockerApi.parseId(r.need("circleId")));
			JSONObject a = attention(db, c.getLong("id"), me);
			if ("A".equals(r.get("type"))) {
				if (a != null) throw new Refusal("您已经关注了该圈子");
				long id = db.nextId();
				db.table("circleAttentions").put(id, new JSONObject().put("id", id).put("abCircleId", c.getLong("id"))
						.put("abUserId", me).put("createTime", LockerApi.now()));
			} else if ("R".equals(r.get("type"))) {
				if (a == null) throw new Refusal("您还没有关注该圈子");
				db.table("circleAttentions").remove(a.getLong("id"));
			} else {
				throw new Refusal("参数错误 type");
			}
			return null;
		});
		s.on("/abCircle/loadPostList.do", r -> {
			long viewer = LockerApi.viewer(db, r);
			JSONObject c = circle(db, LockerApi.parseId(r.need("abCircleId")));
			List<JSONObject> posts = new ArrayList<>();
			for (JSONObject p : db.table("circlePosts").values()) {
				if (p.getLong("abCircleId") == c.getLong("id")) posts.add(p);
			}
			// "C" newest posts first, "L" most recently replied first. Ids grow with time, so they order
			// posts and replies made within the same second too.
			boolean byReply = "L".equals(r.get("orderType"));
			posts.sort(Comparator.comparingLong((JSONObject p) -> byReply ? lastReply(db, p) : p.optLong("id"))
					.reversed());
			JSONArray list = new JSONArray();
			for (JSONObject p : LockerApi.page(posts, r.page(), LockerApi.PAGE_SIZE)) list.put(postJson(db, p));
			JSONObject data = circleJson(db, c);
			data.put("abCircleName", c.getString("name")).put("banner", c.getString("banner"))
					.put("isAttention", viewer != 0 && attention(db, c.getLong("id"), viewer) != null)
					.put("postBeanList", list);
			return data;
		});
		s.on("/abCircle/loadHotPostList.do", r -> {
			// Posts with the most praises and comments first, then the newest.
			List<JSONObject> posts = new ArrayList<>(db.table("circlePosts").values());
			posts.sort(Comparator.comparing((JSONObject p) -> heat(db, p)).thenComparing(p -> p.optLong("id"))
					.reversed());
			JSONArray list = new JSONArray();
			for (JSONObject p : LockerApi.page(posts, r.page(), LockerApi.PAGE_SIZE)) list.put(postJson(db, p));
			return new JSONObject().put("hotPostBeanList", list);
		});
		s.on("/abCircle/addPost.do", r -> {
			long me = r.user().getLong("id");
			JSONObject c = circle(db, LockerApi.parseId(r.need("circleId")));
			String content = LockerApi.text(r.get("content")).trim();
			if (content.isEmpty()) throw new Refusal("请输入帖子内容");
			String title = LockerApi.text(r.get("title")).trim();
			if (title.length() > 200) throw new Refusal("标题不能超过200字");
			JSONArray images = new JSONArray();
			for (int i = 0; r.files.containsKey("iconFile_" + i); i++) images.put(r.saveFile("iconFile_" + i));
			long id = db.nextId();
			String now = LockerApi.now();
			JSONObject p = new JSONObject();
			p.put("id", id).put("abCircleId", c.getLong("id")).put("abUserId", me).put("title", title)
					.put("content", content).put("imageList", images).put("isTop", false).put("createTime", now)
					.put("lastReplyTime", now);
			db.table("circlePosts").put(id, p);
			return postJson(db, p);
		});
		s.on("/abCircle/loadPost.do", r -> postJson(db, post(db, LockerApi.parseId(r.need("postId")))));
		s.on("/abCircle/deletePost.do", r -> {
			long me = r.user().getLong("id");
			JSONObject p = post(db, LockerApi.parseId(r.need("postId")));
			if (p.getLong("abUserId") != me) throw new Refusal("只能删除自己的帖子");
			long postId = p.getLong("id");
			List<Long> comments = new ArrayList<>();
			for (JSONObject c : db.table("circleComments").values()) {
				if (c.getLong("postId") == postId) comments.add(c.getLong("id"));
			}
			db.table("circlePraises").values().removeIf(pr -> "P".equals(pr.optString("type"))
					&& pr.optLong("targetId") == postId
					|| "C".equals(pr.optString("type")) && comments.contains(pr.optLong("targetId")));
			db.table("circleComments").values().removeIf(c -> c.optLong("postId") == postId);
			db.table("circlePosts").remove(postId);
			return null;
		});
		s.on("/abCircle/loadPostComment.do", r -> {
			JSONObject p = post(db, LockerApi.parseId(r.need("postId")));
			List<JSONObject> comments = comments(db, p.getLong("id"));
			JSONArray all = new JSONArray();
			for (JSONObject c : comments) all.put(commentJson(db, c));
			// The "精彩评论": up to three comments that have been praised, the most praised first.
			List<JSONObject> praised = new ArrayList<>();
			for (JSONObject c : comments) if (praiseNum(db, "C", c.getLong("id")) > 0) praised.add(c);
			praised.sort(Comparator.comparing((JSONObject c) -> praiseNum(db, "C", c.optLong("id"))).reversed());
			JSONArray wonderful = new JSONArray();
			for (JSONObject c : praised.subList(0, Math.min(3, praised.size()))) wonderful.put(commentJson(db, c));
			return new JSONObject().put("wonderfulBeanList", wonderful).put("commentList", all);
		});
		s.on("/abCircle/comment.do", r -> {
			long me = r.user().getLong("id");
			JSONObject p = post(db, LockerApi.parseId(r.need("postId")));
			String content = LockerApi.text(r.get("content")).trim();
			if (content.isEmpty()) throw new Refusal("请输入评论内容");
			int floor = 0;
			for (JSONObject c : comments(db, p.getLong("id"))) floor = Math.max(floor, c.getInt("floorNum"));
			long id = db.nextId();
			String now = LockerApi.now();
			JSONObject c = new JSONObject();
			c.put("id", id).put("postId", p.getLong("id")).put("abUserId", me).put("content", content)
					.put("floorNum", floor + 1).put("createTime", now);
			db.table("circleComments").put(id, c);
			p.put("lastReplyTime", now);
			return commentJson(db, c);
		});
		s.on("/abCircle/praise.do", r -> {
			long me = r.user().getLong("id");
			String type = r.need("type");
			long target = LockerApi.parseId(r.need("id"));
			if ("P".equals(type)) post(db, target);
			else if ("C".equals(type)) comment(db, target);
			else throw new Refusal("参数错误 type");
			for (JSONObject pr : db.table("circlePraises").values()) {
				if (pr.getString("type").equals(type) && pr.getLong("targetId") == target && pr.getLong("abUserId") == me) {
					throw new Refusal("您已经赞过了");
				}
			}
			long id = db.nextId();
			db.table("circlePraises").put(id, new JSONObject().put("id", id).put("type", type).put("targetId", target)
					.put("abUserId", me).put("createTime", LockerApi.now()));
			return praiseNum(db, type, target);
		});
	}

	private static void seed(Store db) throws JSONException {
		for (String[] category : SEED) {
			long categoryId = db.nextId();
			db.table("circleCategories").put(categoryId, new JSONObject().put("id", categoryId).put("name", category[0]));
			for (int i = 1; i < category.length; i++) {
				long id = db.nextId();
				db.table("circles").put(id, new JSONObject().put("id", id).put("abCircleCategoryId", categoryId)
						.put("name", category[i]).put("icon", "").put("banner", ""));
			}
		}
	}

	static JSONObject circle(Store db, long id) {
		JSONObject c = db.table("circles").get(id);
		if (c == null) throw new Refusal("圈子不存在");
		return c;
	}

	static JSONObject post(Store db, long id) {
		JSONObject p = db.table("circlePosts").get(id);
		if (p == null) throw new Refusal("帖子不存在或已删除");
		return p;
	}

	static JSONObject comment(Store db, long id) {
		JSONObject c = db.table("circleComments").get(id);
		if (c == null) throw new Refusal("评论不存在");
		return c;
	}

	static JSONObject attention(Store db, long circleId, long userId) {
		for (JSONObject a : db.table("circleAttentions").values()) {
			if (a.optLong("abCircleId") == circleId && a.optLong("abUserId") == userId) return a;
		}
		return null;
	}

	/** A circle as the circle lists show it; popularity is its number of followers. */
	static JSONObject circleJson(Store db, JSONObject c) throws JSONException {
		int followers = 0;
		for (JSONObject a : db.table("circleAttentions").values()) if (a.optLong("abCircleId") == c.getLong("id")) followers++;
		int posts = 0;
		for (JSONObject p : db.table("circlePosts").values()) if (p.optLong("abCircleId") == c.getLong("id")) posts++;
		return new JSONObject().put("abCircleId", c.getLong("id")).put("name", c.getString("name"))
				.put("icon", c.getString("icon")).put("popularity", followers).put("postNum", posts);
	}

	static List<JSONObject> comments(Store db, long postId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : db.table("circleComments").values()) if (c.optLong("postId") == postId) list.add(c);
		return list;
	}

	static int praiseNum(Store db, String type, long targetId) {
		int n = 0;
		for (JSONObject pr : db.table("circlePraises").values()) {
			if (type.equals(pr.optString("type")) && pr.optLong("targetId") == targetId) n++;
		}
		return n;
	}

	/** The post or comment a praise is for, or null when it is gone. */
	static JSONObject praised(Store db, JSONObject praise) {
		String table = "P".equals(praise.optString("type")) ? "circlePosts" : "circleComments";
		return db.table(table).get(praise.optLong("targetId"));
	}

	/** The id of the post's latest comment, or the post's own id before the first one. */
	static long lastReply(Store db, JSONObject p) {
		long last = p.optLong("id");
		for (JSONObject c : comments(db, p.optLong("id"))) last = Math.max(last, c.optLong("id"));
		return last;
	}

	static int heat(Store db, JSONObject p) {
		return praiseNum(db, "P", p.optLong("id")) + comments(db, p.optLong("id")).size();
	}

	/** A post with its author, circle and counts, as the post lists and the post screen read it. */
	static JSONObject postJson(Store db, JSONObject p) throws JSONException {
		JSONObject u = db.users.get(p.getLong("abUserId"));
		JSONObject c = db.table("circles").get(p.getLong("abCircleId"));
		return new JSONObject().put("postId", p.getLong("id")).put("abCircleId", p.getLong("abCircleId"))
				.put("circleName", c == null ? "" : c.getString("name")).put("title", p.getString("title"))
				.put("content", p.getString("content")).put("createTime", p.getString("createTime"))
				.put("isTop", p.getBoolean("isTop")).put("imageList", new JSONArray(p.getJSONArray("imageList").toString()))
				.put("abUserId", p.getLong("abUserId")).put("abUserName", u == null ? "" : u.getString("name"))
				.put("abUserHeadImg", u == null ? "" : u.getString("headImg"))
				.put("commentNum", comments(db, p.getLong("id")).size())
				.put("praiseNum", praiseNum(db, "P", p.getLong("id")));
	}

	/** A comment with its author and praise count. */
	static JSONObject commentJson(Store db, JSONObject c) throws JSONException {
		JSONObject u = db.users.get(c.getLong("abUserId"));
		return new JSONObject().put("commentId", c.getLong("id")).put("postId", c.getLong("postId"))
				.put("content", c.getString("content")).put("createTime", c.getString("createTime"))
				.put("floorNum", c.getInt("floorNum")).put("abUserId", c.getLong("abUserId"))
				.put("abUserName", u == null ? "" : u.getString("name"))
				.put("abUserHeadImg", u == null ? "" : u.getString("headImg"))
				.put("praiseNum", praiseNum(db, "C", c.getLong("id")));
	}
}
