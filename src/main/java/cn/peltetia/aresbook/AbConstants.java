/*
 * Holds the client's shared constants and lookup data. It defines a server root read from a system
 * property, relative endpoint paths for users, events, teams, tactics, circles, chat and the
 * abBall career screens, two response codes and a page size. It also holds two parallel city lists
 * and a table of formations. Every member is static, so all callers read the same values and the
 * same list objects. The city lists and the empty player list are filled once, in the static
 * initializer, when the class is first loaded. After that, initLineup empties and refills that one
 * player list on each call and returns it, so a later call changes what an earlier caller is
 * holding.
 */
package cn.peltetia.aresbook;

import cn.peltetia.aresbook.entity.PlayerLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance members, so it is used only through the class name. The root, the image prefix
 * and the three lists are public and not final, so any code can reassign or mutate them. The
 * endpoint, code and page constants are final and cannot change after class initialization.
 */
public class AbConstants {

    // Http Support
    public static String BASE_API_ROOT = System.getProperty("aresbook.api.root", "http://203.0.113.10:8036/aresbook");
    /**
     * BASE_API_ROOT, declared just above, is read from the aresbook.api.root system property once,
     * when the class initializes, and falls back to the built-in root when that property is unset.
     * The property therefore has to be set before anything first touches this class. This image
     * prefix is concatenated from that root at the same moment and is never recomputed, so
     * assigning BASE_API_ROOT later leaves it pointing at the old root. The value ends in "path=",
     * so an image path is appended as the query value; nothing here encodes that appended text.
     */
    public static String BASE_API_IMAGE_PATH = BASE_API_ROOT + "/api/ximages.do?path=";
    /**
     * Both codes are Strings, "0" and "1", so a status has to be compared with String.equals; an
     * integer 0, or a code with surrounding spaces, matches neither. Only these two codes are
     * defined here.
     */
    public static final String BASE_API_SUCCESS_CODE = "0";
    public static final String BASE_API_FAIL_CODE = "1";
    /**
     * One fixed page length for any paged request that reads it. With 20 items per page and pages
     * counted from 1, items 41 to 60 fall on page 3. Changing the value moves every page boundary
     * at once.
     */
    public final static int PAGE_SIZE = 20;
    /**
     * Every endpoint constant from here down is a path that begins with "/api/". Joining it to
     * BASE_API_ROOT, the way BASE_API_IMAGE_PATH is built, gives a full address: for example, the
     * root followed by /api/abUser/sendSMS.do. This group, through deleteFriend.do, shares the
     * /api/abUser/ prefix. The last segment of each path is the action text actually sent, and it
     * does not always match the Java constant name.
     */
    public static final String API_USER_SEND_VALIDCODE = "/api/abUser/sendSMS.do";
    public static final String API_USER_REGISTER = "/api/abUser/register.do";
    public static final String API_USER_LOGIN = "/api/abUser/login.do";
    public static final String API_USER_LOGOUT = "/api/abUser/logout.do";
    public static final String API_USER_HEARDBEAT = "/api/abUser/heardbeat.do";
    /**
     * Mobile binding and password recovery are separate actions, bindingMobile.do and
     * forgetPassword.do. Each is its own fixed path, and neither takes a parameter in the string
     * itself.
     */
    public static final String API_USER_BINDINGMOBILE = "/api/abUser/bindingMobile.do";
    public static final String API_USER_FORGETPASSWORD = "/api/abUser/forgetPassword.do";
    /**
     * The constant names differ from their actions here. PERSONAL maps to getProfile.do, HEADIMG
     * to editHeadImg.do and MODIFY_INFO to editProfile.do, so a search on the server side by
     * constant name will not find them. CHANGE_PASSWORD is distinct from forgetPassword.do above.
     */
    public static final String API_USER_PERSONAL = "/api/abUser/getProfile.do";
    public static final String API_USER_HEADIMG = "/api/abUser/editHeadImg.do";
    public static final String API_USER_MODIFY_INFO = "/api/abUser/editProfile.do";
    public static final String API_USER_CHANGE_PASSWORD = "/api/abUser/changePassword.do";
    /**
     * From searchUser.do to deleteFriend.do, the paths cover a user search, the request actions
     * (send, list, accept, reject), and a friend's list, profile and removal, all under
     * /api/abUser/. FRIEND_INFO points at friendProfile.do, not at getProfile.do, so the two
     * profile constants are not interchangeable.
     */
    public static final String API_USER_SEARCHUSER = "/api/abUser/searchUser.do";
    public static final String API_USER_SENDFRIENDREQUST = "/api/abUser/sendFriendRequst.do";
    public static final String API_USER_FRIENDREQUESTLIST = "/api/abUser/friendRequestList.do";
    public static final String API_USER_FRIENDLIST = "/api/abUser/friendList.do";
    public static final String API_USER_FRIEND_INFO = "/api/abUser/friendProfile.do";
    public static final String API_USER_ACCEPTFRIENDREQUEST = "/api/abUser/acceptFriendRequest.do";
    public static final String API_USER_REJECTFRIENDREQUEST = "/api/abUser/rejectFriendRequest.do";
    public static final String API_USER_DELETEFRIEND = "/api/abUser/deleteFriend.do";

    //获取登录token
    public static final String API_USER_GETTOKEN = "/api/abUser/getToken.do";
    /**
     * Event paths use the /api/abEvent/ prefix even though the constants say CAMPAIGN. CREATE
     * points at canCreateEvent.do, while ADD points at saveEvent.do. The two constants therefore
     * name different actions and cannot stand in for each other.
     */
    public static final String API_CAMPAIGN_CREATE = "/api/abEvent/canCreateEvent.do";
    public static final String API_CAMPAIGN_ADD = "/api/abEvent/saveEvent.do";
    /**
     * The three personal lists differ only in the last segment: myEventList, myJoinEventList and
     * myAttentionEventList. HOT and DETAIL use hotEventList.do and loadEvent.do. In these paths a
     * "list" segment returns several items and a "load" segment returns one.
     */
    public static final String API_CAMPAIGN_MYCAMPAIGN = "/api/abEvent/myEventList.do";
    public static final String API_CAMPAIGN_MYJOIN = "/api/abEvent/myJoinEventList.do";
    public static final String API_CAMPAIGN_MYATTENTION = "/api/abEvent/myAttentionEventList.do";
    public static final String API_CAMPAIGN_HOT = "/api/abEvent/hotEventList.do";
    public static final String API_CAMPAIGN_DETAIL = "/api/abEvent/loadEvent.do";
    /**
     * attention.do also exists under /api/abCircle/ as API_CIRCLE_ATTENTION. Only the prefix
     * decides which one is requested, so swapping the two constants sends the call to the other
     * feature without any error in this class. COMPLAIN uses complaint.do, which is spelled
     * differently from the constant.
     */
    public static final String API_CAMPAIGN_ATTENTION = "/api/abEvent/attention.do";
    public static final String API_CAMPAIGN_COMPLAIN = "/api/abEvent/complaint.do";
    /**
     * The three AUDIT constants use join-named actions: joinTeamList.do for the list,
     * loadJoinTeam.do for a single entry and joinAudit.do for the decision. A search for "audit"
     * in the paths finds only the last one.
     */
    public static final String API_CAMPAIGN_AUDIT_LIST = "/api/abEvent/joinTeamList.do";
    public static final String API_CAMPAIGN_AUDIT_DETAILS = "/api/abEvent/loadJoinTeam.do";
    public static final String API_CAMPAIGN_AUDIT = "/api/abEvent/joinAudit.do";
    /**
     * REGISTRATION_MYTEAMLIST and REGISTRATION_TEAMEMBERS resolve to myTeamList.do and
     * teamMembers.do under /api/abEvent/. Those are not the team-side myTeam.do and teamMember.do
     * under /api/abTeam/, even though the last segments look alike.
     */
    public static final String API_CAMPAIGN_REGISTRATION_MYTEAMLIST = "/api/abEvent/myTeamList.do";
    public static final String API_CAMPAIGN_REGISTRATION_TEAMEMBERS = "/api/abEvent/teamMembers.do";
    /**
     * REGISTRATION is /api/abEvent/join.do. Its last segment is the same as that of
     * API_ABTEAM_JOIN, and the prefix is the only difference between the two. REVOKE, just below,
     * is a separate revoke.do action in the same event group.
     */
    public static final String API_CAMPAIGN_REGISTRATION = "/api/abEvent/join.do";
    public static final String API_CAMPAIGN_REVOKE = "/api/abEvent/revoke.do";
    /**
     * Manager handling has three paths: managerList.do, addManager.do and removeManager.do. The
     * removal constant is named DELETE, but its action says remove, so pair constants by name and
     * not by action text.
     */
    public static final String API_CAMPAIGN_MANAGER_LIST = "/api/abEvent/managerList.do";
    public static final String API_CAMPAIGN_MANAGER_ADD = "/api/abEvent/addManager.do";
    public static final String API_CAMPAIGN_MANAGER_DELETE = "/api/abEvent/removeManager.do";
    /**
     * The SCHEDULE constants put DETAILS into the name for actions on one schedule: load, edit and
     * finish, plus matching add, list and delete paths for goals and for cards. In those paths,
     * each list action begins with "list" and each removal with "delete".
     */
    public static final String API_CAMPAIGN_SCHEDULE_LIST = "/api/abEvent/eventScheduleList.do";
    public static final String API_CAMPAIGN_SCHEDULE_DETAILS = "/api/abEvent/loadEventSchedule.do";
    public static final String API_CAMPAIGN_SCHEDULE_DETAILS_EDIT = "/api/abEvent/editEventSchedule.do";
    public static final String API_CAMPAIGN_SCHEDULE_DETAILS_FINISH = "/api/abEvent/finishSchedule.do";
    public static final String API_CAMPAIGN_SCHEDULE_DETAILS_GOAL_ADD = "/api/abEvent/addEventScheduleGoal.do";
    public static final String API_CAMPAIGN_SCHEDULE_DETAILS_GOAL = "/api/abEvent/listEventScheduleGoal.do";
    public static final String API_CAMPAIGN_SCHEDULE_DETAILS_GOAL_DELETE = "/api/abEvent/deleteEventScheduleGoal.do";
    public static final String API_CAMPAIGN_SCHEDULE_DETAILS_CARD_ADD = "/api/abEvent/addEventScheduleCard.do";
    public static final String API_CAMPAIGN_SCHEDULE_DETAILS_CARD = "/api/abEvent/listEventScheduleCard.do";
    public static final String API_CAMPAIGN_SCHEDULE_DETAILS_CARD_DELETE = "/api/abEvent/deleteEventScheduleCard.do";
    /**
     * LOAD_TEAM_MEMBERS uses teamJoinMembers.do, which is distinct from teamMembers.do used by
     * REGISTRATION_TEAMEMBERS. The two member constants reach different actions.
     */
    public static final String API_CAMPAIGN_SCHEDULE_DETAILS_LOAD_TEAM_MEMBERS = "/api/abEvent/teamJoinMembers.do";
    /**
     * ADD_TEAM_LIST resolves to getAllTeam.do, and ADD to addEventSchedule.do. The first constant
     * shares the ADD prefix in its name, but its path is a fetch, not a creation.
     */
    public static final String API_CAMPAIGN_SCHEDULE_ADD_TEAM_LIST = "/api/abEvent/getAllTeam.do";
    public static final String API_CAMPAIGN_SCHEDULE_ADD = "/api/abEvent/addEventSchedule.do";
    /**
     * Group listing and saving are groupList.do and saveGroup.do. RANK_TEAM_LIST below asks for
     * ranks by group, so it pairs with this group data through its path name
     * eventTeamRankListByGroup.
     */
    public static final String API_CAMPAIGN_SCHEDULE_GROUP = "/api/abEvent/groupList.do";
    public static final String API_CAMPAIGN_SCHEDULE_GROUP_SAVE = "/api/abEvent/saveGroup.do";

    /**
     * Schedule removal is deleteEventSchedule.do. The team-side deleteSchedule.do is a different
     * action, API_ABTEAM_DELETESCHEDULE, under /api/abTeam/.
     */
    public static final String API_CAMPAIGN_SCHEDULE_DELETE = "/api/abEvent/deleteEventSchedule.do";

    /**
     * Team ranks are read by group (eventTeamRankListByGroup.do), while the player ranks path,
     * eventPlayerRankList.do, has no group in it. RANK_ADD saves an honor rank (saveHonorRank.do)
     * and pairs with the honor list and the honor delete paths below, not with the team or player
     * lists.
     */
    public static final String API_CAMPAIGN_RANK_TEAM_LIST = "/api/abEvent/eventTeamRankListByGroup.do";
    public static final String API_CAMPAIGN_RANK_ADD = "/api/abEvent/saveHonorRank.do";
    public static final String API_CAMPAIGN_RANK_PLAYER_LIST = "/api/abEvent/eventPlayerRankList.do";
    public static final String API_CAMPAIGN_RANK_HONOR_LIST = "/api/abEvent/eventHonorRankList.do";
    public static final String API_CAMPAIGN_RANK_HONOR_DELETE = "/api/abEvent/deleteHonorRank.do";
    /**
     * Notices have add, list and load paths: addEventNotice.do, eventNoticeList.do and
     * loadEventNotice.do. NOTICE is the list and NOTICE_DETAILS loads one, following the list and
     * load split used across this class.
     */
    public static final String API_CAMPAIGN_NOTICE_ADD = "/api/abEvent/addEventNotice.do";
    public static final String API_CAMPAIGN_NOTICE = "/api/abEvent/eventNoticeList.do";
    public static final String API_CAMPAIGN_NOTICE_DETAILS = "/api/abEvent/loadEventNotice.do";
    /**
     * Team paths start here under /api/abTeam/ and continue through deleteTeamMember.do. Several
     * last segments here (join.do, honor and schedule actions) repeat words used in the event
     * group, so the prefix is what keeps them apart.
     */
    public static final String API_ABTEAM_ADDTEAM = "/api/abTeam/addTeam.do";

    /**
     * The team message and the three edit actions are separate paths: teamMessage.do,
     * deleteTeam.do, updateTeam.do and inviteFriend.do. inviteFriend.do lives under /api/abTeam/
     * and not under the /api/abUser/ friend paths.
     */
    public static final String API_ABTEAM_TEAMMESSAGE = "/api/abTeam/teamMessage.do";
    public static final String API_ABTEAM_DELETETEAM = "/api/abTeam/deleteTeam.do";
    public static final String API_ABTEAM_UPDATETEAM ="/api/abTeam/updateTeam.do";
    public static final String API_ABTEAM_INVITEFRIEND="/api/abTeam/inviteFriend.do";
    /**
     * Three views of the user's teams use different actions: myTeamCount.do returns a count,
     * myTeam.do the user's teams and iCreatedTeam.do those created by the user. teamList.do,
     * teamMember.do and loadTeam.do below are not tied to "my" in their paths.
     */
    public static final String API_ABTEAM_MYTEAMCOUNT = "/api/abTeam/myTeamCount.do";
    public static final String API_ABTEAM_MYTEAM = "/api/abTeam/myTeam.do";
    public static final String API_ABTEAM_ICREATEDTEAM = "/api/abTeam/iCreatedTeam.do";
    public static final String API_ABTEAM_TEAMLIST = "/api/abTeam/teamList.do";
    public static final String API_ABTEAM_TEAMMEMBER = "/api/abTeam/teamMember.do";
    /**
     * Joining and leaving are join.do and quit.do under /api/abTeam/. The event join.do is a
     * different action, reached through API_CAMPAIGN_REGISTRATION.
     */
    public static final String API_ABTEAM_JOIN = "/api/abTeam/join.do";
    public static final String API_ABTEAM_QUIT = "/api/abTeam/quit.do";
    public static final String API_ABTEAM_LOADTEAM = "/api/abTeam/loadTeam.do";
    public static final String API_ABTEAM_UPDATETEAMMEMBER = "/api/abTeam/updateTeamMember.do";
    /**
     * Team honors use addHonor.do, honorList.do, editHonor.do and deleteHonor.do. These are team
     * actions and are separate from the event honor ranks under /api/abEvent/.
     */
    public static final String API_ABTEAM_ADDHONOR = "/api/abTeam/addHonor.do";

    /**
     * Accept and reject for joining a team are acceptJoinTeam.do and rejectJoinTeam.do. They
     * resemble the friend accept and reject paths under /api/abUser/ but sit under /api/abTeam/.
     */
    public static final String API_ABTEAM_ACCEPTJOINTEAM = "/api/abTeam/acceptJoinTeam.do";
    public static final String API_ABTEAM_REJECTJOINTEAM = "/api/abTeam/rejectJoinTeam.do";
    public static final String API_ABTEAM_TEAMPLAYER = "/api/abTeam/teamPlayer.do";
    public static final String API_ABTEAM_HONORLIST = "/api/abTeam/honorList.do";
    public static final String API_ABTEAM_EDITHONOR = "/api/abTeam/editHonor.do";
    public static final String API_ABTEAM_DELETEHONOR = "/api/abTeam/deleteHonor.do";
    /**
     * Team schedules have their own four paths (recentlySchedule, scheduleList, saveSchedule,
     * deleteSchedule). None of them shares a prefix with the /api/abEvent/ schedule paths above.
     */
    public static final String API_ABTEAM_RECENTLYSCHEDULE = "/api/abTeam/recentlySchedule.do";
    public static final String API_ABTEAM_SCHEDULELIST = "/api/abTeam/scheduleList.do";
    public static final String API_ABTEAM_SAVESCHEDULE = "/api/abTeam/saveSchedule.do";
    public static final String API_ABTEAM_DELETESCHEDULE = "/api/abTeam/deleteSchedule.do";
    /**
     * Member removal, deleteTeamMember.do, differs from updateTeamMember.do further up; both act
     * on a team's members.
     */
    public static final String API_ABTEAM_DELETETEAMMEMBER = "/api/abTeam/deleteTeamMember.do";

    /**
     * Tactics have seven paths under /api/abTeamTactics/ with plain verbs: load, list, create,
     * update, delete, setDefault and getDefault. The career constant API_CAREER_TACTICAL uses
     * loadTactics.do under /api/abBall/, a different prefix.
     */
    public static final String API_ABTEAMTACTICS_LOAD = "/api/abTeamTactics/load.do";
    public static final String API_ABTEAMTACTICS_LIST = "/api/abTeamTactics/list.do";
    public static final String API_ABTEAMTACTICS_CREATE = "/api/abTeamTactics/create.do";
    public static final String API_ABTEAMTACTICS_UPDATE = "/api/abTeamTactics/update.do";
    public static final String API_ABTEAMTACTICS_DELETE = "/api/abTeamTactics/delete.do";
    public static final String API_ABTEAMTACTICS_SETDEFAULT = "/api/abTeamTactics/setDefault.do";
    public static final String API_ABTEAMTACTICS_GETDEFAULT = "/api/abTeamTactics/getDefault.do";

    /**
     * Circle paths share /api/abCircle/. This constant loads one post through loadPost.do, while
     * the list constants below fetch the circle list, the followed circles, the hot posts and the
     * post list.
     */
    public static final String APT_CIRCLE_POST = "/api/abCircle/loadPost.do";
    public static final String API_CIRCLE_ALL_LIST = "/api/abCircle/loadCircleList.do";
    public static final String API_CIRCLE_ATTENTION_LIST = "/api/abCircle/loadAttentionCircleList.do";
    public static final String API_CIRCLE_HOT_POST_LIST = "/api/abCircle/loadHotPostList.do";
    public static final String API_CIRCLE_POST_LIST = "/api/abCircle/loadPostList.do";
    /**
     * Adding a post, loading its comments, following, praising, commenting and deleting a post are
     * six distinct actions. POST_COMMENT (loadPostComment.do) and COMMENT (comment.do) have
     * similar names but point at different actions.
     */
    public static final String API_CIRCLE_POST_ADD = "/api/abCircle/addPost.do";
    public static final String API_CIRCLE_POST_COMMENT = "/api/abCircle/loadPostComment.do";
    public static final String API_CIRCLE_ATTENTION = "/api/abCircle/attention.do";
    public static final String API_CIRCLE_PRAISE = "/api/abCircle/praise.do";
    public static final String API_CIRCLE_COMMENT = "/api/abCircle/comment.do";
    public static final String API_CIRCLE_POST_DELETE = "/api/abCircle/deletePost.do";

//    =================== chat =======================

    public static final String API_CHAT_GROUPINFO = "/api/chat/groupInfo.do";
    /**
     * Chat paths use the /api/chat/ prefix. GROUPINFO, declared just above, and GROUPMEMBER cover
     * a group's info and its members, MYGROUPS the user's groups and USERINFO a single user.
     */
    public static final String API_CHAT_GROUPMEMBER = "/api/chat/groupMember.do";
    public static final String API_CHAT_MYGROUPS = "/api/chat/myGroups.do";
    public static final String API_CHAT_USERINFO = "/api/chat/userInfo.do";
    /**
     * updateGroupManager.do is the only chat path whose action begins with an update verb; the
     * other chat paths here only read.
     */
    public static final String API_CHAT_UPDATEGROUPMANAGER = "/api/chat/updateGroupManager.do";


    //    =================== circle =======================
    public static final String API_USER_CIRCLE_MYPOST = "/api/abUser/myPost.do";
    /**
     * These three constants sit under the circle heading, but they use /api/abUser/ (myPost,
     * myComment, myPraise). They are therefore sent to the user prefix and not to /api/abCircle/.
     */
    public static final String API_USER_CIRCLE_MYCOMMENT = "/api/abUser/myComment.do";
    public static final String API_USER_CIRCLE_PARISEME = "/api/abUser/myPraise.do";


    // =================== locker ===============================

    public static final String API_LOCKER_ADDBATTLEARCHIVES = "/api/abBall/addBattleArchives.do";

    // ====================  career =============================

    /**
     * 荣誉
     */
    public static final String API_CAREER_VOTE = "/api/abBall/vote.do";
    /**
     * Together with API_CAREER_VOTE (vote.do) just above, these cover ball votes: add, list,
     * delete and load. Like the locker constant before them, every career path in this class uses
     * the /api/abBall/ prefix.
     */
    public static final String API_CAREER_VOTE_ADD = "/api/abBall/addBallVote.do";
    public static final String API_CAREER_VOTE_LIST = "/api/abBall/listBallVote.do";
    public static final String API_CAREER_VOTE_DELETE = "/api/abBall/deleteBallVote.do";
    public static final String API_CAREER_VOTE_DETAILS = "/api/abBall/loadBallVote.do";

    /**
     * 历史
     */
    // history
    public static final String API_CAREER_RECORD = "/api/abBall/historyList.do";
    /**
     * API_CAREER_RECORD, just above, uses historyList.do, and this group's add, load, edit and
     * delete actions all say History. The constants say RECORD while the paths say history.
     */
    public static final String API_CAREER_RECORD_ADD = "/api/abBall/addHistory.do";
    public static final String API_CAREER_RECORD_DETAILS = "/api/abBall/loadHistory.do";
    public static final String API_CAREER_RECORD_EDIT = "/api/abBall/editHistory.do";
    public static final String API_CAREER_RECORD_DELETE = "/api/abBall/deleteHistory.do";

    /**
     * 战绩
     */
    public static final String API_CAREER_SCORE = "/api/abBall/listBallScore.do";
    /**
     * Scores use listBallScore.do through API_CAREER_SCORE above, then loadBallScore.do and
     * editBallScore.do. Only list, load and edit paths are defined here for scores.
     */
    public static final String API_CAREER_SCORE_DETAILS = "/api/abBall/loadBallScore.do";
    public static final String API_CAREER_SCORE_EDIT = "/api/abBall/editBallScore.do";

    /**
     * 数据
     */
    public static final String API_CAREER_DATA_BALL_DATA = "/api/abBall/loadAbBallData.do";
    /**
     * Ball data is read with loadAbBallData.do and written with editAbBallData.do. ADD_TEAM maps
     * to loadBallDataGoal.do and ADD_MEMBERS to tacticsMembers.do, so neither of these two ADD
     * constants points at an add action.
     */
    public static final String API_CAREER_DATA_BALL_EDIT = "/api/abBall/editAbBallData.do";
    public static final String API_CAREER_DATA_BALL_ADD_TEAM = "/api/abBall/loadBallDataGoal.do";
    public static final String API_CAREER_DATA_BALL_ADD_MEMBERS = "/api/abBall/tacticsMembers.do";
    /**
     * The goal list, removal and creation are listBallDataGoal.do, deleteBallDataGoal.do and
     * addBallDataGoal.do. ADD_DELETE is the removal and ADD_SAVE is the creation, whatever the
     * shared ADD in their names suggests.
     */
    public static final String API_CAREER_DATA_BALL_GOAL = "/api/abBall/listBallDataGoal.do";
    public static final String API_CAREER_DATA_BALL_ADD_DELETE = "/api/abBall/deleteBallDataGoal.do";
    public static final String API_CAREER_DATA_BALL_ADD_SAVE = "/api/abBall/addBallDataGoal.do";

    /**
     * 赛事
     */
    public static final String API_CAREER_BALLEVENT = "/api/abBall/listBallEvent.do";
    /**
     * Ball events follow listBallEvent.do, which is API_CAREER_BALLEVENT above, with add, load and
     * delete actions. There is no edit path for ball events among these constants.
     */
    public static final String API_CAREER_BALLEVENT_ADD = "/api/abBall/addBallEvent.do";
    public static final String API_CAREER_BALLEVENT_DETAILS = "/api/abBall/loadBallEvent.do";
    public static final String API_CAREER_BALLEVENT_DELETE = "/api/abBall/deleteBallEvent.do";

    /**
     * 战术
     */
    public static final String API_CAREER_TACTICAL = "/api/abBall/loadTactics.do";
    /**
     * Alternates build on API_CAREER_TACTICAL (loadTactics.do) above. listPlayAlternate.do lists
     * them, loadPlayAlternate.do loads one player's entry, listAlternates.do lists members, and
     * add and delete change them. The MEMBER and ALTERNATE list paths differ only in their last
     * segment.
     */
    public static final String API_CAREER_TACTICAL_ALTERNATE = "/api/abBall/listPlayAlternate.do";
    public static final String API_CAREER_TACTICAL_ALTERNATE_PLAYER_DETAILS = "/api/abBall/loadPlayAlternate.do";
    public static final String API_CAREER_TACTICAL_ALTERNATE_MEMBER = "/api/abBall/listAlternates.do";
    public static final String API_CAREER_TACTICAL_ALTERNATE_ADD = "/api/abBall/addPlayAlternate.do";
    public static final String API_CAREER_TACTICAL_ALTERNATE_DELETE = "/api/abBall/deletePlayAlternate.do";

    // status
    public static final String API_CAREER_STATUS = "/api/abBall/status.do";
    // multitray team
    public static final String API_CAREER_MULTITRAY = "/api/abBall/listBallTeamSchedule.do";
    /**
     * MULTITRAY, just above, reads listBallTeamSchedule.do, and CLOSE sends close.do. status.do,
     * further up, is the other single-action career path.
     */
    public static final String API_CAREER_MULTITRAY_CLOSE = "/api/abBall/close.do";


    // ====================  SharedPreferences  ========================

    public static final String PREFERENCE_BASE = "REF_BASE";


    /**
     * Chinese place names, 428 of them, in the fixed order set by the static block below. The list
     * is public, mutable and not final, so any caller can add to, reorder or replace it. Doing so
     * would break the index pairing with cityPinyinList.
     */
    public static List<String> cityNameList = new ArrayList<>();
    /**
     * Romanized spellings in the same order and count as cityNameList (428 each), so index i in
     * one list belongs with index i in the other; index 0, for example, pairs 太原市 with taiyuanshi.
     * Several spellings recur: taizhoushi stands for both 泰州市 at index 136 and 台州市 at index 150. A
     * lookup with indexOf therefore returns only the first matching index.
     */
    public static List<String> cityPinyinList = new ArrayList<>();

    /**
     * Declared without a value, so it stays null until the end of the static block assigns an
     * empty ArrayList. initLineup only clears and refills this object and never assigns a new one.
     */
    public static List<PlayerLocation> playerLocationList;

    static {
        /**
         * 初始化城市列表的数据源
         */
        cityNameList.add("太原市");
        // Entries run region by region rather than alphabetically, and each add appends at the
        // end, so the order of these calls fixes each name's index. Inserting a name anywhere
        // requires inserting its spelling at the same position in the pinyin block, or every later
        // pair shifts by one.
        cityNameList.add("朔州市");
        cityNameList.add("大同市");
        cityNameList.add("长治市");
        cityNameList.add("晋城市");
        cityNameList.add("忻州市");
        cityNameList.add("晋中市");
        cityNameList.add("临汾市");
        cityNameList.add("吕梁市");
        cityNameList.add("运城市");
        cityNameList.add("西安市");
        cityNameList.add("延安市");
        cityNameList.add("铜川市");
        cityNameList.add("渭南市");
        cityNameList.add("咸阳市");
        cityNameList.add("宝鸡市");
        cityNameList.add("汉中市");
        cityNameList.add("安康市");
        cityNameList.add("商洛市");
        // 香港 and 台湾, at indices 19 and 20, sit between the Shaanxi cities and 北京, and 澳门 is last
        // at index 427. Their spellings at the same indices are xianggang, taiwan and aomen.
        cityNameList.add("香港");
        cityNameList.add("台湾");
        // 北京 is followed by its districts and counties, 东城区 through 延庆县, each as its own entry.
        // Later municipal areas, starting at 和平区, 黄浦区 and 渝中区, are listed only by district, with
        // no separate city entry.
        cityNameList.add("北京");
        cityNameList.add("东城区");
        cityNameList.add("西城区");
        cityNameList.add("崇文区");
        cityNameList.add("宣武区");
        cityNameList.add("朝阳区");
        cityNameList.add("丰台区");
        cityNameList.add("石景山区");
        cityNameList.add("海淀区(中关村)");
        cityNameList.add("门头沟区");
        cityNameList.add("房山区");
        cityNameList.add("通州区");
        cityNameList.add("顺义区");
        cityNameList.add("昌平区");
        cityNameList.add("大兴区");
        cityNameList.add("怀柔区");
        cityNameList.add("平谷区");
        cityNameList.add("密云县");
        cityNameList.add("延庆县");
        cityNameList.add("和平区");
        cityNameList.add("河东区");
        cityNameList.add("河西区");
        cityNameList.add("南开区");
        cityNameList.add("红桥区");
        cityNameList.add("塘沽区");
        cityNameList.add("汉沽区");
        cityNameList.add("大港区");
        cityNameList.add("西青区");
        cityNameList.add("津南区");
        cityNameList.add("武清区");
        cityNameList.add("蓟县");
        cityNameList.add("宁河县");
        cityNameList.add("静海县");
        cityNameList.add("石家庄市");
        cityNameList.add("张家口市");
        cityNameList.add("承德市");
        cityNameList.add("秦皇岛市");
        cityNameList.add("唐山市");
        cityNameList.add("廊坊市");
        cityNameList.add("衡水市");
        cityNameList.add("沧州市");
        cityNameList.add("邢台市");
        cityNameList.add("邯郸市");
        cityNameList.add("保定市");
        cityNameList.add("呼和浩特市");
        cityNameList.add("包头市");
        cityNameList.add("赤峰市");
        cityNameList.add("呼伦贝尔市");
        cityNameList.add("鄂尔多斯市");
        cityNameList.add("乌兰察布市");
        cityNameList.add("巴彦淖尔市");
        cityNameList.add("兴安盟");
        cityNameList.add("阿拉善盟");
        cityNameList.add("锡林郭勒盟");
        cityNameList.add("沈阳市");
        cityNameList.add("朝阳市");
        cityNameList.add("阜新市");
        cityNameList.add("铁岭市");
        cityNameList.add("抚顺市");
        cityNameList.add("丹东市");
        cityNameList.add("本溪市");
        cityNameList.add("辽阳市");
        cityNameList.add("鞍山市");
        cityNameList.add("大连市");
        cityNameList.add("营口市");
        cityNameList.add("盘锦市");
        cityNameList.add("锦州市");
        cityNameList.add("葫芦岛市");
        cityNameList.add("长春市");
        cityNameList.add("白城市");
        cityNameList.add("吉林市");
        cityNameList.add("四平市");
        cityNameList.add("辽源市");
        cityNameList.add("通化市");
        cityNameList.add("白山市");
        cityNameList.add("延边朝鲜族自治州");
        cityNameList.add("哈尔滨市");
        cityNameList.add("七台河市");
        cityNameList.add("黑河市");
        cityNameList.add("大庆市");
        cityNameList.add("齐齐哈尔市");
        cityNameList.add("伊春市");
        cityNameList.add("佳木斯市");
        cityNameList.add("双鸭山市");
        cityNameList.add("鸡西市");
        cityNameList.add("大兴安岭地区(加格达奇)");
        cityNameList.add("牡丹江");
        cityNameList.add("鹤岗市");
        cityNameList.add("绥化市");
        cityNameList.add("黄浦区");
        cityNameList.add("卢湾区");
        cityNameList.add("徐汇区");
        cityNameList.add("长宁区");
        cityNameList.add("静安区");
        cityNameList.add("普陀区");
        cityNameList.add("闸北区");
        cityNameList.add("虹口区");
        cityNameList.add("杨浦区");
        cityNameList.add("闵行区");
        cityNameList.add("宝山区");
        cityNameList.add("嘉定区");
        cityNameList.add("浦东新区");
        cityNameList.add("金山区");
        cityNameList.add("松江区");
        cityNameList.add("青浦区");
        cityNameList.add("南汇区");
        cityNameList.add("奉贤区");
        cityNameList.add("崇明县");
        cityNameList.add("南京市");
        cityNameList.add("徐州市");
        cityNameList.add("连云港市");
        cityNameList.add("宿迁市");
        cityNameList.add("淮安市");
        cityNameList.add("盐城市");
        cityNameList.add("扬州市");
        cityNameList.add("泰州市");
        cityNameList.add("南通市");
        cityNameList.add("镇江市");
        cityNameList.add("常州市");
        cityNameList.add("无锡市");
        cityNameList.add("苏州市");
        cityNameList.add("杭州市");
        cityNameList.add("湖州市");
        cityNameList.add("嘉兴市");
        cityNameList.add("舟山市");
        cityNameList.add("宁波市");
        cityNameList.add("绍兴市");
        cityNameList.add("衢州市");
        cityNameList.add("金华市");
        cityNameList.add("台州市");
        cityNameList.add("温州市");
        cityNameList.add("丽水市");
        cityNameList.add("合肥市");
        cityNameList.add("宿州市");
        cityNameList.add("淮北市");
        cityNameList.add("亳州市");
        cityNameList.add("阜阳市");
        cityNameList.add("蚌埠市");
        cityNameList.add("淮南市");
        cityNameList.add("滁州市");
        cityNameList.add("马鞍山市");
        cityNameList.add("芜湖市");
        cityNameList.add("铜陵市");
        cityNameList.add("安庆市");
        cityNameList.add("黄山市");
        cityNameList.add("六安市");
        cityNameList.add("巢湖市");
        cityNameList.add("池州市");
        cityNameList.add("宣城市");
        cityNameList.add("福州市");
        cityNameList.add("南平市");
        cityNameList.add("莆田市");
        cityNameList.add("三明市");
        cityNameList.add("泉州市");
        cityNameList.add("厦门市");
        cityNameList.add("漳州市");
        cityNameList.add("龙岩市");
        cityNameList.add("宁德市");
        cityNameList.add("南昌市");
        cityNameList.add("九江市");
        cityNameList.add("景德镇市");
        cityNameList.add("鹰潭市");
        cityNameList.add("新余市");
        cityNameList.add("萍乡市");
        cityNameList.add("赣州市");
        cityNameList.add("上饶市");
        cityNameList.add("抚州市");
        cityNameList.add("宜春市");
        cityNameList.add("吉安市");
        cityNameList.add("济南市");
        cityNameList.add("聊城市");
        cityNameList.add("德州市");
        cityNameList.add("东营市");
        cityNameList.add("淄博市");
        cityNameList.add("潍坊市");
        cityNameList.add("烟台市");
        cityNameList.add("威海市");
        cityNameList.add("青岛市");
        cityNameList.add("日照市");
        cityNameList.add("临沂市");
        cityNameList.add("枣庄市");
        cityNameList.add("济宁市");
        cityNameList.add("泰安市");
        cityNameList.add("莱芜市");
        cityNameList.add("滨州市");
        cityNameList.add("菏泽市");
        cityNameList.add("郑州市");
        cityNameList.add("三门峡市");
        cityNameList.add("洛阳市");
        cityNameList.add("焦作市");
        cityNameList.add("新乡市");
        cityNameList.add("鹤壁市");
        cityNameList.add("安阳市");
        cityNameList.add("濮阳市");
        cityNameList.add("开封市");
        cityNameList.add("商丘市");
        cityNameList.add("许昌市");
        cityNameList.add("漯河市");
        cityNameList.add("平顶山市");
        cityNameList.add("南阳市");
        cityNameList.add("信阳市");
        cityNameList.add("周口市");
        cityNameList.add("驻马店市");
        cityNameList.add("武汉市");
        cityNameList.add("十堰市");
        cityNameList.add("襄樊市");
        cityNameList.add("荆门市");
        cityNameList.add("孝感市");
        cityNameList.add("黄冈市");
        cityNameList.add("鄂州市");
        cityNameList.add("黄石市");
        cityNameList.add("咸宁市");
        cityNameList.add("荆州市");
        cityNameList.add("宜昌市");
        cityNameList.add("随州市");
        cityNameList.add("恩施土家族苗族自治州");
        cityNameList.add("仙桃市");
        cityNameList.add("天门市");
        cityNameList.add("潜江市");
        cityNameList.add("神农架林区");
        cityNameList.add("长沙市");
        cityNameList.add("张家界市");
        cityNameList.add("常德市");
        cityNameList.add("益阳市");
        cityNameList.add("岳阳市");
        cityNameList.add("株洲市");
        cityNameList.add("湘潭市");
        cityNameList.add("衡阳市");
        cityNameList.add("郴州市");
        cityNameList.add("永州市");
        cityNameList.add("邵阳市");
        cityNameList.add("怀化市");
        cityNameList.add("娄底市");
        cityNameList.add("湘西土家族苗族自治州");
        cityNameList.add("广州市");
        cityNameList.add("清远市");
        cityNameList.add("韶关市");
        cityNameList.add("河源市");
        cityNameList.add("梅州市");
        cityNameList.add("潮州市");
        cityNameList.add("汕头市");
        cityNameList.add("揭阳市");
        cityNameList.add("汕尾市");
        cityNameList.add("惠州市");
        cityNameList.add("东莞市");
        cityNameList.add("深圳市");
        cityNameList.add("珠海市");
        cityNameList.add("中山市");
        cityNameList.add("江门市");
        cityNameList.add("佛山市");
        cityNameList.add("肇庆市");
        cityNameList.add("云浮市");
        cityNameList.add("阳江市");
        cityNameList.add("茂名市");
        cityNameList.add("湛江市");
        cityNameList.add("南宁市");
        cityNameList.add("桂林市");
        cityNameList.add("柳州市");
        cityNameList.add("梧州市");
        cityNameList.add("贵港市");
        cityNameList.add("玉林市");
        cityNameList.add("钦州市");
        cityNameList.add("北海市");
        cityNameList.add("防城港市");
        cityNameList.add("崇左市");
        cityNameList.add("百色市");
        cityNameList.add("河池市");
        cityNameList.add("来宾市");
        cityNameList.add("贺州市");
        cityNameList.add("海口市");
        cityNameList.add("三亚市");
        cityNameList.add("渝中区");
        cityNameList.add("大渡口区");
        cityNameList.add("江北区");
        cityNameList.add("沙坪坝区");
        cityNameList.add("九龙坡区");
        cityNameList.add("南岸区");
        cityNameList.add("北碚区");
        cityNameList.add("万盛区");
        cityNameList.add("双桥区");
        cityNameList.add("渝北区");
        cityNameList.add("巴南区");
        cityNameList.add("万州区");
        cityNameList.add("涪陵区");
        cityNameList.add("黔江区");
        cityNameList.add("长寿区");
        cityNameList.add("合川市");
        cityNameList.add("永川市");
        cityNameList.add("江津市");
        cityNameList.add("南川市");
        cityNameList.add("綦江县");
        cityNameList.add("潼南县");
        cityNameList.add("铜梁县");
        cityNameList.add("大足县");
        cityNameList.add("璧山县");
        cityNameList.add("垫江县");
        cityNameList.add("武隆县");
        cityNameList.add("丰都县");
        cityNameList.add("城口县");
        cityNameList.add("开县");
        cityNameList.add("巫溪县");
        cityNameList.add("巫山县");
        cityNameList.add("奉节县");
        cityNameList.add("云阳县");
        cityNameList.add("忠县");
        cityNameList.add("石柱土家族自治县");
        cityNameList.add("彭水苗族土家族自治县");
        cityNameList.add("酉阳土家族苗族自治县");
        cityNameList.add("秀山土家族苗族自治县");
        cityNameList.add("成都市");
        cityNameList.add("广元市");
        cityNameList.add("绵阳市");
        cityNameList.add("德阳市");
        cityNameList.add("南充市");
        cityNameList.add("广安市");
        cityNameList.add("遂宁市");
        cityNameList.add("内江市");
        cityNameList.add("乐山市");
        cityNameList.add("自贡市");
        cityNameList.add("泸州市");
        cityNameList.add("宜宾市");
        cityNameList.add("攀枝花市");
        cityNameList.add("巴中市");
        cityNameList.add("资阳市");
        cityNameList.add("眉山市");
        cityNameList.add("雅安");
        cityNameList.add("阿坝藏族羌族自治州");
        cityNameList.add("甘孜藏族自治州");
        cityNameList.add("凉山彝族自治州县");
        cityNameList.add("贵阳市");
        cityNameList.add("六盘水市");
        cityNameList.add("遵义市");
        cityNameList.add("安顺市");
        cityNameList.add("毕节地区");
        cityNameList.add("铜仁地区");
        cityNameList.add("黔东南苗族侗族自治州");
        cityNameList.add("黔南布依族苗族自治州");
        cityNameList.add("黔西南布依族苗族自治州");
        cityNameList.add("昆明市");
        cityNameList.add("曲靖市");
        cityNameList.add("玉溪市");
        cityNameList.add("保山市");
        cityNameList.add("昭通市");
        cityNameList.add("丽江市");
        cityNameList.add("普洱市");
        cityNameList.add("临沧市");
        // This name also appears at index 178, and this occurrence is index 367. A search by name
        // therefore returns 178, and the pinyin at both positions is ningdeshi.
        cityNameList.add("宁德市");
        cityNameList.add("德宏傣族景颇族自治州");
        cityNameList.add("怒江傈僳族自治州");
        cityNameList.add("楚雄彝族自治州");
        cityNameList.add("红河哈尼族彝族自治州");
        cityNameList.add("文山壮族苗族自治州");
        cityNameList.add("大理白族自治州");
        cityNameList.add("迪庆藏族自治州");
        cityNameList.add("西双版纳傣族自治州");
        cityNameList.add("拉萨市");
        cityNameList.add("那曲地区");
        cityNameList.add("昌都地区");
        cityNameList.add("林芝地区");
        cityNameList.add("山南地区");
        cityNameList.add("日喀则地区");
        cityNameList.add("阿里地区");
        cityNameList.add("兰州市");
        cityNameList.add("嘉峪关市");
        cityNameList.add("金昌市");
        cityNameList.add("白银市");
        cityNameList.add("天水市");
        cityNameList.add("武威市");
        cityNameList.add("酒泉市");
        cityNameList.add("张掖市");
        cityNameList.add("庆阳市");
        cityNameList.add("平凉市");
        cityNameList.add("定西市");
        cityNameList.add("陇南市");
        cityNameList.add("临夏回族自治州");
        cityNameList.add("甘南藏族自治州");
        cityNameList.add("西宁市");
        cityNameList.add("海东地区");
        cityNameList.add("海北藏族自治州");
        cityNameList.add("黄南藏族自治州");
        cityNameList.add("玉树藏族自治州");
        cityNameList.add("海南藏族自治州");
        cityNameList.add("果洛藏族自治州");
        cityNameList.add("海西蒙古族藏族自治州");
        cityNameList.add("银川市");
        cityNameList.add("石嘴山市");
        cityNameList.add("吴忠市");
        cityNameList.add("固原市");
        cityNameList.add("中卫市");
        cityNameList.add("乌鲁木齐市");
        cityNameList.add("克拉玛依市");
        cityNameList.add("喀什地区");
        cityNameList.add("阿克苏地区");
        cityNameList.add("和田地区");
        cityNameList.add("吐鲁番地区");
        cityNameList.add("哈密地区");
        cityNameList.add("塔城地区");
        cityNameList.add("阿勒泰地区");
        cityNameList.add("克孜勒苏柯尔克孜自治州");
        cityNameList.add("博尔塔拉蒙古自治州");
        // One entry holds two names separated by a space, at index 421, and its spelling at the
        // same index also holds two words. Splitting entries on spaces would turn one entry into
        // two and shift every later pairing.
        cityNameList.add("昌吉回族自治州 伊犁哈萨克自治州");
        cityNameList.add("巴音郭楞蒙古自治州");
        cityNameList.add("河子市");
        cityNameList.add("阿拉尔市");
        cityNameList.add("五家渠市");
        cityNameList.add("图木舒克市");
        cityNameList.add("澳门");

        /**
         * 初始化城市列表的数据源对应的汉语拼音
         */
        cityPinyinList.add("taiyuanshi");
        // The first spelling, taiyuanshi, is added just above; from there on each add must line up
        // one-for-one with a name in the block above. Adding, removing or moving a single line
        // without the matching line in the other block shifts every later pairing by one.
        cityPinyinList.add("shuozhoushi");
        cityPinyinList.add("datongshi");
        cityPinyinList.add("changzhishi");
        cityPinyinList.add("jinchengshi");
        cityPinyinList.add("xinzhoushi");
        cityPinyinList.add("jinzhongshi");
        cityPinyinList.add("linfenshi");
        cityPinyinList.add("lvliangshi");
        cityPinyinList.add("yunchengshi");
        cityPinyinList.add("xianshi");
        cityPinyinList.add("yananshi");
        cityPinyinList.add("tongchuanshi");
        cityPinyinList.add("weinanshi");
        cityPinyinList.add("xianyangshi");
        cityPinyinList.add("baojishi");
        cityPinyinList.add("hanzhongshi");
        cityPinyinList.add("ankangshi");
        cityPinyinList.add("shangluoshi");
        cityPinyinList.add("xianggang");
        cityPinyinList.add("taiwan");
        cityPinyinList.add("beijing");
        cityPinyinList.add("dongchengqu");
        cityPinyinList.add("xichengqu");
        cityPinyinList.add("chongwenqu");
        cityPinyinList.add("xuanwuqu");
        cityPinyinList.add("chaoyangqu");
        cityPinyinList.add("fengtaiqu");
        cityPinyinList.add("shijingshanqu");
        cityPinyinList.add("haidianqu(zhongguancun)");
        cityPinyinList.add("mentougouqu");
        cityPinyinList.add("fangshanqu");
        cityPinyinList.add("tongzhouqu");
        cityPinyinList.add("shunyiqu");
        cityPinyinList.add("changpingqu");
        cityPinyinList.add("daxingqu");
        cityPinyinList.add("huairouqu");
        cityPinyinList.add("pingguqu");
        cityPinyinList.add("miyunxian");
        cityPinyinList.add("yanqingxian");
        cityPinyinList.add("hepingqu");
        cityPinyinList.add("hedongqu");
        cityPinyinList.add("hexiqu");
        cityPinyinList.add("nankaiqu");
        cityPinyinList.add("hongqiaoqu");
        cityPinyinList.add("tangguqu");
        cityPinyinList.add("hanguqu");
        cityPinyinList.add("dagangqu");
        cityPinyinList.add("xiqingqu");
        cityPinyinList.add("jinnanqu");
        cityPinyinList.add("wuqingqu");
        cityPinyinList.add("jixian");
        cityPinyinList.add("ninghexian");
        cityPinyinList.add("jinghaixian");
        cityPinyinList.add("shijiazhuangshi");
        cityPinyinList.add("zhangjiakoushi");
        cityPinyinList.add("chengdeshi");
        cityPinyinList.add("qinhuangdaoshi");
        cityPinyinList.add("tangshanshi");
        cityPinyinList.add("langfangshi");
        cityPinyinList.add("hengshuishi");
        cityPinyinList.add("cangzhoushi");
        cityPinyinList.add("xingtaishi");
        cityPinyinList.add("handanshi");
        cityPinyinList.add("baodingshi");
        cityPinyinList.add("huhehaoteshi");
        cityPinyinList.add("baotoushi");
        cityPinyinList.add("chifengshi");
        cityPinyinList.add("hulunbeiershi");
        cityPinyinList.add("eerduosishi");
        cityPinyinList.add("wulanchabushi");
        cityPinyinList.add("bayannaoershi");
        cityPinyinList.add("xinganmeng");
        cityPinyinList.add("alashanmeng");
        cityPinyinList.add("xilinguolemeng");
        cityPinyinList.add("shenyangshi");
        cityPinyinList.add("chaoyangshi");
        cityPinyinList.add("fuxinshi");
        cityPinyinList.add("tielingshi");
        cityPinyinList.add("fushunshi");
        cityPinyinList.add("dandongshi");
        cityPinyinList.add("benxishi");
        cityPinyinList.add("liaoyangshi");
        cityPinyinList.add("anshanshi");
        cityPinyinList.add("dalianshi");
        cityPinyinList.add("yingkoushi");
        cityPinyinList.add("panjinshi");
        cityPinyinList.add("jinzhoushi");
        cityPinyinList.add("huludaoshi");
        cityPinyinList.add("changchunshi");
        cityPinyinList.add("baichengshi");
        cityPinyinList.add("jilinshi");
        cityPinyinList.add("sipingshi");
        cityPinyinList.add("liaoyuanshi");
        cityPinyinList.add("tonghuashi");
        cityPinyinList.add("baishanshi");
        cityPinyinList.add("yanbianchaoxianzuzizhizhou");
        cityPinyinList.add("haerbinshi");
        cityPinyinList.add("qitaiheshi");
        cityPinyinList.add("heiheshi");
        cityPinyinList.add("daqingshi");
        cityPinyinList.add("qiqihaershi");
        cityPinyinList.add("yichunshi");
        cityPinyinList.add("jiamusishi");
        cityPinyinList.add("shuangyashanshi");
        cityPinyinList.add("jixishi");
        cityPinyinList.add("daxinganlingdiqu(jiagedaqi)");
        cityPinyinList.add("mudanjiang");
        cityPinyinList.add("hegangshi");
        cityPinyinList.add("suihuashi");
        cityPinyinList.add("huangpuqu");
        cityPinyinList.add("luwanqu");
        cityPinyinList.add("xuhuiqu");
        cityPinyinList.add("changningqu");
        cityPinyinList.add("jinganqu");
        cityPinyinList.add("putuoqu");
        cityPinyinList.add("zhabeiqu");
        cityPinyinList.add("hongkouqu");
        cityPinyinList.add("yangpuqu");
        cityPinyinList.add("zuoxingqu");
        cityPinyinList.add("baoshanqu");
        cityPinyinList.add("jiadingqu");
        cityPinyinList.add("pudongxinqu");
        cityPinyinList.add("jinshanqu");
        cityPinyinList.add("songjiangqu");
        cityPinyinList.add("qingpuqu");
        cityPinyinList.add("nanhuiqu");
        cityPinyinList.add("fengxianqu");
        cityPinyinList.add("chongmingxian");
        cityPinyinList.add("nanjingshi");
        cityPinyinList.add("xuzhoushi");
        cityPinyinList.add("lianyungangshi");
        cityPinyinList.add("suqianshi");
        cityPinyinList.add("huaianshi");
        cityPinyinList.add("yanchengshi");
        cityPinyinList.add("yangzhoushi");
        cityPinyinList.add("taizhoushi");
        cityPinyinList.add("nantongshi");
        cityPinyinList.add("zhenjiangshi");
        cityPinyinList.add("changzhoushi");
        cityPinyinList.add("wuxishi");
        cityPinyinList.add("suzhoushi");
        cityPinyinList.add("hangzhoushi");
        cityPinyinList.add("huzhoushi");
        cityPinyinList.add("jiaxingshi");
        cityPinyinList.add("zhoushanshi");
        cityPinyinList.add("ningboshi");
        cityPinyinList.add("shaoxingshi");
        cityPinyinList.add("zuozhoushi");
        cityPinyinList.add("jinhuashi");
        cityPinyinList.add("taizhoushi");
        cityPinyinList.add("wenzhoushi");
        cityPinyinList.add("lishuishi");
        cityPinyinList.add("hefeishi");
        cityPinyinList.add("suzhoushi");
        cityPinyinList.add("huaibeishi");
        cityPinyinList.add("zuozhoushi");
        cityPinyinList.add("fuyangshi");
        cityPinyinList.add("bangbushi");
        cityPinyinList.add("huainanshi");
        cityPinyinList.add("chuzhoushi");
        cityPinyinList.add("maanshanshi");
        cityPinyinList.add("wuhushi");
        cityPinyinList.add("tonglingshi");
        cityPinyinList.add("anqingshi");
        cityPinyinList.add("huangshanshi");
        cityPinyinList.add("liuanshi");
        cityPinyinList.add("chaohushi");
        cityPinyinList.add("chizhoushi");
        cityPinyinList.add("xuanchengshi");
        cityPinyinList.add("fuzhoushi");
        cityPinyinList.add("nanpingshi");
        cityPinyinList.add("putianshi");
        cityPinyinList.add("sanmingshi");
        cityPinyinList.add("quanzhoushi");
        cityPinyinList.add("xiamenshi");
        cityPinyinList.add("zhangzhoushi");
        cityPinyinList.add("longyanshi");
        cityPinyinList.add("ningdeshi");
        cityPinyinList.add("nanchangshi");
        cityPinyinList.add("jiujiangshi");
        cityPinyinList.add("jingdezhenshi");
        cityPinyinList.add("yingtanshi");
        cityPinyinList.add("xinyushi");
        cityPinyinList.add("pingxiangshi");
        cityPinyinList.add("ganzhoushi");
        cityPinyinList.add("shangraoshi");
        cityPinyinList.add("fuzhoushi");
        cityPinyinList.add("yichunshi");
        cityPinyinList.add("jianshi");
        cityPinyinList.add("jinanshi");
        cityPinyinList.add("liaochengshi");
        cityPinyinList.add("dezhoushi");
        cityPinyinList.add("dongyingshi");
        cityPinyinList.add("ziboshi");
        cityPinyinList.add("weifangshi");
        cityPinyinList.add("yantaishi");
        cityPinyinList.add("weihaishi");
        cityPinyinList.add("qingdaoshi");
        cityPinyinList.add("rizhaoshi");
        cityPinyinList.add("linyishi");
        cityPinyinList.add("zaozhuangshi");
        cityPinyinList.add("jiningshi");
        cityPinyinList.add("taianshi");
        cityPinyinList.add("laiwushi");
        cityPinyinList.add("binzhoushi");
        cityPinyinList.add("hezeshi");
        cityPinyinList.add("zhengzhoushi");
        cityPinyinList.add("sanmenxiashi");
        cityPinyinList.add("luoyangshi");
        cityPinyinList.add("jiaozuoshi");
        cityPinyinList.add("xinxiangshi");
        cityPinyinList.add("hebishi");
        cityPinyinList.add("anyangshi");
        cityPinyinList.add("zuoyangshi");
        cityPinyinList.add("kaifengshi");
        cityPinyinList.add("shangqiushi");
        cityPinyinList.add("xuchangshi");
        cityPinyinList.add("zuoheshi");
        cityPinyinList.add("pingdingshanshi");
        cityPinyinList.add("nanyangshi");
        cityPinyinList.add("xinyangshi");
        cityPinyinList.add("zhoukoushi");
        cityPinyinList.add("zhumadianshi");
        cityPinyinList.add("wuhanshi");
        cityPinyinList.add("shiyanshi");
        cityPinyinList.add("xiangfanshi");
        cityPinyinList.add("jingmenshi");
        cityPinyinList.add("xiaoganshi");
        cityPinyinList.add("huanggangshi");
        cityPinyinList.add("ezhoushi");
        cityPinyinList.add("huangshishi");
        cityPinyinList.add("xianningshi");
        cityPinyinList.add("jingzhoushi");
        cityPinyinList.add("yichangshi");
        cityPinyinList.add("suizhoushi");
        cityPinyinList.add("enshitujiazumiaozuzizhizhou");
        cityPinyinList.add("xiantaoshi");
        cityPinyinList.add("tianmenshi");
        cityPinyinList.add("qianjiangshi");
        cityPinyinList.add("shennongjialinqu");
        cityPinyinList.add("changshashi");
        cityPinyinList.add("zhangjiajieshi");
        cityPinyinList.add("changdeshi");
        cityPinyinList.add("yiyangshi");
        cityPinyinList.add("yueyangshi");
        cityPinyinList.add("zhuzhoushi");
        cityPinyinList.add("xiangtanshi");
        cityPinyinList.add("hengyangshi");
        cityPinyinList.add("chenzhoushi");
        cityPinyinList.add("yongzhoushi");
        cityPinyinList.add("shaoyangshi");
        cityPinyinList.add("huaihuashi");
        cityPinyinList.add("loudishi");
        cityPinyinList.add("xiangxitujiazumiaozuzizhizhou");
        cityPinyinList.add("guangzhoushi");
        cityPinyinList.add("qingyuanshi");
        cityPinyinList.add("shaoguanshi");
        cityPinyinList.add("heyuanshi");
        cityPinyinList.add("meizhoushi");
        cityPinyinList.add("chaozhoushi");
        cityPinyinList.add("shantoushi");
        cityPinyinList.add("jieyangshi");
        cityPinyinList.add("shanweishi");
        cityPinyinList.add("huizhoushi");
        cityPinyinList.add("dongzuoshi");
        cityPinyinList.add("shenzuoshi");
        cityPinyinList.add("zhuhaishi");
        cityPinyinList.add("zhongshanshi");
        cityPinyinList.add("jiangmenshi");
        cityPinyinList.add("foshanshi");
        cityPinyinList.add("zhaoqingshi");
        cityPinyinList.add("yunfushi");
        cityPinyinList.add("yangjiangshi");
        cityPinyinList.add("maomingshi");
        cityPinyinList.add("zhanjiangshi");
        cityPinyinList.add("nanningshi");
        cityPinyinList.add("guilinshi");
        cityPinyinList.add("liuzhoushi");
        cityPinyinList.add("wuzhoushi");
        cityPinyinList.add("guigangshi");
        cityPinyinList.add("yulinshi");
        cityPinyinList.add("qinzhoushi");
        cityPinyinList.add("beihaishi");
        cityPinyinList.add("fangchenggangshi");
        cityPinyinList.add("chongzuoshi");
        cityPinyinList.add("baiseshi");
        cityPinyinList.add("hechishi");
        cityPinyinList.add("laibinshi");
        cityPinyinList.add("hezhoushi");
        cityPinyinList.add("haikoushi");
        cityPinyinList.add("sanyashi");
        cityPinyinList.add("yuzhongqu");
        cityPinyinList.add("dadukouqu");
        cityPinyinList.add("jiangbeiqu");
        cityPinyinList.add("shapingbaqu");
        cityPinyinList.add("jiulongpoqu");
        cityPinyinList.add("nananqu");
        cityPinyinList.add("beizuoqu");
        cityPinyinList.add("wanshengqu");
        cityPinyinList.add("shuangqiaoqu");
        cityPinyinList.add("yubeiqu");
        cityPinyinList.add("bananqu");
        cityPinyinList.add("wanzhouqu");
        cityPinyinList.add("fulingqu");
        cityPinyinList.add("qianjiangqu");
        cityPinyinList.add("changshouqu");
        cityPinyinList.add("hechuanshi");
        cityPinyinList.add("yongchuanshi");
        cityPinyinList.add("jiangjinshi");
        cityPinyinList.add("nanchuanshi");
        cityPinyinList.add("zuojiangxian");
        cityPinyinList.add("zuonanxian");
        cityPinyinList.add("tongliangxian");
        cityPinyinList.add("dazuxian");
        cityPinyinList.add("zuoshanxian");
        cityPinyinList.add("dianjiangxian");
        cityPinyinList.add("wulongxian");
        cityPinyinList.add("fengduxian");
        cityPinyinList.add("chengkouxian");
        cityPinyinList.add("kaixian");
        cityPinyinList.add("wuxixian");
        cityPinyinList.add("wushanxian");
        cityPinyinList.add("fengjiexian");
        cityPinyinList.add("yunyangxian");
        cityPinyinList.add("zhongxian");
        cityPinyinList.add("shizhutujiazuzizhixian");
        cityPinyinList.add("pengshuimiaozutujiazuzizhixian");
        cityPinyinList.add("youyangtujiazumiaozuzizhixian");
        cityPinyinList.add("xiushantujiazumiaozuzizhixian");
        cityPinyinList.add("chengdushi");
        cityPinyinList.add("guangyuanshi");
        cityPinyinList.add("mianyangshi");
        cityPinyinList.add("deyangshi");
        cityPinyinList.add("nanchongshi");
        cityPinyinList.add("guanganshi");
        cityPinyinList.add("suiningshi");
        cityPinyinList.add("neijiangshi");
        cityPinyinList.add("leshanshi");
        cityPinyinList.add("zigongshi");
        cityPinyinList.add("zuozhoushi");
        cityPinyinList.add("yibinshi");
        cityPinyinList.add("panzhihuashi");
        cityPinyinList.add("bazhongshi");
        cityPinyinList.add("ziyangshi");
        cityPinyinList.add("meishanshi");
        cityPinyinList.add("yaan");
        cityPinyinList.add("abacangzuqiangzuzizhizhou");
        cityPinyinList.add("ganzicangzuzizhizhou");
        cityPinyinList.add("liangshanyizuzizhizhouxian");
        cityPinyinList.add("guiyangshi");
        cityPinyinList.add("liupanshuishi");
        cityPinyinList.add("zunyishi");
        cityPinyinList.add("anshunshi");
        cityPinyinList.add("bijiediqu");
        cityPinyinList.add("tongrendiqu");
        cityPinyinList.add("qiandongnanmiaozudongzuzizhizhou");
        cityPinyinList.add("qiannanbuyizumiaozuzizhizhou");
        cityPinyinList.add("qianxinanbuyizumiaozuzizhizhou");
        cityPinyinList.add("kunmingshi");
        cityPinyinList.add("qujingshi");
        cityPinyinList.add("yuxishi");
        cityPinyinList.add("baoshanshi");
        cityPinyinList.add("zhaotongshi");
        cityPinyinList.add("lijiangshi");
        cityPinyinList.add("puershi");
        cityPinyinList.add("lincangshi");
        cityPinyinList.add("ningdeshi");
        cityPinyinList.add("dehongdaizujingpozuzizhizhou");
        cityPinyinList.add("nujiangsusuzuzizhizhou");
        cityPinyinList.add("chuxiongyizuzizhizhou");
        cityPinyinList.add("honghehanizuyizuzizhizhou");
        cityPinyinList.add("wenshanzhuangzumiaozuzizhizhou");
        cityPinyinList.add("dalibaizuzizhizhou");
        cityPinyinList.add("diqingcangzuzizhizhou");
        cityPinyinList.add("xishuangbannadaizuzizhizhou");
        cityPinyinList.add("lasashi");
        cityPinyinList.add("naqudiqu");
        cityPinyinList.add("changdudiqu");
        cityPinyinList.add("linzhidiqu");
        cityPinyinList.add("shannandiqu");
        cityPinyinList.add("rikazediqu");
        cityPinyinList.add("alidiqu");
        cityPinyinList.add("lanzhoushi");
        cityPinyinList.add("jiayuguanshi");
        cityPinyinList.add("jinchangshi");
        cityPinyinList.add("baiyinshi");
        cityPinyinList.add("tianshuishi");
        cityPinyinList.add("wuweishi");
        cityPinyinList.add("jiuquanshi");
        cityPinyinList.add("zhangyeshi");
        cityPinyinList.add("qingyangshi");
        cityPinyinList.add("pingliangshi");
        cityPinyinList.add("dingxishi");
        cityPinyinList.add("longnanshi");
        cityPinyinList.add("linxiahuizuzizhizhou");
        cityPinyinList.add("gannancangzuzizhizhou");
        cityPinyinList.add("xiningshi");
        cityPinyinList.add("haidongdiqu");
        cityPinyinList.add("haibeicangzuzizhizhou");
        cityPinyinList.add("huangnancangzuzizhizhou");
        cityPinyinList.add("yushucangzuzizhizhou");
        cityPinyinList.add("hainancangzuzizhizhou");
        cityPinyinList.add("guoluocangzuzizhizhou");
        cityPinyinList.add("haiximengguzucangzuzizhizhou");
        cityPinyinList.add("yinchuanshi");
        cityPinyinList.add("shizuishanshi");
        cityPinyinList.add("wuzhongshi");
        cityPinyinList.add("guyuanshi");
        cityPinyinList.add("zhongweishi");
        cityPinyinList.add("wulumuqishi");
        cityPinyinList.add("kelamayishi");
        cityPinyinList.add("kashidiqu");
        cityPinyinList.add("akesudiqu");
        cityPinyinList.add("hetiandiqu");
        cityPinyinList.add("tulufandiqu");
        cityPinyinList.add("hamidiqu");
        cityPinyinList.add("tachengdiqu");
        cityPinyinList.add("aletaidiqu");
        cityPinyinList.add("kezilesukeerkezizizhizhou");
        cityPinyinList.add("boertalamengguzizhizhou");
        cityPinyinList.add("changjihuizuzizhizhou yilihasakezizhizhou");
        cityPinyinList.add("bayinguolengmengguzizhizhou");
        cityPinyinList.add("hezishi");
        cityPinyinList.add("alaershi");
        cityPinyinList.add("wujiaqushi");
        cityPinyinList.add("tumushukeshi");
        cityPinyinList.add("aomen");

        // Created here, after both city lists are filled. Until this assignment runs the field is
        // null, so initLineup can only call clear on it once class initialization has finished.
        playerLocationList = new ArrayList<>();

    }

    // Refills the shared playerLocationList with the player slots of the given formation
    public static List<PlayerLocation> initLineup(String name) {
        // Clearing first makes the result hold only the chosen formation's slots; without it, a
        // second call would append to the previous formation. Because the same list object comes
        // back every time, a caller that kept an earlier result sees it change, and has to copy it
        // if it must outlive the next call.
        playerLocationList.clear();
        // Switching on a String matches the exact text with equals, so "4-4-2 " or a name using
        // another dash character falls through to default. A null name throws NullPointerException
        // after the list has already been cleared, which leaves it empty.
        switch (name) {
            // Slot ids are strings numbered from "1" in the order they are added, so slot id k
            // sits at list index k-1. This case and 1-3-1 have five slots, with the goalkeeper
            // counted among the digits. In every other case the slot count is one goalkeeper plus
            // the digit sum: 3-2-1 gives 1+3+2+1 = 7, and 4-4-2 gives 11.
            case "1-2-2":
                // Every case opens with the same slot: id "1" at 44 and 80 with role GK. The
                // second number then falls row by row toward the front, here to 50 for the back
                // pair and 18 for the front pair.
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));
                playerLocationList.add(new PlayerLocation("2", 20, 50, "DC"));
                playerLocationList.add(new PlayerLocation("3", 60, 50, "DC"));

                playerLocationList.add(new PlayerLocation("4", 20, 18, "FC"));
                playerLocationList.add(new PlayerLocation("5", 60, 18, "FC"));
                break;
            // The middle pair at 20 and 65 shares the second value 32, between the single back
            // slot at 50 and the single front slot at 18. Three of the four outfield slots carry
            // the role DC.
            case "1-3-1":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));
                playerLocationList.add(new PlayerLocation("2", 44, 50, "DC"));

                playerLocationList.add(new PlayerLocation("3", 20, 32, "DC"));
                playerLocationList.add(new PlayerLocation("4", 65, 32, "DC"));

                playerLocationList.add(new PlayerLocation("5", 44, 18, "FC"));
                break;
            // 3-3-0 has no FC slot. Its two rows of three use first values 8, 44 and 80, which are
            // spaced 36 apart and centred on the goalkeeper's 44.
            case "3-3-0":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 8, 55, "DL"));
                playerLocationList.add(new PlayerLocation("3", 44, 55, "DC"));
                playerLocationList.add(new PlayerLocation("4", 80, 55, "DR"));

                playerLocationList.add(new PlayerLocation("5", 8, 25, "ML"));
                playerLocationList.add(new PlayerLocation("6", 44, 25, "MC"));
                playerLocationList.add(new PlayerLocation("7", 80, 25, "MR"));
                break;
            // The back three keep 8, 44 and 80 at 60. The MC pair sits at 22 and 62, 40 apart
            // around 42, and the single FC returns to 44 at 20.
            case "3-2-1":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 8, 60, "DL"));
                playerLocationList.add(new PlayerLocation("3", 44, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 80, 60, "DR"));

                playerLocationList.add(new PlayerLocation("5", 22, 40, "MC"));
                playerLocationList.add(new PlayerLocation("6", 62, 40, "MC"));

                playerLocationList.add(new PlayerLocation("7", 44, 20, "FC"));
                break;
            // Rows step down by 20, from 60 to 40 to 20: a DC pair at 22 and 62, then ML, MC and
            // MR across 8, 44 and 80, then one FC.
            case "2-3-1":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 22, 60, "DC"));
                playerLocationList.add(new PlayerLocation("3", 62, 60, "DC"));

                playerLocationList.add(new PlayerLocation("4", 8, 40, "ML"));
                playerLocationList.add(new PlayerLocation("5", 44, 40, "MC"));
                playerLocationList.add(new PlayerLocation("6", 80, 40, "MR"));


                playerLocationList.add(new PlayerLocation("7", 44, 20, "FC"));
                break;
            // Three rows of pairs, all at first values 22 and 62, with second values 60, 40 and
            // 20: a step of 20 between rows.
            case "2-2-2":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 22, 60, "DC"));
                playerLocationList.add(new PlayerLocation("3", 62, 60, "DC"));

                playerLocationList.add(new PlayerLocation("4", 22, 40, "MC"));
                playerLocationList.add(new PlayerLocation("5", 62, 40, "MC"));

                playerLocationList.add(new PlayerLocation("6", 22, 20, "FC"));
                playerLocationList.add(new PlayerLocation("7", 62, 20, "FC"));
                break;
            // The single MC takes the centre value 44 at 40, between the back three at 60 and the
            // FC pair at 22 and 62.
            case "3-1-2":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 8, 60, "DL"));
                playerLocationList.add(new PlayerLocation("3", 44, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 80, 60, "DR"));

                playerLocationList.add(new PlayerLocation("5", 44, 40, "MC"));

                playerLocationList.add(new PlayerLocation("6", 22, 20, "FC"));
                playerLocationList.add(new PlayerLocation("7", 62, 20, "FC"));
                break;
            // Eight slots: two full rows of three at 60 and 40 using 8, 44 and 80, and one FC at
            // 44.
            case "3-3-1":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 8, 60, "DL"));
                playerLocationList.add(new PlayerLocation("3", 44, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 80, 60, "DR"));

                playerLocationList.add(new PlayerLocation("5", 8, 40, "ML"));
                playerLocationList.add(new PlayerLocation("6", 44, 40, "MC"));
                playerLocationList.add(new PlayerLocation("7", 80, 40, "MR"));

                playerLocationList.add(new PlayerLocation("8", 44, 20, "FC"));
                break;
            // Same back three as 3-2-1, with the midfield and forward pairs both at 22 and 62 and
            // the rows at 40 and 20.
            case "3-2-2":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 8, 60, "DL"));
                playerLocationList.add(new PlayerLocation("3", 44, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 80, 60, "DR"));

                playerLocationList.add(new PlayerLocation("5", 22, 40, "MC"));
                playerLocationList.add(new PlayerLocation("6", 62, 40, "MC"));

                playerLocationList.add(new PlayerLocation("7", 22, 20, "FC"));
                playerLocationList.add(new PlayerLocation("8", 62, 20, "FC"));
                break;
            // Four outfield rows need more than the 60/40/20 steps. A DM at 45 and an AM pair at
            // 35 sit between the back three at 60 and the FC at 20, and the AM pair uses first
            // values 22 and 64.
            case "3-1-2-1":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 8, 60, "DL"));
                playerLocationList.add(new PlayerLocation("3", 44, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 80, 60, "DR"));

                playerLocationList.add(new PlayerLocation("5", 44, 45, "DM"));

                playerLocationList.add(new PlayerLocation("6", 22, 35, "AM"));
                playerLocationList.add(new PlayerLocation("7", 64, 35, "AM"));

                playerLocationList.add(new PlayerLocation("8", 44, 20, "FC"));
                break;
            // Four across uses 5, 30, 55 and 80, a step of 25, for ML, MC, MC and MR. Two DC slots
            // behind them and one FC in front make eight slots.
            case "2-4-1":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 22, 60, "DC"));
                playerLocationList.add(new PlayerLocation("3", 62, 60, "DC"));


                playerLocationList.add(new PlayerLocation("4", 5, 40, "ML"));
                playerLocationList.add(new PlayerLocation("5", 30, 40, "MC"));
                playerLocationList.add(new PlayerLocation("6", 55, 40, "MC"));
                playerLocationList.add(new PlayerLocation("7", 80, 40, "MR"));

                playerLocationList.add(new PlayerLocation("8", 44, 20, "FC"));
                break;
            // The middle three span 8, 44 and 80, and both the defence pair and the forward pair
            // use 22 and 62.
            case "2-3-2":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 22, 60, "DC"));
                playerLocationList.add(new PlayerLocation("3", 62, 60, "DC"));

                playerLocationList.add(new PlayerLocation("4", 8, 40, "ML"));
                playerLocationList.add(new PlayerLocation("5", 44, 40, "MC"));
                playerLocationList.add(new PlayerLocation("6", 80, 40, "MR"));

                playerLocationList.add(new PlayerLocation("7", 22, 20, "FC"));
                playerLocationList.add(new PlayerLocation("8", 62, 20, "FC"));
                break;
            // The back four repeat the 5, 30, 55, 80 spacing with roles DL, DC, DC and DR, giving
            // nine slots with the three midfielders and one FC.
            case "4-3-1":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 5, 60, "DL"));
                playerLocationList.add(new PlayerLocation("3", 30, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 55, 60, "DC"));
                playerLocationList.add(new PlayerLocation("5", 80, 60, "DR"));

                playerLocationList.add(new PlayerLocation("6", 8, 40, "ML"));
                playerLocationList.add(new PlayerLocation("7", 44, 40, "MC"));
                playerLocationList.add(new PlayerLocation("8", 80, 40, "MR"));

                playerLocationList.add(new PlayerLocation("9", 44, 20, "FC"));
                break;
            // Back four as in 4-3-1, then MC and FC pairs at 22 and 62, for nine slots.
            case "4-2-2":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 5, 60, "DL"));
                playerLocationList.add(new PlayerLocation("3", 30, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 55, 60, "DC"));
                playerLocationList.add(new PlayerLocation("5", 80, 60, "DR"));

                playerLocationList.add(new PlayerLocation("6", 22, 40, "MC"));
                playerLocationList.add(new PlayerLocation("7", 62, 40, "MC"));

                playerLocationList.add(new PlayerLocation("8", 22, 20, "FC"));
                playerLocationList.add(new PlayerLocation("9", 62, 20, "FC"));
                break;
            // Back three at 8, 44 and 80 and a midfield four at 5, 30, 55 and 80, both rows on
            // their own second values 60 and 40.
            case "3-4-1":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 8, 60, "DL"));
                playerLocationList.add(new PlayerLocation("3", 44, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 80, 60, "DR"));

                playerLocationList.add(new PlayerLocation("5", 5, 40, "ML"));
                playerLocationList.add(new PlayerLocation("6", 30, 40, "MC"));
                playerLocationList.add(new PlayerLocation("7", 55, 40, "MC"));
                playerLocationList.add(new PlayerLocation("8", 80, 40, "MR"));

                playerLocationList.add(new PlayerLocation("9", 44, 20, "FC"));
                break;
            // The rows here have no blank lines between them, but they follow the same order as
            // the other cases: back three, middle three, then an FC pair.
            case "3-3-2":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 8, 60, "DL"));
                playerLocationList.add(new PlayerLocation("3", 44, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 80, 60, "DR"));
                playerLocationList.add(new PlayerLocation("5", 8, 40, "ML"));
                playerLocationList.add(new PlayerLocation("6", 44, 40, "MC"));
                playerLocationList.add(new PlayerLocation("7", 80, 40, "MR"));
                playerLocationList.add(new PlayerLocation("8", 22, 20, "FC"));
                playerLocationList.add(new PlayerLocation("9", 62, 20, "FC"));

                break;
            // Five rows use the second values 62, 47, 35, 31 and 15. The AM at 44 and 31 sits just
            // ahead of the MC pair at 35, and the forward at 15 is further forward than the 20
            // most cases use.
            case "3-1-2-1-1":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 8, 62, "DL"));
                playerLocationList.add(new PlayerLocation("3", 44, 62, "DC"));
                playerLocationList.add(new PlayerLocation("4", 80, 62, "DR"));

                playerLocationList.add(new PlayerLocation("5", 44, 47, "DM"));

                playerLocationList.add(new PlayerLocation("6", 20, 35, "MC"));
                playerLocationList.add(new PlayerLocation("7", 65, 35, "MC"));

                playerLocationList.add(new PlayerLocation("8", 44, 31, "AM"));

                playerLocationList.add(new PlayerLocation("9", 44, 15, "FC"));
                break;
            // The front three take FL, FC and FR at 8, 44 and 80, matching the first values of the
            // back three.
            case "3-2-3":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 8, 60, "DL"));
                playerLocationList.add(new PlayerLocation("3", 44, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 80, 60, "DR"));

                playerLocationList.add(new PlayerLocation("5", 22, 40, "MC"));
                playerLocationList.add(new PlayerLocation("6", 62, 40, "MC"));

                playerLocationList.add(new PlayerLocation("7", 8, 20, "FL"));
                playerLocationList.add(new PlayerLocation("8", 44, 20, "FC"));
                playerLocationList.add(new PlayerLocation("9", 80, 20, "FR"));
                break;
            // Five across uses 0, 21, 42, 63 and 84, a step of 21, and alternates the second
            // value: the outer and centre slots are at 60 and the other two at 65. In switch order
            // this is the first case that needs two-digit ids, "10" and "11".
            case "5-4-1":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 0, 60, "DL"));
                playerLocationList.add(new PlayerLocation("3", 21, 65, "DC"));
                playerLocationList.add(new PlayerLocation("4", 42, 60, "DC"));
                playerLocationList.add(new PlayerLocation("5", 63, 65, "DC"));
                playerLocationList.add(new PlayerLocation("6", 84, 60, "DR"));

                playerLocationList.add(new PlayerLocation("7", 5, 40, "ML"));
                playerLocationList.add(new PlayerLocation("8", 30, 40, "MC"));
                playerLocationList.add(new PlayerLocation("9", 55, 40, "MC"));
                playerLocationList.add(new PlayerLocation("10", 80, 40, "MR"));

                playerLocationList.add(new PlayerLocation("11", 44, 20, "FC"));
                break;
            // Rows at 65, 48, 35 and 17: the back four, a DM pair at 27 and 62, three AM slots at
            // 8, 44 and 80, and the FC.
            case "4-2-3-1":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 5, 65, "DL"));
                playerLocationList.add(new PlayerLocation("3", 30, 65, "DC"));
                playerLocationList.add(new PlayerLocation("4", 55, 65, "DC"));
                playerLocationList.add(new PlayerLocation("5", 80, 65, "DR"));

                playerLocationList.add(new PlayerLocation("6", 27, 48, "DM"));
                playerLocationList.add(new PlayerLocation("7", 62, 48, "DM"));

                playerLocationList.add(new PlayerLocation("8", 8, 35, "AM"));
                playerLocationList.add(new PlayerLocation("9", 44, 35, "AM"));
                playerLocationList.add(new PlayerLocation("10", 80, 35, "AM"));

                playerLocationList.add(new PlayerLocation("11", 44, 17, "FC"));
                break;
            // The three DM slots use the outer first values 0, 42 and 84 at 45. The AM pair at 21
            // and 63 sits in front of them at 35.
            case "4-3-2-1":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 5, 65, "DL"));
                playerLocationList.add(new PlayerLocation("3", 30, 65, "DC"));
                playerLocationList.add(new PlayerLocation("4", 55, 65, "DC"));
                playerLocationList.add(new PlayerLocation("5", 80, 65, "DR"));

                playerLocationList.add(new PlayerLocation("6", 0, 45, "DM"));
                playerLocationList.add(new PlayerLocation("7", 42, 45, "DM"));
                playerLocationList.add(new PlayerLocation("8", 84, 45, "DM"));

                playerLocationList.add(new PlayerLocation("9", 21, 35, "AM"));
                playerLocationList.add(new PlayerLocation("10", 63, 35, "AM"));

                playerLocationList.add(new PlayerLocation("11", 44, 15, "FC"));
                break;
            // Two straight rows of four on the 5, 30, 55, 80 spacing, then an FC pair at 20 and
            // 65.
            case "4-4-2":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 5, 60, "DL"));
                playerLocationList.add(new PlayerLocation("3", 30, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 55, 60, "DC"));
                playerLocationList.add(new PlayerLocation("5", 80, 60, "DR"));

                playerLocationList.add(new PlayerLocation("6", 5, 40, "ML"));
                playerLocationList.add(new PlayerLocation("7", 30, 40, "MC"));
                playerLocationList.add(new PlayerLocation("8", 55, 40, "MC"));
                playerLocationList.add(new PlayerLocation("9", 80, 40, "MR"));

                playerLocationList.add(new PlayerLocation("10", 20, 20, "FC"));
                playerLocationList.add(new PlayerLocation("11", 65, 20, "FC"));
                break;
            // The back four at 62, a DM at 44 and 45, an MC pair at 20 and 65 and 35, an AM at 44
            // and 30, and an FC pair at 20 and 65 and 17.
            case "4-1-2-1-2":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 5, 62, "DL"));
                playerLocationList.add(new PlayerLocation("3", 30, 62, "DC"));
                playerLocationList.add(new PlayerLocation("4", 55, 62, "DC"));
                playerLocationList.add(new PlayerLocation("5", 80, 62, "DR"));

                playerLocationList.add(new PlayerLocation("6", 44, 45, "DM"));
                playerLocationList.add(new PlayerLocation("7", 20, 35, "MC"));
                playerLocationList.add(new PlayerLocation("8", 65, 35, "MC"));

                playerLocationList.add(new PlayerLocation("9", 44, 30, "AM"));
                playerLocationList.add(new PlayerLocation("10", 20, 17, "FC"));
                playerLocationList.add(new PlayerLocation("11", 65, 17, "FC"));
                break;
            // Three rows spanning 5 to 80 or 8 to 80, with the front three as FL, FC and FR.
            case "4-3-3":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 5, 60, "DL"));
                playerLocationList.add(new PlayerLocation("3", 30, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 55, 60, "DC"));
                playerLocationList.add(new PlayerLocation("5", 80, 60, "DR"));

                playerLocationList.add(new PlayerLocation("6", 8, 40, "ML"));
                playerLocationList.add(new PlayerLocation("7", 44, 40, "MC"));
                playerLocationList.add(new PlayerLocation("8", 80, 40, "MR"));

                playerLocationList.add(new PlayerLocation("9", 8, 20, "FL"));
                playerLocationList.add(new PlayerLocation("10", 44, 20, "FC"));
                playerLocationList.add(new PlayerLocation("11", 80, 20, "FR"));
                break;
            // Five midfielders at 1, 21, 42, 63 and 84 alternate between 40 and 45. The back three
            // are all DC, even at the outer values 8 and 80.
            case "3-5-2":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 8, 60, "DC"));
                playerLocationList.add(new PlayerLocation("3", 44, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 80, 60, "DC"));

                playerLocationList.add(new PlayerLocation("5", 1, 40, "ML"));
                playerLocationList.add(new PlayerLocation("6", 21, 45, "MC"));
                playerLocationList.add(new PlayerLocation("7", 42, 40, "MC"));
                playerLocationList.add(new PlayerLocation("8", 63, 45, "MC"));
                playerLocationList.add(new PlayerLocation("9", 84, 40, "MR"));

                playerLocationList.add(new PlayerLocation("10", 20, 20, "FC"));
                playerLocationList.add(new PlayerLocation("11", 65, 20, "FC"));

                break;
            // Back three all DC, a midfield four on the 25 step, and a front three FL, FC, FR, for
            // eleven slots.
            case "3-4-3":
                playerLocationList.add(new PlayerLocation("1", 44, 80, "GK"));

                playerLocationList.add(new PlayerLocation("2", 8, 60, "DC"));
                playerLocationList.add(new PlayerLocation("3", 44, 60, "DC"));
                playerLocationList.add(new PlayerLocation("4", 80, 60, "DC"));

                playerLocationList.add(new PlayerLocation("5", 5, 40, "ML"));
                playerLocationList.add(new PlayerLocation("6", 30, 40, "MC"));
                playerLocationList.add(new PlayerLocation("7", 55, 40, "MC"));
                playerLocationList.add(new PlayerLocation("8", 80, 40, "MR"));

                playerLocationList.add(new PlayerLocation("9", 8, 20, "FL"));
                playerLocationList.add(new PlayerLocation("10", 44, 20, "FC"));
                playerLocationList.add(new PlayerLocation("11", 80, 20, "FR"));
                break;
            // Any other name, including a formation that is not listed above, leaves the list
            // empty. The caller then gets the same empty list object, not null, and no exception.
            default:
                break;
        }
        // Returns the shared field itself, not a copy. The returned list and
        // AbConstants.playerLocationList are the same object, so edits through either one are
        // visible through the other.
        return playerLocationList;
    }
}
