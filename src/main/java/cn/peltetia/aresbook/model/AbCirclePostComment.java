/*
 * One holder carries two kinds of row, comments and praise records, that share the same fields:
 * who acted, on which post (id and title), when, with what text and how many praises. Only
 * pariseType tells the two kinds apart, so code reading a row has to check it first.
 */
package cn.peltetia.aresbook.model;

/**
 * One comment on a post, or one praise of mine (pariseType "P": my post was praised).
 */
public class AbCirclePostComment {
	/**
	 * Comment id, 0 until set; postId and postTitle name the post the row belongs to, so a list
	 * that mixes posts can still link each row back to its post.
	 */
	private long commentId;
	private long postId;
	private String postTitle;
	private String content;
	private String createTime;
	private long abUserId;
	private String abUserName;
	private String abUserHeadImg;
	/**
	 * Stored as given; this class does not count or renumber floors.
	 */
	private int floorNum;// 楼层
	private int praiseNum;
	/**
	 * Type code kept as text and compared as a string; it is null when never set, which matches no
	 * code value.
	 */
	private String pariseType;

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public long getAbUserId() {
		return abUserId;
	}

	public void setAbUserId(long abUserId) {
		this.abUserId = abUserId;
	}

	public String getAbUserName() {
		return abUserName;
	}

	public void setAbUserName(String abUserName) {
		this.abUserName = abUserName;
	}

	public String getAbUserHeadImg() {
		return abUserHeadImg;
	}

	public void setAbUserHeadImg(String abUserHeadImg) {
		this.abUserHeadImg = abUserHeadImg;
	}

	public int getFloorNum() {
		return floorNum;
	}

	public void setFloorNum(int floorNum) {
		this.floorNum = floorNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getPariseType() {
		return pariseType;
	}

	public void setPariseType(String pariseType) {
		this.pariseType = pariseType;
	}
}
