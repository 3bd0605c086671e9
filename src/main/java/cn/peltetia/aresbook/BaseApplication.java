package cn.peltetia.aresbook;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import cn.peltetia.aresbook.entity.Team;
import cn.peltetia.aresbook.entity.TeamMember;
import cn.peltetia.aresbook.model.ABTeamTactics;
import cn.peltetia.aresbook.model.AbTeam;
import cn.peltetia.aresbook.model.AbTeamTacticsLineup;
import io.rong.imkit.RongIM;

/**
 * Application object: starts the chat SDK and holds the state the screens share in memory
 * (current team, team lists, the tactic being written). Nothing here is persisted.
 */
public class BaseApplication extends Application {

	/** Number of teams of the logged-in user, as last reported by myTeamCount.do. */
	private int myTeamCount;
	private List<Team> teams;
	/** Id of the team the locker room currently shows. */
	private long teamId;
	/** Creator of the current team. */
	private long createUserId;
	private AbTeam abTeam;
	private Team team;
	private List<TeamMember> teamMemberList;
	/** Tactic being edited (edit mode of NewMethodActivity) and its lineup. */
	private ABTeamTactics abTeamTactics;
	private List<AbTeamTacticsLineup> abTeamTacticsLineupList;
	/** Tactic being created (new mode of NewMethodActivity) and its lineup. */
	private ABTeamTactics newABTeamTactics;
	private List<AbTeamTacticsLineup> newAbTeamTacticsLineupList;
	/** Ids of the user's friends, as decimal strings. */
	private List<String> friendIds = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		RongIM.init(this);
		RongCloudEvent.init(this);
	}

	public int getMyTeamCount() {
		return myTeamCount;
	}

	public void setMyTeamCount(int myTeamCount) {
		this.myTeamCount = myTeamCount;
	}

	public List<Team> getTeams() {
		return teams;
	}

	public void setTeams(List<Team> teams) {
		this.teams = teams;
	}

	public long getTeamId() {
		return teamId;
	}

	public void setTeamId(long teamId) {
		this.teamId = teamId;
	}

	public long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(long createUserId) {
		this.createUserId = createUserId;
	}

	public AbTeam getAbTeam() {
		return abTeam;
	}

	public void setAbTeam(AbTeam abTeam) {
		this.abTeam = abTeam;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public List<TeamMember> getTeamMemberList() {
		return teamMemberList;
	}

	public void setTeamMemberList(List<TeamMember> teamMemberList) {
		this.teamMemberList = teamMemberList;
	}

	public ABTeamTactics getAbTeamTactics() {
		return abTeamTactics;
	}

	public void setAbTeamTactics(ABTeamTactics abTeamTactics) {
		this.abTeamTactics = abTeamTactics;
	}

	public List<AbTeamTacticsLineup> getAbTeamTacticsLineupList() {
		return abTeamTacticsLineupList;
	}

	public void setAbTeamTacticsLineupList(List<AbTeamTacticsLineup> abTeamTacticsLineupList) {
		this.abTeamTacticsLineupList = abTeamTacticsLineupList;
	}

	/**
	 * Null until the first step of a new tactic creates it (LockerNewMethodStep1), and again after
	 * the tactic is published or abandoned.
	 */
	public ABTeamTactics getNewABTeamTactics() {
		return newABTeamTactics;
	}

	public void setNewABTeamTactics(ABTeamTactics newABTeamTactics) {
		this.newABTeamTactics = newABTeamTactics;
	}

	public List<AbTeamTacticsLineup> getNewAbTeamTacticsLineupList() {
		return newAbTeamTacticsLineupList;
	}

	public void setNewAbTeamTacticsLineupList(List<AbTeamTacticsLineup> newAbTeamTacticsLineupList) {
		this.newAbTeamTacticsLineupList = newAbTeamTacticsLineupList;
	}

	public List<String> getFriendIds() {
		return friendIds;
	}
}
