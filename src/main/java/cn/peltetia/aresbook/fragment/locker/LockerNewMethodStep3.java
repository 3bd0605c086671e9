/*
 * Shows a pitch of position buttons and lets the user assign squad players to those positions,
 * recording each choice in a lineup list shared through the application object. onCreateView picks
 * a data source from whether the activity intent carries an "action" extra. It lays out one button
 * per player location, then fills or reconciles the lineup list with the current squad and writes
 * existing assignments back onto the buttons. Buttons must exist before reconciliation, because
 * lineup entries reach their button through a 1-based position number used as an index into the
 * button list. Taps on a button open a popup of player names, and the chosen player is written to
 * both the button and the matching lineup entry.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.PlayerSelectHolder;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.custom.locker.MyButton;
import cn.peltetia.aresbook.custom.locker.MyRelativeLayout;
import cn.peltetia.aresbook.entity.PlayerLocation;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbTeamTacticsLineup;
import cn.peltetia.aresbook.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockerNewMethodStep3 extends SuperFragment implements View.OnClickListener {

    private int screenW;
    private View mainView;
    /**
     * Squad shown in the popup; its index order is shared with playerNames, so a popup position
     * picks the same player in both lists.
     */
    private List<PlayerSelectHolder> playerList;
    private List<PlayerLocation> playerLocationList;
    /**
     * Built from playerList in the same order, so playerNames.get(i) always names
     * playerList.get(i).
     */
    private List<String> playerNames;
    /**
     * Index i holds the button for playerLocationList.get(i), so position number N is reached
     * through index N - 1.
     */
    private List<MyButton> myButtonList;                //按钮列表
    /**
     * Taken from the application object and changed in place, so later steps read the edits made
     * here without a copy being passed back.
     */
    private List<AbTeamTacticsLineup> abTeamTacticsLineupList;
    private MyRelativeLayout addMybtnLayout;
    /**
     * Scratch reference reused by onCreateView and the click handler; it holds whichever lineup
     * entry was last built or edited.
     */
    private AbTeamTacticsLineup abTeamTacticsLineup;
    private List<Long> oldPlayerId;                    //老的球员ID列表
    private List<Long> playerId;                    //球员ID列表
    /**
     * Values are the boxed int position numbers from the saved lineup, read back with an Integer
     * cast.
     */
    private Map<Long, Object> posNums;                    //球员ID和位置列表

    /**
     * Keyed by player ID; each inner map holds the seventeen tactic values of one starting player
     * under fixed string keys, read back with toString.
     */
    private Map<Long, Map<String, Object>> playerTactics;   //球员战术修改值

    /**
     * Android needs a public no-argument constructor to recreate a fragment.
     */
    public LockerNewMethodStep3() {
    }

    /**
     * Stores the context in the inherited mContext, which is later used to build buttons, read the
     * screen width and open the popup.
     */
    public LockerNewMethodStep3(Context mContext) {
        this.mContext = mContext;
    }


    public static LockerNewMethodStep3 newInstance(Context context) {
        return new LockerNewMethodStep3(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is returned at the end, so every lookup below goes through mainView
        // rather than getView.
        mainView = inflater.inflate(R.layout.locker_newmethod_step3, container, false);
        baseApplication = (BaseApplication) getActivity().getApplication();

        playerId = new ArrayList<>();
        oldPlayerId = new ArrayList<>();
        posNums = new HashMap<>();
        // With the extra present, squad and locations come from getAbTeamTactics and the saved
        // lineup is reused; without it, both come from getNewABTeamTactics and no saved values are
        // restored.
        if (getActivity().getIntent().getStringExtra("action") != null) {
            playerLocationList = baseApplication.getAbTeamTactics().getPlayerLocationList();
            this.playerList = baseApplication.getAbTeamTactics().getPlayerList();

            // Snapshot of the saved tactic values for starting players only, so a player without a
            // starting flag has no entry in this map.
            playerTactics = new HashMap<>();
            if (baseApplication.getAbTeamTacticsLineupList() != null) {
                if (playerTactics.size() > 0)
                    playerTactics.clear();
                for (int i = 0; i < baseApplication.getAbTeamTacticsLineupList().size(); i++) {
                    AbTeamTacticsLineup abTeamTacticsLineup = baseApplication.getAbTeamTacticsLineupList().get(i);
                    if (abTeamTacticsLineup.isStarting) {
                        long id = abTeamTacticsLineup.getPlayerId();
                        Map<String, Object> tacticMap = new HashMap<>();
                        tacticMap.put("attackFree", abTeamTacticsLineup.getAttackFreeKick());
                        tacticMap.put("defenseFree", abTeamTacticsLineup.getDefenceFreeKick());
                        tacticMap.put("attackCorner", abTeamTacticsLineup.getAttackCornerKick());
                        tacticMap.put("defenseCorner", abTeamTacticsLineup.getDefenceCornerKick());
                        tacticMap.put("role", abTeamTacticsLineup.getRole());
                        tacticMap.put("duty", abTeamTacticsLineup.getDuty());
                        tacticMap.put("possessingAndPassing", abTeamTacticsLineup.getPossessingAndPassing());
                        tacticMap.put("rhythm", abTeamTacticsLineup.getRhythm());
                        tacticMap.put("breakThrough", abTeamTacticsLineup.getBreakThrough());
                        tacticMap.put("space", abTeamTacticsLineup.getSpace());
                        tacticMap.put("positioning", abTeamTacticsLineup.getPositioning());
                        tacticMap.put("goal", abTeamTacticsLineup.getGoal());
                        tacticMap.put("passCenter", abTeamTacticsLineup.getPassCenter());
                        tacticMap.put("line", abTeamTacticsLineup.getLine());
                        tacticMap.put("defence", abTeamTacticsLineup.getDefence());
                        tacticMap.put("openBall", abTeamTacticsLineup.getOpenBall());
                        tacticMap.put("marking", abTeamTacticsLineup.getMarking());
                        playerTactics.put(id, tacticMap);
                    }
                }
            }
        } else {
            playerLocationList = baseApplication.getNewABTeamTactics().getPlayerLocationList();
            this.playerList = baseApplication.getNewABTeamTactics().getPlayerList();
        }
        // One name per squad player, added in squad order; an empty squad gives an empty list and
        // no popup later.
        playerNames = new ArrayList<>();
        for (PlayerSelectHolder everyPlayer : playerList) {
            playerNames.add(everyPlayer.name);
        }
        myButtonList = new ArrayList<>();
        addMybtnLayout = (MyRelativeLayout) mainView.findViewById(R.id.locker_football);
        // UNSPECIFIED specs let the layout report its natural height before any layout pass, when
        // its real height would still be zero.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        addMybtnLayout.measure(w, h);
        int height = addMybtnLayout.getMeasuredHeight();
        // The layout gets its height and the screen width so it can place buttons from their x and
        // y values.
        addMybtnLayout.setScreenHeight(height);
        addMybtnLayout.setScreenWidth(ScreenUtils.getScreenWidth(mContext));
        // 添加按钮到界面
        showFootView();

        // Same test as above, so this branch runs exactly when playerTactics was built.
        if (getActivity().getIntent().getStringExtra("action") != null) {

            abTeamTacticsLineupList = baseApplication.getNewAbTeamTacticsLineupList();

            // Records every saved player, benched or starting, with its position number; playerId
            // decides later whether a squad player is restored.
            if (baseApplication.getAbTeamTacticsLineupList() != null && baseApplication.getAbTeamTacticsLineupList().size() > 0) {
                for (AbTeamTacticsLineup abTeamTacticsLineup : baseApplication.getAbTeamTacticsLineupList()) {
                    playerId.add(abTeamTacticsLineup.getPlayerId());
                    posNums.put(abTeamTacticsLineup.getPlayerId(), abTeamTacticsLineup.getPositionNum());
                }
            }


            // A non-empty working list means the lineup was already built, so it is reconciled
            // with the current squad instead of rebuilt.
            if (abTeamTacticsLineupList.size() > 0) {
                if (oldPlayerId.size() > 0)
                    oldPlayerId.clear();
                // IDs are taken before any removal, so the append loop below skips everyone who
                // was in the list on entry.
                for (AbTeamTacticsLineup abTeamTacticsLineup : abTeamTacticsLineupList) {
                    oldPlayerId.add(abTeamTacticsLineup.getPlayerId());
                }
                for (int i = 0; i < abTeamTacticsLineupList.size(); i++) {
                    AbTeamTacticsLineup abTeamTacticsLineup = abTeamTacticsLineupList.get(i);
                    int skillPos = abTeamTacticsLineup.getPositionNum();
                    String playName = abTeamTacticsLineup.getName();
                    // Entries are matched to the squad by name; an entry whose name is not in
                    // playerNames is dropped.
                    if (playerNames.contains(playName)) {
                        if (skillPos > 0) {
                            // Accepts 1 to myButtonList.size(); for example with 11 buttons,
                            // position 11 fills index 10 while position 12 is sent back to the
                            // bench.
                            if (skillPos < myButtonList.size() + 1) {
                                myButtonList.get(skillPos - 1).setTextViewText(abTeamTacticsLineupList.get(i).getName());
                                myButtonList.get(skillPos - 1).setPlayerId((int) abTeamTacticsLineupList.get(i).getPlayerId());
                                myButtonList.get(skillPos - 1).setPlayerNum(abTeamTacticsLineupList.get(i).getNumber());
                                myButtonList.get(skillPos - 1).setImageUrl(abTeamTacticsLineupList.get(i).getRelativeHeadImg());
                                // Copies the button's position mark onto the entry, so the entry's
                                // position always comes from the button it sits on.
                                abTeamTacticsLineupList.get(i).setPosition(myButtonList.get(skillPos - 1).getPlaerPos());
                            } else {
                                abTeamTacticsLineupList.get(i).setIsStarting(false);
                                abTeamTacticsLineupList.get(i).setPositionNum(0);
                                abTeamTacticsLineupList.get(i).setIsSelect(false);
                                abTeamTacticsLineupList.get(i).setIsPlay(false);
                                abTeamTacticsLineupList.get(i).setPosition("");
                            }
                        }
                    } else {
                        abTeamTacticsLineupList.remove(abTeamTacticsLineup);
                        // Removal shifts later entries down by one, so the index steps back to
                        // visit the entry now at i.
                        i--;
                    }
                }
                // Appends each squad player not yet in the list as a benched entry with position 0
                // and empty position text.
                for (int i = 0; i < playerList.size(); i++) {
                    if (oldPlayerId.size() > 0 && !oldPlayerId.contains(playerList.get(i).getId())) {
                        abTeamTacticsLineup = new AbTeamTacticsLineup();
                        abTeamTacticsLineup.setPositionNum(0);
                        abTeamTacticsLineup.setIsStarting(false);
                        abTeamTacticsLineup.setIsPlay(false);
                        abTeamTacticsLineup.setPlayerId(playerList.get(i).getId());
                        abTeamTacticsLineup.setName(playerNames.get(i));
                        abTeamTacticsLineup.setPosition("");
                        abTeamTacticsLineup.setIsSelect(false);
                        abTeamTacticsLineup.setRelativeHeadImg(playerList.get(i).getHeadImg());
                        abTeamTacticsLineup.setNumber(playerList.get(i).getNumber());
                        abTeamTacticsLineupList.add(abTeamTacticsLineup);
                    }
                }

            } else {
                // Fresh build: one entry per squad player, in squad order, so list index i matches
                // playerList index i right after this loop.
                for (int i = 0; i < playerList.size(); i++) {
                    abTeamTacticsLineup = new AbTeamTacticsLineup();
                    if (playerId.size() > 0 && playerId.contains(playerList.get(i).getId())) {
                        // A saved player is restored to the pitch only when its stored position
                        // number is positive; zero keeps it benched.
                        if ((Integer) posNums.get(playerList.get(i).getId()) > 0) {
                            abTeamTacticsLineup.setPositionNum((Integer) posNums.get(playerList.get(i).getId()));
                            abTeamTacticsLineup.setIsStarting(true);
                            abTeamTacticsLineup.setIsPlay(true);
                            abTeamTacticsLineup.setIsSelect(true);
                            // Position number N takes its position text from button N - 1, which
                            // showFootView made from location N - 1.
                            abTeamTacticsLineup.setPosition(myButtonList.get(abTeamTacticsLineup.getPositionNum() - 1).getPlaerPos());
                            if (playerTactics.size() > 0) {
                                // Restores the tactic values captured at the start, looked up by
                                // the same player ID.
                                Map<String, Object> map = playerTactics.get(playerList.get(i).getId());
                                abTeamTacticsLineup.setAttackFreeKick(map.get("attackFree").toString());
                                abTeamTacticsLineup.setDefenceFreeKick(map.get("defenseFree").toString());
                                abTeamTacticsLineup.setAttackCornerKick(map.get("attackCorner").toString());
                                abTeamTacticsLineup.setDefenceCornerKick(map.get("defenseCorner").toString());
                                abTeamTacticsLineup.setRole(map.get("role").toString());
                                abTeamTacticsLineup.setDuty(map.get("duty").toString());
                                abTeamTacticsLineup.setPossessingAndPassing(map.get("possessingAndPassing").toString());
                                abTeamTacticsLineup.setRhythm(map.get("rhythm").toString());
                                abTeamTacticsLineup.setBreakThrough(map.get("breakThrough").toString());
                                abTeamTacticsLineup.setSpace(map.get("space").toString());
                                abTeamTacticsLineup.setPositioning(map.get("positioning").toString());
                                abTeamTacticsLineup.setGoal(map.get("goal").toString());
                                abTeamTacticsLineup.setPassCenter(map.get("passCenter").toString());
                                abTeamTacticsLineup.setLine(map.get("line").toString());
                                abTeamTacticsLineup.setDefence(map.get("defence").toString());
                                abTeamTacticsLineup.setOpenBall(map.get("openBall").toString());
                                abTeamTacticsLineup.setMarking(map.get("marking").toString());
                            }
                        } else {
                            abTeamTacticsLineup.setPositionNum(0);
                            abTeamTacticsLineup.setIsStarting(false);
                            abTeamTacticsLineup.setIsPlay(false);
                            abTeamTacticsLineup.setIsSelect(false);
                            abTeamTacticsLineup.setPosition("");
                        }
                    } else {
                        abTeamTacticsLineup.setPositionNum(0);
                        abTeamTacticsLineup.setIsStarting(false);
                        abTeamTacticsLineup.setIsPlay(false);
                        abTeamTacticsLineup.setIsSelect(false);
                        abTeamTacticsLineup.setPosition("");
                    }
                    abTeamTacticsLineup.setPlayerId(playerList.get(i).getId());
                    abTeamTacticsLineup.setName(playerNames.get(i));
                    abTeamTacticsLineup.setRelativeHeadImg(playerList.get(i).getHeadImg());
                    abTeamTacticsLineup.setNumber(playerList.get(i).getNumber());
                    abTeamTacticsLineupList.add(abTeamTacticsLineup);
                }
                // Second pass puts each restored starter on its button; entries with position 0
                // have their starting flag cleared.
                for (int i = 0; i < abTeamTacticsLineupList.size(); i++) {
                    int skillPos = abTeamTacticsLineupList.get(i).getPositionNum();
                    if (skillPos > 0) {
                        myButtonList.get(skillPos - 1).setTextViewText(abTeamTacticsLineupList.get(i).getName());
                        myButtonList.get(skillPos - 1).setPlayerId((int) abTeamTacticsLineupList.get(i).getPlayerId());
                        myButtonList.get(skillPos - 1).setPlayerNum(abTeamTacticsLineupList.get(i).getNumber());
                        myButtonList.get(skillPos - 1).setImageUrl(abTeamTacticsLineupList.get(i).getRelativeHeadImg());
                    } else {
                        abTeamTacticsLineupList.get(i).setIsStarting(false);
                    }
                }
            }
        } else {

            // Same reconciliation as the branch above, but with no saved lineup; if the working
            // list is empty, every squad player is added benched.
            abTeamTacticsLineupList = baseApplication.getNewAbTeamTacticsLineupList();
            if (abTeamTacticsLineupList.size() > 0) {
                if (oldPlayerId.size() > 0)
                    oldPlayerId.clear();
                for (AbTeamTacticsLineup abTeamTacticsLineup : abTeamTacticsLineupList) {
                    oldPlayerId.add(abTeamTacticsLineup.getPlayerId());
                }
                // Walks the list with a manual index because entries are removed during the loop.
                for (int i = 0; i < abTeamTacticsLineupList.size(); i++) {
                    AbTeamTacticsLineup abTeamTacticsLineup = abTeamTacticsLineupList.get(i);
                    int skillPos = abTeamTacticsLineup.getPositionNum();
                    String playName = abTeamTacticsLineup.getName();
                    if (playerNames.contains(playName)) {
                        if (skillPos > 0) {
                            if (skillPos < myButtonList.size() + 1) {
                                myButtonList.get(skillPos - 1).setTextViewText(abTeamTacticsLineupList.get(i).getName());
                                myButtonList.get(skillPos - 1).setPlayerId((int) abTeamTacticsLineupList.get(i).getPlayerId());
                                myButtonList.get(skillPos - 1).setPlayerNum(abTeamTacticsLineupList.get(i).getNumber());
                                myButtonList.get(skillPos - 1).setImageUrl(abTeamTacticsLineupList.get(i).getRelativeHeadImg());
                                abTeamTacticsLineupList.get(i).setPosition(myButtonList.get(skillPos - 1).getPlaerPos());
                            } else {
                                abTeamTacticsLineupList.get(i).setIsStarting(false);
                                abTeamTacticsLineupList.get(i).setPositionNum(0);
                                abTeamTacticsLineupList.get(i).setIsSelect(false);
                                abTeamTacticsLineupList.get(i).setIsPlay(false);
                                abTeamTacticsLineupList.get(i).setPosition("");
                            }
                        }
                    } else {
                        abTeamTacticsLineupList.remove(abTeamTacticsLineup);
                        i--;
                    }
                }
                for (int i = 0; i < playerList.size(); i++) {
                    if (oldPlayerId.size() > 0 && !oldPlayerId.contains(playerList.get(i).getId())) {
                        abTeamTacticsLineup = new AbTeamTacticsLineup();
                        abTeamTacticsLineup.setPositionNum(0);
                        abTeamTacticsLineup.setIsStarting(false);
                        abTeamTacticsLineup.setIsPlay(false);
                        abTeamTacticsLineup.setPlayerId(playerList.get(i).getId());
                        abTeamTacticsLineup.setName(playerNames.get(i));
                        abTeamTacticsLineup.setPosition("");
                        abTeamTacticsLineup.setIsSelect(false);
                        abTeamTacticsLineup.setRelativeHeadImg(playerList.get(i).getHeadImg());
                        abTeamTacticsLineup.setNumber(playerList.get(i).getNumber());
                        abTeamTacticsLineupList.add(abTeamTacticsLineup);
                    }
                }

            } else {
                // No earlier lineup and no saved one, so every squad player starts benched with
                // position 0.
                for (int i = 0; i < playerList.size(); i++) {
                    abTeamTacticsLineup = new AbTeamTacticsLineup();
                    abTeamTacticsLineup.setPositionNum(0);
                    abTeamTacticsLineup.setIsStarting(false);
                    abTeamTacticsLineup.setIsPlay(false);
                    abTeamTacticsLineup.setPlayerId(playerList.get(i).getId());
                    abTeamTacticsLineup.setName(playerNames.get(i));
                    abTeamTacticsLineup.setPosition("");
                    abTeamTacticsLineup.setIsSelect(false);
                    abTeamTacticsLineup.setRelativeHeadImg(playerList.get(i).getHeadImg());
                    abTeamTacticsLineup.setNumber(playerList.get(i).getNumber());
                    abTeamTacticsLineupList.add(abTeamTacticsLineup);
                }
            }
        }
        return mainView;
    }

    /**
     * Fragment-level click callback does nothing; position buttons get their own
     * ButtonOnClickListener in addItem.
     */
    @Override
    public void onClick(View v) {

    }


    /**
     * Adds the button to myButtonList before returning it, so its list index equals the order of
     * creation.
     */
    public MyButton newMyButton() {
        MyButton myButton = new MyButton(mContext);
        myButtonList.add(myButton);
        return myButton;
    }

    /**
     * Rebuilds the button list from scratch; clearing first keeps one button per location when the
     * view is created again.
     */
    private void showFootView() {
        if (myButtonList.size() > 0)
            myButtonList.clear();
        for (int i = 0; i < playerLocationList.size(); i++) {
            MyButton btn = newMyButton();
            PlayerLocation playerLocation = playerLocationList.get(i);
            // Each button gets its location's position string as its tag, which the click handler
            // parses as the 1-based position number.
            addItem(playerLocation.getPosition(), playerLocation.getX(), playerLocation.getY(), btn);
            btn.setPlaerPos(playerLocation.getMark());
        }
    }


    /**
     * 动态添加每一个条目的数据
     */

    public void addItem(String pos, int x, int y, MyButton myButton) {
        // The layout places the button at the location's x and y; the listener and tag make it
        // usable as a position slot.
        addMybtnLayout.addItem(x, y, myButton);
        myButton.setOnClickListener(new ButtonOnClickListener());
        myButton.setTag(pos);
    }

    /**
     * Finds the lineup entry for a player ID by linear search, because reconciliation can remove
     * and append entries so the list order no longer follows playerList; when no entry matches,
     * the caller's fallback index is returned unchanged.
     */
    private int lineupIndexOf(long id, int fallback) {
        for (int i = 0; i < abTeamTacticsLineupList.size(); i++) {
            if (abTeamTacticsLineupList.get(i).getPlayerId() == id)
                return i;
        }
        return fallback;
    }

    /**
     * Handles a tap on a position button: the tapped view is the target slot and the popup choice
     * is the player to put there.
     */
    private class ButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // With an empty squad no popup opens, so doAction never runs on an empty playerList.
            if (playerList.size() > 0)
                new LockerPopupWindow(mContext, R.layout.locker_menu_lv, playerNames, screenW / 3, 0, -100, v) {
                    @Override
                    public void doAction(int position) {
                        super.doAction(position);
                        // position indexes playerList and playerNames; the lineup entry is found
                        // by that player's ID and falls back to the same index.
                        final int lineupPos = lineupIndexOf(playerList.get(position).getId(), position);
                        MyButton myButton = (MyButton) v;
                        // If the chosen player already holds a slot, that slot's button is emptied
                        // first, so one player never shows on two buttons.
                        if (abTeamTacticsLineupList.get(lineupPos).isSelect()) {
                            myButtonList.get(abTeamTacticsLineupList.get(lineupPos).getPositionNum() - 1).setTextViewText("");
                            myButtonList.get(abTeamTacticsLineupList.get(lineupPos).getPositionNum() - 1).setPlayerId(0);
                            myButtonList.get(abTeamTacticsLineupList.get(lineupPos).getPositionNum() - 1).setImageResource(R.drawable.ic_head);
                            myButtonList.get(abTeamTacticsLineupList.get(lineupPos).getPositionNum() - 1).setPlayerNum("");
                        }
                        // Player ID 0 marks an empty button: fill it and move the chosen entry
                        // onto this slot's position number.
                        if (myButton.getPlayerId() == 0) {
                            myButton.setTextViewText(playerNames.get(position));
                            myButton.setPlayerId((int) playerList.get(position).getId());
                            myButton.setPlayerNum(playerList.get(position).getNumber());
                            abTeamTacticsLineup = abTeamTacticsLineupList.get(lineupPos);
                            myButton.setImageUrl(abTeamTacticsLineup.getRelativeHeadImg());
                            abTeamTacticsLineup.setPositionNum(Integer.valueOf(v.getTag().toString()));
                            abTeamTacticsLineup.setIsStarting(true);
                            abTeamTacticsLineup.setIsPlay(true);
                            abTeamTacticsLineup.setIsSelect(true);
                            // The tag gives the position number, and location tag - 1 supplies the
                            // position mark, matching how showFootView built the buttons.
                            abTeamTacticsLineup.setPosition(playerLocationList.get(Integer.valueOf(v.getTag().toString()) - 1).getMark());
                        } else {
                            // Occupied button: the current occupant's entry is reset to the bench;
                            // entries that still hold this slot's position number after that reset
                            // take the chosen player's ID and name.
                            for (int i = 0; i < abTeamTacticsLineupList.size(); i++) {
                                abTeamTacticsLineup = abTeamTacticsLineupList.get(i);
                                if (myButton.getPlayerId() == abTeamTacticsLineup.getPlayerId()) {
                                    abTeamTacticsLineup.setPositionNum(0);
                                    abTeamTacticsLineup.setIsStarting(false);
                                    abTeamTacticsLineup.setIsPlay(false);
                                    abTeamTacticsLineup.setPosition("");
                                    abTeamTacticsLineup.setIsSelect(false);
                                }
                                if (abTeamTacticsLineup.getPositionNum() == Integer.parseInt(myButton.getTag().toString())) {
                                    abTeamTacticsLineup.setPlayerId(playerList.get(position).getId());
                                    abTeamTacticsLineup.setName(playerNames.get(position));
                                }
                            }
                            // The chosen player's entry is then moved onto this slot, and the
                            // button is overwritten with the chosen player.
                            abTeamTacticsLineup = abTeamTacticsLineupList.get(lineupPos);
                            abTeamTacticsLineup.setPositionNum(Integer.valueOf(v.getTag().toString()));
                            abTeamTacticsLineup.setIsStarting(true);
                            abTeamTacticsLineup.setIsPlay(true);
                            abTeamTacticsLineup.setPosition(playerLocationList.get(Integer.valueOf(v.getTag().toString()) - 1).getMark());
                            abTeamTacticsLineup.setIsSelect(true);
                            myButton.setTextViewText(playerNames.get(position));
                            myButton.setPlayerId((int) playerList.get(position).getId());
                            myButton.setPlayerNum(playerList.get(position).getNumber());
                            myButton.setImageUrl(abTeamTacticsLineup.getRelativeHeadImg());
                        }
                    }


                };
        }
    }

    /**
     * These three callbacks required by SuperFragment take no action here.
     */
    @Override
    public void pwdError() {

    }

    @Override
    public void retry() {

    }

    @Override
    public void netError() {

    }
}
