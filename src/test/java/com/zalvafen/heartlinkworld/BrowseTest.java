/*
 * Robolectric tests of the browsing screens, checked against what the test server returns. Each
 * test fetches the expected data with post and builds the screen. It waits for the Volley answers,
 * then compares rendered rows, texts and the intents that taps start. Lists inside pull-to-refresh
 * containers are reached through innerList and drawn through rowText. Row positions are offset by
 * the leading entries that hold no program. Donations are only counted once paidDonation has
 * marked them paid, which the rank and detail tests rely on.
 */
package com.zalvafen.heartlinkworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvafen.heartlinkworld.bean.ProgressBean;
import com.zalvafen.heartlinkworld.bean.WefareBean;
import com.zalvafen.heartlinkworld.ui.Activity4AboutWe;
import com.zalvafen.heartlinkworld.ui.Activity4ChildDetail;
import com.zalvafen.heartlinkworld.ui.Activity4Login;
import com.zalvafen.heartlinkworld.ui.Activity4MyDonation;
import com.zalvafen.heartlinkworld.ui.Activity4OneTaskProgress;
import com.zalvafen.heartlinkworld.ui.Activity4ProgramDetailInfo;
import com.zalvafen.heartlinkworld.ui.Activity4RelationChildren;
import com.zalvafen.heartlinkworld.ui.Activity4WebView;
import com.zalvafen.heartlinkworld.ui.Activity4WeixinShare;
import com.zalvafen.heartlinkworld.ui.ImagePagerPrewActivity;
import com.zalvafen.heartlinkworld.ui.MainActivity;
import com.zalvafen.heartlinkworld.views.ChildViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Jobs 3, 4, 5, 14 and 15: home, program list, rank, program detail and pairing a child. */
public class BrowseTest extends AppTestBase {

    /**
     * The view under that id is a container; its first child is taken as the list.
     */
    private static ListView innerList(View root, int id) {
        return (ListView) ((ViewGroup) root.findViewById(id)).getChildAt(0);
    }

    private static JsonArray programs() throws Exception {
        return post("welfare/list.do").getAsJsonArray("data");
    }

    private static MainActivity homeWithData() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = innerList(main.getWindow().getDecorView(), R.id.lv_home_info);
        // Banners and programs load separately. The first dot turning visible marks the banners,
        // and more than two entries marks the programs.
        waitFor(() -> list.getAdapter().getCount() > 2 && main.findViewById(R.id.v_dot0).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void homeShowsTheServersBannersAndHotPrograms() throws Exception {
        MainActivity main = homeWithData();
        ListView list = innerList(main.getWindow().getDecorView(), R.id.lv_home_info);
        JsonArray programs = programs();
        // Two entries come before the programs, so program i is drawn at position i + 2.
        assertEquals(programs.size() + 2, list.getAdapter().getCount());
        DecimalFormat df = new DecimalFormat("#.##");
        for (int i = 0; i < programs.size(); i++) {
            JsonObject p = programs.get(i).getAsJsonObject();
            assertEquals(p.get("title").getAsString(), rowText(list, i + 2, R.id.id_tv_program_title));
            assertEquals(p.get("descr").getAsString(), rowText(list, i + 2, R.id.id_tv_program_desc));
            // The #.## format drops trailing zeros and keeps at most two decimals: 1500.0 shows as
            // 1500, and 99.5 stays 99.5.
            assertEquals("还差 " + df.format(p.get("surplusMoney").getAsFloat()) + " 元",
                    rowText(list, i + 2, R.id.id_tv_program_left_money));
            assertEquals(p.get("peopleNumber").getAsInt() + " 人已捐", rowText(list, i + 2, R.id.id_tv_program_count_people));
        }

        // Because of the two-entry offset, position 3 is the second program, so its id must be in
        // the started intent.
        list.performItemClick(null, 3, 3);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity4ProgramDetailInfo.class.getName(), detail.getComponent().getClassName());
        assertEquals(programs.get(1).getAsJsonObject().get("id").getAsInt(), detail.getIntExtra("id", -1));
    }

    /** A finger on the window at the view's point (fromX of its width), moved to toX and lifted. */
    private static void touch(View view, float fromX, float toX) {
        // Coordinates are taken in window space, and events go to the root view, so the pager
        // receives them as a real finger would.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() * fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Each of the ten steps moves a tenth of the way. For fromX 0.2, toX 0.8 and a width
            // of 1000, step 5 is at 500 past the left edge.
            float x = at[0] + view.getWidth() * (fromX + (toX - fromX) * step / 10);
            // Steps 1 to 9 are moves and step 10 lifts the finger; each is 10 ms after the
            // previous one.
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, step < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void bannerDotsTopicAndTapFollowThePage() throws Exception {
        MainActivity main = homeWithData();
        JsonArray banners = post("banner/list.do").getAsJsonArray("data");
        // The check expects dots 0 to 2 visible and dot 3 hidden for the server's banners.
        assertEquals(View.VISIBLE, main.findViewById(R.id.v_dot2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.v_dot3).getVisibility());

        ChildViewPager pager = (ChildViewPager) main.findViewById(R.id.vp);
        assertEquals(banners.size(), pager.getAdapter().getCount());
        JsonObject shown = null;
        Intent web = null;
        for (int item = 1; item <= 2; item++) {
            pager.setCurrentItem(item, false);
            shadowOf(Looper.getMainLooper()).idle();
            // The topic label must follow the current page.
            shown = banners.get(pager.getCurrentItem()).getAsJsonObject();
            assertEquals(shown.get("name").getAsString(), text(main, R.id.tv_topic));
            // Equal start and end points make a tap in the middle, which opens the banner's URL
            // with its name as the title.
            touch(pager, 0.5f, 0.5f);
            web = shadowOf(main).getNextStartedActivity();
            assertEquals(Activity4WebView.class.getName(), web.getComponent().getClassName());
            assertEquals(shown.get("url").getAsString(), web.getStringExtra("webUrl"));
            assertEquals(shown.get("name").getAsString(), web.getStringExtra("title"));
        }
        int before = pager.getCurrentItem();
        // Dragging from 20% to 80% of the width moves back one page, for example from 2 to 1, and
        // starts nothing.
        touch(pager, 0.2f, 0.8f);
        assertEquals(before - 1, pager.getCurrentItem());
        assertNull(shadowOf(main).getNextStartedActivity());

        Activity4WebView page = Robolectric.buildActivity(Activity4WebView.class, web).setup().get();
        // The web screen built from the last banner intent shows its name in the action bar and
        // loads its URL.
        assertEquals(shown.get("name").getAsString(), page.actionBarTitle.getText().toString());
        assertEquals(shown.get("url").getAsString(), shadowOf((WebView) page.findViewById(R.id.wv_banner)).getLastLoadedUrl());
    }

    @Test
    public void homeShortcutsOpenTheirScreens() throws Exception {
        MainActivity main = homeWithData();
        View root = main.getWindow().getDecorView();
        click(root, R.id.id_home_aboutwe);
        assertEquals(Activity4AboutWe.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(root, R.id.id_home_my_donation);
        // Without a cached profile, the donation shortcut goes to login; after loggedInUser it
        // opens the donation list.
        assertEquals(Activity4Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(root, R.id.id_home_help_pers);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerPrewActivity.class.getName(), help.getComponent().getClassName());
        click(root, R.id.id_home_love_heart);
        assertEquals(R.id.lv_task_list, StartTest.shownTab(main));

        loggedInUser();
        click(root, R.id.id_home_my_donation);
        assertEquals(Activity4MyDonation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ImagePagerPrewActivity images = Robolectric.buildActivity(ImagePagerPrewActivity.class, help).setup().get();
        int count = post("image/loveList.do").getAsJsonArray("data").size();
        // The index label is one-based, so page 2 reads "3/" followed by the image count.
        waitFor(() -> ("1/" + count).equals(text(images, R.id.tv_help_pers_index)));
        ((ViewPager) images.findViewById(R.id.vp_help_pers)).setCurrentItem(2);
        assertEquals("3/" + count, text(images, R.id.tv_help_pers_index));
    }

    @Test
    public void programListTabShowsRowsAndOpensTheTappedProgram() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeToProgramList();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = innerList(main.getWindow().getDecorView(), R.id.lv_task_list);
        JsonArray programs = programs();
        // This list has one leading entry, so it is complete at programs plus one, and position 3
        // draws program 2.
        waitFor(() -> list.getAdapter().getCount() == programs.size() + 1);
        assertEquals(programs.get(2).getAsJsonObject().get("title").getAsString(), rowText(list, 3, R.id.id_tv_program_title));
        list.performItemClick(null, 3, 3);
        assertEquals(programs.get(2).getAsJsonObject().get("id").getAsInt(),
                shadowOf(main).getNextStartedActivity().getIntExtra("id", -1));
    }

    @Test
    public void rankShowsPaidTotalsAndSwitchesToToday() throws Exception {
        JsonObject big = registerUser(newMobile(), "secret1", "Big giver");
        JsonObject small = registerUser(newMobile(), "secret1", "Small giver");
        // Two paid orders go to program 3, plus a larger unpaid order from the smaller giver. The
        // ranking must ignore the unpaid 999999, which keeps Big giver first with 900000.
        paidDonation(big, 3, 900000);
        paidDonation(small, 3, 800000);
        post("myDonations/create.do", "welfareId", "3", "uid", small.get("id").getAsString(), "money", "999999",
                "imageUrl", "", "name", "");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_rank).performClick();
        // Runs the tab's pending fragment transaction now so that the rank views can be looked up.
        main.getSupportFragmentManager().executePendingTransactions();
        View noData = main.findViewById(R.id.id_rank_no_data);
        ListView all = (ListView) main.findViewById(R.id.lv_rank_all);
        // The no-data view shows until the ranking arrives and hides once the all-time list
        // appears.
        assertEquals(View.VISIBLE, noData.getVisibility());
        waitFor(() -> all.getAdapter().getCount() >= 2 && all.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals("Big giver", rowText(all, 0, R.id.tv_rank_username));
        assertEquals("900000 元", rowText(all, 0, R.id.tv_rank_donation_counts));
        assertEquals("Small giver", rowText(all, 1, R.id.tv_rank_username));

        ListView today = (ListView) main.findViewById(R.id.lv_rank_today);
        // The today list loads while hidden; the radio button only swaps which list is visible.
        waitFor(() -> today.getAdapter().getCount() >= 2);
        main.findViewById(R.id.rb_today).performClick();
        assertEquals(View.VISIBLE, today.getVisibility());
        assertEquals(View.GONE, all.getVisibility());
        assertEquals("Big giver", rowText(today, 0, R.id.tv_rank_username));
    }

    @Test
    public void detailShowsFiguresDonorsProgressAndShares() throws Exception {
        JsonObject giver = registerUser(newMobile(), "secret1", "Detail giver");
        paidDonation(giver, 1, 100);
        loggedInUser();
        JsonObject data = post("welfare/detail.do", "id", "1").getAsJsonObject("data");
        JsonObject wefare = data.getAsJsonObject("wefare");
        double target = wefare.get("countMoney").getAsDouble();
        // The raised amount is derived as the target minus the surplus.
        double raised = target - data.get("surplusMoney").getAsDouble();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

        Activity4ProgramDetailInfo detail = detail(1);
        assertEquals(wefare.get("title").getAsString(), text(detail, R.id.id_detail_title));
        // Dates are millisecond timestamps formatted as yyyy-MM-dd in the default time zone.
        assertEquals("截止日期：" + day.format(new Date(wefare.get("endTime").getAsLong())), text(detail, R.id.id_detail_fianl_time));
        // The target prints through double's toString, so 3000 reads as 3000.0.
        assertEquals("目标金额：" + target + " 元", text(detail, R.id.id_detail_final_found));
        assertEquals("已筹 " + new DecimalFormat("#.##").format(raised) + " 元", text(detail, R.id.id_detail_has_money));
        assertEquals("捐款 " + data.get("welfareNumber").getAsInt() + " 次", text(detail, R.id.id_detail_people_count));
        // The percentage is truncated, not rounded: raising 2999 of 3000 gives 99.966, which shows
        // as 99.
        int percent = (int) ((float) (raised / target) * 100);
        assertEquals("已完成 " + percent + "%", text(detail, R.id.id_detail_tv_jinzhan));
        assertEquals(percent, ((ProgressBar) detail.findViewById(R.id.id_detail_progress)).getProgress());
        assertEquals("发起人：" + wefare.get("initiator").getAsString(), text(detail, R.id.id_detail_pro_initer));
        assertEquals("开始时间：" + day.format(new Date(wefare.get("startTime").getAsLong())), text(detail, R.id.id_detail_pro_start_time));
        assertEquals("项目简介：" + wefare.get("summary").getAsString(), text(detail, R.id.id_detail_pro_summary));
        int donors = data.getAsJsonArray("peopleList").size();
        assertTrue(donors >= 1);
        // There is one avatar per peopleList entry, all inside the scroll view's first child.
        assertEquals(donors, ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.id_horizontalScrollView)).getChildAt(0)).getChildCount());
        JsonArray progress = data.getAsJsonArray("progressList");
        assertEquals(progress.get(0).getAsJsonObject().get("content").getAsString(), text(detail, R.id.id_progress_desc));

        click(detail.getWindow().getDecorView(), R.id.ll_get_progress_more);
        Intent more = shadowOf(detail).getNextStartedActivity();
        assertEquals(Activity4OneTaskProgress.class.getName(), more.getComponent().getClassName());
        // The whole progress list travels in the DATA_TAG extra.
        assertEquals(progress.size(), ((ArrayList<?>) more.getSerializableExtra("DATA_TAG")).size());
        Activity4OneTaskProgress all = Robolectric.buildActivity(Activity4OneTaskProgress.class, more).setup().get();
        ListView rows = (ListView) all.findViewById(R.id.lv_task_progress_detail);
        // The progress screen's list has one more entry than the data, and the position at the
        // data's size draws the content of the item the adapter holds there.
        assertEquals(progress.size() + 1, rows.getAdapter().getCount());
        assertEquals(((ProgressBean) rows.getAdapter().getItem(progress.size())).content,
                rowText(rows, progress.size(), R.id.id_progress_desc));

        click(detail.getWindow().getDecorView(), R.id.id_detail_share_btn);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Activity4WeixinShare.class.getName(), share.getComponent().getClassName());
        // Sharing passes the program as a serializable WefareBean under SHARE_DATA.
        assertEquals(wefare.get("title").getAsString(), ((WefareBean) share.getSerializableExtra("SHARE_DATA")).title);
    }

    @Test
    public void detailIsCachedForThirtySeconds() throws Exception {
        // A paid donation made between two opens of program 3 must not change the count shown on
        // the second open, because that answer comes from the cache.
        Activity4ProgramDetailInfo first = detail(3);
        String count = text(first, R.id.id_detail_people_count);
        paidDonation(registerUser(newMobile(), "secret1", "Later giver"), 3, 7);
        Activity4ProgramDetailInfo second = detail(3);
        assertEquals(count, text(second, R.id.id_detail_people_count));
    }

    @Test
    public void pairingAChildRecordsThePairAndAsksTheDetailAgain() throws Exception {
        JsonObject user = loggedInUser();
        Activity4ProgramDetailInfo detail = detail(2);
        Button pair = (Button) detail.findViewById(R.id.btn_relation);
        // For a logged-in user, the pairing bar is shown with its button enabled.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_relation).getVisibility());
        assertTrue(pair.isEnabled());
        pair.performClick();
        Intent listIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Activity4RelationChildren.class.getName(), listIntent.getComponent().getClassName());

        Activity4RelationChildren children = Robolectric.buildActivity(Activity4RelationChildren.class, listIntent).setup().get();
        ListView list = innerList(children.getWindow().getDecorView(), R.id.lv_relation_children);
        // Position 0 holds no child, so the test waits for the first child at position 1.
        waitFor(() -> list.getAdapter().getCount() > 1);
        // The first child that the server lists for this user is the one drawn at position 1.
        int childId = post("child/list.do", "uid", user.get("id").getAsString()).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsInt();
        list.performItemClick(null, 1, 1);
        Intent childIntent = shadowOf(children).getNextStartedActivity();
        assertEquals(childId, childIntent.getIntExtra("id", -1));

        Activity4ChildDetail child = Robolectric.buildActivity(Activity4ChildDetail.class, childIntent).setup().get();
        waitFor(() -> text(child, R.id.tv_child_name).length() > 0);
        assertEquals(View.VISIBLE, child.findViewById(R.id.ll_bottom).getVisibility());
        click(child.getWindow().getDecorView(), R.id.btn_relation);
        waitFor(child::isFinishing);
        // Pairing finishes the child screen with result code 100, and that child drops out of the
        // server's list.
        assertEquals(100, shadowOf(child).getResultCode());
        for (JsonElement left : post("child/list.do").getAsJsonArray("data")) {
            assertFalse(left.getAsJsonObject().get("id").getAsInt() == childId);
        }

        // Results are fed back by hand up the chain. With code 100 the children list finishes with
        // the same code, and the detail screen reloads until its pair button is disabled.
        shadowOf(children).receiveResult(childIntent, 100, null);
        assertTrue(children.isFinishing());
        assertEquals(100, shadowOf(children).getResultCode());
        shadowOf(detail).receiveResult(listIntent, 100, null);
        waitFor(() -> !detail.findViewById(R.id.btn_relation).isEnabled());
    }

    @Test
    public void pairedChildIsRefusedAndAPairInTheDetailOpensItsChild() throws Exception {
        JsonObject other = registerUser(newMobile(), "secret1", "Other pair");
        // Another user pairs the first listed child directly on the server, so the logged-in
        // user's attempt is refused.
        int childId = post("child/list.do").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        assertEquals(0, post("relation/add.do", "uid", other.get("id").getAsString(), "childId", "" + childId)
                .get("result").getAsInt());
        loggedInUser();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity4ChildDetail.class).putExtra("id", childId);
        Activity4ChildDetail child = Robolectric.buildActivity(Activity4ChildDetail.class, intent).setup().get();
        waitFor(() -> text(child, R.id.tv_child_name).length() > 0);
        click(child.getWindow().getDecorView(), R.id.btn_relation);
        waitForToast("结对操作失败！");
        // A refused pair leaves the child screen open.
        assertFalse(child.isFinishing());

        Activity4ProgramDetailInfo detail = detail(2);
        ListView pairs = (ListView) detail.findViewById(R.id.lv_relation);
        int position = -1;
        // Finds the row showing the other user's name; if several rows match, the last one wins.
        for (int i = 0; i < pairs.getAdapter().getCount(); i++) {
            if ("Other pair".equals(rowText(pairs, i, R.id.tv_user_name))) {
                position = i;
            }
        }
        pairs.performItemClick(null, position, position);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(childId, open.getIntExtra("id", -1));
        // A child opened from the detail's pairs is marked program_detail, which hides the bottom
        // pair bar.
        assertEquals("program_detail", open.getStringExtra("source"));
        Activity4ChildDetail shown = Robolectric.buildActivity(Activity4ChildDetail.class, open).setup().get();
        assertEquals(View.GONE, shown.findViewById(R.id.ll_bottom).getVisibility());
        // The latest toast is still the earlier refusal, so opening the child from the detail
        // shows no new toast.
        assertEquals("结对操作失败！", ShadowToast.getTextOfLatestToast());
    }
}
