/*
 * Plain data holder for one post in a circle: title and content, the author's id, name and head
 * image, the circle's name, praise and comment counters, a pinned flag and the attached image
 * addresses. Every value is set and read through accessors without checks.
 */
package cn.peltetia.aresbook.model;

import java.util.List;

/**
 * One post of a circle.
 */
public class AbCirclePost {
	/**
	 * Post id, 0 until set; AbCirclePostComment carries the same value in its postId, which links
	 * a comment back to its post.
	 */
	private long postId;
	private String title;
	private String content;
	private String createTime;
	/**
	 * The author's id, name and head image are plain copies stored in the post, not a reference to
	 * an AbUser object.
	 */
	private long abUserId;
	private String abUserName;
	private String abUserHeadImg;
	private String circleName;
	/**
	 * Counters are stored as given; nothing in this class increments them when a praise or comment
	 * is added.
	 */
	private int praiseNum;
	private int commentNum;
	/**
	 * False until setIsTop(true) is called.
	 */
	private boolean isTop;// 置顶
	/**
	 * Stored by reference and null until set, so a reader must handle null as well as an empty
	 * list.
	 */
	private List<String> imageList;// 图片地址

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public void setIsTop(boolean isTop) {
		this.isTop = isTop;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}
}
