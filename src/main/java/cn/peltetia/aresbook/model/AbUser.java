package cn.peltetia.aresbook.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The logged-in user (with session and chat token) and, in the Me screens, any user's profile.
 * Passed between screens as a Serializable extra and kept by UserController.
 */
public class AbUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Values of "position" in the order of the position spinner on the profile edit screen
	 * (modifyDataPlace). The value is shown as it is elsewhere, so it is the position's name.
	 */
	private static final List<String> POSITION_LIST = Arrays.asList("门将", "后卫", "中场", "前锋");

	private long id;
	private Integer age;
	private String sessionCode;
	private String token;
	private String name;
	private String headImg;
	private String sex;
	private String createTime;
	private String city;
	private String email;
	private String mobile;
	private String heavyFoot;
	private String height;
	private String nickName;
	private String position;
	private String province;
	private String username;
	private String weight;

	public AbUser() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public void setSessionCode(String sessionCode) {
		this.sessionCode = sessionCode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHeavyFoot() {
		return heavyFoot;
	}

	public void setHeavyFoot(String heavyFoot) {
		this.heavyFoot = heavyFoot;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	/** Spinner index of a position value; 0 (the first entry) when the value is empty or unknown. */
	public int getPositionListPosition(String positionKey) {
		int index = POSITION_LIST.indexOf(positionKey);
		return index < 0 ? 0 : index;
	}

	/** Position value for a spinner index. */
	public String getPositionListKey(int index) {
		return POSITION_LIST.get(index);
	}
}
