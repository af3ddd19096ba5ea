/*
 * Robolectric tests drive the donation popup, pay page, donation history and certificates,
 * progress notices, WeChat sharing, avatar upload and the test screen, all against a local test
 * server. Each test builds activities, clicks views by id, and reads results from shadows: the
 * latest popup, the next started intent and the latest toast. Server state is checked with post
 * calls to the same endpoints the app uses. answerNext forces the next response of one endpoint to
 * a chosen result code, and markPaid turns an order into a paid one. Donations only show up in a
 * user's list after markPaid, so tests that read history pay first.
 */
package com.zalvafen.heartlinkworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMServiceFactory;
import com.zalvafen.heartlinkworld.bean.MyDonationBean;
import com.zalvafen.heartlinkworld.bean.NoticeDealBean;
import com.zalvafen.heartlinkworld.bean.WefareBean;
import com.zalvafen.heartlinkworld.ui.Activity4DonationPaper;
import com.zalvafen.heartlinkworld.ui.Activity4Login;
import com.zalvafen.heartlinkworld.ui.Activity4MyDonation;
import com.zalvafen.heartlinkworld.ui.Activity4MyNotice;
import com.zalvafen.heartlinkworld.ui.Activity4PayWebView;
import com.zalvafen.heartlinkworld.ui.Activity4ProgramDetailInfo;
import com.zalvafen.heartlinkworld.ui.Activity4WeixinShare;
import com.zalvafen.heartlinkworld.ui.MainActivity;
import com.zalvafen.heartlinkworld.ui.TestActivity;
import com.zalvafen.heartlinkworld.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Jobs 16 to 20 and 22: donating, my donations, notices, WeChat share, avatar, test screen. */
public class GivingTest extends AppTestBase {

    /**
     * Returns the popup most recently shown anywhere in the application, as recorded by its
     * shadow. Call it right after the click that should open a popup, because if that click showed
     * nothing, an older popup comes back.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Fetches the user's donation list from the server by the user's id and returns its data
     * array. Index 0 is the most recent paid donation, as the history test confirms by matching it
     * to the newest row.
     */
    private static JsonArray myDonations(JsonObject user) throws Exception {
        return post("myDonations/list.do", "uid", user.get("id").getAsString()).getAsJsonArray("data");
    }

    @Test
    public void donatingCreatesAnUnpaidOrderAndOpensThePayPage() throws Exception {
        // With nobody logged in, the donate button leads to the login screen instead of the amount
        // popup.
        Activity4ProgramDetailInfo visitor = detail(1);
        click(visitor.getWindow().getDecorView(), R.id.id_detail_donation);
        assertEquals(Activity4Login.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());

        // The same program is opened again with a logged-in user, so this time the donate button
        // shows the amount popup.
        JsonObject user = loggedInUser();
        Activity4ProgramDetailInfo detail = detail(1);
        click(detail.getWindow().getDecorView(), R.id.id_detail_donation);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        View pop = popup.getContentView();
        // Submitting with no amount prompts for one and keeps the popup open.
        click(pop, R.id.id_pop_go_topay);
        assertEquals("请输入要捐款的金额", ShadowToast.getTextOfLatestToast());
        ((EditText) pop.findViewById(R.id.id_pop_input_num)).setText("0");
        // An amount of 0 is below the 1-unit minimum, so the screen clears the field and the popup
        // stays.
        click(pop, R.id.id_pop_go_topay);
        assertEquals("捐助金额至少1元哦", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) pop.findViewById(R.id.id_pop_input_num)).getText().toString());
        assertTrue(popup.isShowing());
        ((EditText) pop.findViewById(R.id.id_pop_input_num)).setText("99999999999");
        // An eleven-digit amount gets the same prompt as an empty field, so the screen treats it
        // as no valid amount.
        click(pop, R.id.id_pop_go_topay);
        assertEquals("请输入要捐款的金额", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        // The previous order id is kept so that the new order can be detected by a larger id.
        int before = server.lastOrderId();
        CheckBox fifty = (CheckBox) pop.findViewById(R.id.id_pop_fifty);
        fifty.setChecked(true);
        ((CheckBox) pop.findViewById(R.id.id_pop_twenty)).setChecked(true);
        // The preset amount boxes exclude each other: checking twenty unchecks fifty, so the order
        // below is for 20.
        assertFalse(fifty.isChecked());
        ((EditText) pop.findViewById(R.id.id_pop_donation_name)).setText("Named giver");
        click(pop, R.id.id_pop_go_topay);
        assertFalse(popup.isShowing());
        // The order is created by a server call before the pay page starts, so the test waits for
        // the started intent instead of reading it at once.
        Intent pay = waitForStarted(detail);
        assertEquals(Activity4PayWebView.class.getName(), pay.getComponent().getClassName());
        assertTrue(server.lastOrderId() > before);
        String payUrl = pay.getStringExtra("url");
        assertTrue(payUrl.startsWith(server.baseUrl()));
        // The order exists but is unpaid, so the user's list stays empty at this point.
        assertEquals(0, myDonations(user).size());

        Activity4PayWebView page = Robolectric.buildActivity(Activity4PayWebView.class, pay).setup().get();
        WebView web = (WebView) page.findViewById(R.id.id_webview_pay);
        assertEquals(payUrl, shadowOf(web).getLastLoadedUrl());
        String callback = server.baseUrl() + "reception/payCallBack/call.do?order=" + server.lastOrderId();
        // The pay web view intercepts the payment callback URL for this order (returns true) and
        // opens the donation history screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        assertEquals(Activity4MyDonation.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Once the order is paid, it is listed with the checked amount of 20 and the typed name.
        server.markPaid(server.lastOrderId());
        JsonObject paid = myDonations(user).get(0).getAsJsonObject();
        assertEquals(20, paid.get("money").getAsInt());
        assertEquals("Named giver", paid.get("name").getAsString());
    }

    @Test
    public void anonymousTypedAmountIsGivenWithoutAName() throws Exception {
        JsonObject user = loggedInUser();
        Activity4ProgramDetailInfo detail = detail(3);
        click(detail.getWindow().getDecorView(), R.id.id_detail_donation);
        ((EditText) latestPopup().getContentView().findViewById(R.id.id_pop_input_num)).setText("7");
        // Forcing result 0 from the create call makes the screen show the donation failure toast,
        // and no pay page is started.
        server.answerNext("myDonations/create.do", 0);
        click(latestPopup().getContentView(), R.id.id_pop_go_topay);
        waitForToast("捐款失败");
        assertNull(shadowOf(detail).getNextStartedActivity());

        click(detail.getWindow().getDecorView(), R.id.id_detail_donation);
        View pop = latestPopup().getContentView();
        ((CheckBox) pop.findViewById(R.id.id_pop_ten)).setChecked(true);
        ((EditText) pop.findViewById(R.id.id_pop_donation_name)).setText("Hidden");
        ((CheckBox) pop.findViewById(R.id.id_donation_no_name)).setChecked(true);
        // Checking the anonymous box hides the name field. The typed name is then not sent, and
        // the paid record has an empty name.
        assertEquals(View.GONE, pop.findViewById(R.id.id_pop_donation_name).getVisibility());
        ((EditText) pop.findViewById(R.id.id_pop_input_num)).setText("7");
        // The typed amount of 7 wins over the checked ten box, as the paid record's money shows.
        click(pop, R.id.id_pop_go_topay);
        waitForStarted(detail);
        server.markPaid(server.lastOrderId());
        JsonObject paid = myDonations(user).get(0).getAsJsonObject();
        assertEquals(7, paid.get("money").getAsInt());
        assertEquals("", paid.get("name").getAsString());
    }

    @Test
    public void myDonationsShowPaidGiftsWithCertificates() throws Exception {
        JsonObject user = loggedInUser();
        // A -1 result from the list call makes the screen show the server-busy toast and keeps the
        // no-data view hidden.
        server.answerNext("myDonations/list.do", -1);
        Activity4MyDonation failed = Robolectric.buildActivity(Activity4MyDonation.class).setup().get();
        waitForToast("服务器繁忙");
        assertEquals(View.GONE, failed.findViewById(R.id.id_nodata).getVisibility());
        // One named paid donation of 30 goes to program 1. An anonymous one of 8 goes to program 3
        // and is created with a direct post and an empty name, then paid.
        paidDonation(user, 1, 30);
        post("myDonations/create.do", "welfareId", "3", "uid", user.get("id").getAsString(), "money", "8",
                "imageUrl", "", "name", "");
        server.markPaid(server.lastOrderId());
        JsonArray donations = myDonations(user);

        Activity4MyDonation mine = Robolectric.buildActivity(Activity4MyDonation.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.lv_donation_my);
        // The list loads in the background, so the test waits until the adapter holds both
        // donations.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, mine.findViewById(R.id.id_nodata).getVisibility());
        JsonObject newest = donations.get(0).getAsJsonObject();
        assertEquals(newest.get("title").getAsString(), rowText(list, 0, R.id.id_mydonation_title));
        // Money is shown as a decimal, so the 8 sent to the server is shown as 8.0.
        assertEquals("捐款金额：8.0 元", rowText(list, 0, R.id.id_mydonation_money));
        assertTrue(rowText(list, 0, R.id.id_mydonation_time).startsWith("捐款时间："));

        // Row 0 is the newest donation, the anonymous 8 on program 3. Its certificate shows the
        // donor label with no nickname in front of it.
        View anonymousRow = list.getAdapter().getView(0, null, list);
        click(anonymousRow, R.id.id_mydonation_check_paper);
        Intent paper = shadowOf(mine).getNextStartedActivity();
        assertEquals(Activity4DonationPaper.class.getName(), paper.getComponent().getClassName());
        Activity4DonationPaper anonymous = Robolectric.buildActivity(Activity4DonationPaper.class, paper).setup().get();
        assertEquals(" 爱心人士：", text(anonymous, R.id.id_paper_content_username));
        assertEquals("证书编号：" + newest.get("number").getAsString(), text(anonymous, R.id.id_paper_number));

        // Row 1 is the named 30 on program 1. Its certificate puts the user's nickname before the
        // label and shows the amount as 30.0.
        View namedRow = list.getAdapter().getView(1, null, list);
        click(namedRow, R.id.id_mydonation_check_paper);
        Intent namedPaper = shadowOf(mine).getNextStartedActivity();
        MyDonationBean bean = (MyDonationBean) namedPaper.getSerializableExtra("DATA_TAG");
        Activity4DonationPaper named = Robolectric.buildActivity(Activity4DonationPaper.class, namedPaper).setup().get();
        assertEquals(user.get("nickName").getAsString() + " 爱心人士：", text(named, R.id.id_paper_content_username));
        assertEquals("感谢您对 " + bean.title + " 的捐助", text(named, R.id.id_paper_content_program_name));
        assertEquals("30.0元", text(named, R.id.id_paper_money));
        // Inviting friends from the certificate passes a WefareBean built from the donation,
        // carrying its title and program id 1.
        click(named.getWindow().getDecorView(), R.id.id_donation_success_invite_friends);
        Intent share = shadowOf(named).getNextStartedActivity();
        assertEquals(bean.title, ((WefareBean) share.getSerializableExtra("SHARE_DATA")).title);
        assertEquals(1, ((WefareBean) share.getSerializableExtra("SHARE_DATA")).id);

        // Going back from the program 3 certificate opens that program by id 3. The new-progress
        // button on row 1 opens program 1.
        click(anonymous.getWindow().getDecorView(), R.id.id_donation_success_back);
        assertEquals(3, shadowOf(anonymous).getNextStartedActivity().getIntExtra("id", -1));
        click(namedRow, R.id.id_mydonation_new_progress);
        assertEquals(1, shadowOf(mine).getNextStartedActivity().getIntExtra("id", -1));
    }

    @Test
    public void noticesListProgressNewestFirstAndOpenTheirProgram() throws Exception {
        JsonObject user = loggedInUser();
        // Paying for programs 1 and 3 gives the user notices for both, each with its own progress
        // list.
        paidDonation(user, 1, 5);
        paidDonation(user, 3, 5);
        List<Long> times = new ArrayList<Long>();
        // Every progress time from every notice is collected and sorted newest first. This is the
        // order the screen should show, one row per progress entry.
        for (JsonElement n : post("myNotice/list.do", "uid", user.get("id").getAsString()).getAsJsonArray("data")) {
            for (JsonElement p : n.getAsJsonObject().getAsJsonArray("progressList")) {
                times.add(p.getAsJsonObject().get("progressTime").getAsLong());
            }
        }
        times.sort((a, b) -> Long.compare(b, a));

        Activity4MyNotice notices = Robolectric.buildActivity(Activity4MyNotice.class).setup().get();
        ListView list = (ListView) notices.findViewById(R.id.lv_notice_my);
        // The screen flattens all progress entries into one list, so its count equals the number
        // of collected times.
        waitFor(() -> list.getAdapter().getCount() == times.size());
        for (int i = 0; i < times.size(); i++) {
            assertEquals(times.get(i).longValue(), ((NoticeDealBean) list.getAdapter().getItem(i)).progressTime);
        }
        int welfareId = ((NoticeDealBean) list.getAdapter().getItem(0)).welfareId;

        // The ignore button toasts success and adds the row's program id, as a string, to the
        // string set in the notice_ignore preferences.
        click(list.getAdapter().getView(0, null, list), R.id.id_notice_no_atten);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        Set<String> ignored = notices.getSharedPreferences("notice_ignore", Context.MODE_PRIVATE)
                .getStringSet("notice_ignore", null);
        assertTrue(ignored.contains("" + welfareId));

        // Clicking the first row opens the detail screen of that row's program.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(notices).getNextStartedActivity();
        assertEquals(Activity4ProgramDetailInfo.class.getName(), open.getComponent().getClassName());
        assertEquals(welfareId, open.getIntExtra("id", -1));
    }

    @Test
    public void weixinShareSendsSessionAndTimelineMessages() {
        WefareBean program = new WefareBean();
        program.title = "Program to share";
        program.descr = "Its description";
        program.id = 7;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity4WeixinShare.class).putExtra("SHARE_DATA", program);
        Activity4WeixinShare share = Robolectric.buildActivity(Activity4WeixinShare.class, intent).setup().get();
        assertEquals("Program to share", text(share, R.id.id_share_program_title));
        assertEquals("Its description", text(share, R.id.id_share_program_descr));
        type(share, R.id.id_share_description, "Please help");
        // The session share finishes the activity and sends a message with a fixed title, the
        // typed text as description, a link ending in the program id (?id=7 for id 7) and a
        // non-empty thumbnail.
        click(share.getWindow().getDecorView(), R.id.id_share_weixin);
        assertTrue(share.isFinishing());
        SendMessageToWX.Req session = lastWeixin();
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        assertEquals("Please help", session.message.description);
        assertEquals("心系天下", session.message.title);
        assertTrue(((WXWebpageObject) session.message.mediaObject).webpageUrl.startsWith("http"));
        assertTrue(((WXWebpageObject) session.message.mediaObject).webpageUrl.endsWith("?id=7"));
        assertTrue(session.message.thumbData.length > 0);

        // A new activity is built because the first one is finishing. The timeline button then
        // sends the same kind of request with the timeline scene.
        Activity4WeixinShare again = Robolectric.buildActivity(Activity4WeixinShare.class, intent).setup().get();
        click(again.getWindow().getDecorView(), R.id.id_share_friends);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWeixin().scene);
    }

    /**
     * Reads the last request recorded in WXAPIFactory.SENT. If nothing was sent, the index is -1
     * and the get call throws, which fails the test.
     */
    private static SendMessageToWX.Req lastWeixin() {
        return (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
    }

    @Test
    public void meTabSharePopupReachesWeixin() {
        MainActivity main = meTab();
        // The me tab's invite entry opens a popup whose two icons send to a WeChat session or to
        // the timeline. Choosing one closes the popup.
        click(main.getWindow().getDecorView(), R.id.ll_me_introduce_friends);
        PopupWindow popup = latestPopup();
        click(popup.getContentView(), R.id.iv_pop_weixin_only);
        assertFalse(popup.isShowing());
        SendMessageToWX.Req session = lastWeixin();
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        assertTrue(((WXWebpageObject) session.message.mediaObject).webpageUrl.startsWith("http"));

        click(main.getWindow().getDecorView(), R.id.ll_me_introduce_friends);
        click(latestPopup().getContentView(), R.id.iv_pop_weixin_friends);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWeixin().scene);
        assertTrue(lastWeixin().message.thumbData.length > 0);
    }

    @Test
    public void avatarFromCameraAndAlbumIsUploadedAndShown() throws Exception {
        JsonObject user = loggedInUser();
        MainActivity main = meTab();
        View root = main.getWindow().getDecorView();

        // Camera path: choosing take photo starts an image capture intent, and its result carries
        // an 8x8 bitmap in the data extra.
        click(root, R.id.fl_avatar);
        click(latestPopup().getContentView(), R.id.ll_pop_take_photo);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(camera, MainActivity.RESULT_OK, new Intent().putExtra("data", photo));
        // The upload runs in the background, so the test waits until the stored profile has a
        // non-empty avatar URL.
        waitFor(() -> Utils.getProfile(main).headImgUrl != null && !Utils.getProfile(main).headImgUrl.isEmpty());
        String cameraUrl = Utils.getProfile(main).headImgUrl;
        assertTrue(cameraUrl.startsWith(server.baseUrl()));
        // Logging in again returns the same headImgUrl, which shows that the server saved the new
        // avatar and not only the app.
        assertEquals(cameraUrl, post("user/logon.do", "mobile", user.get("mobile").getAsString(),
                "password", "secret1").getAsJsonObject("data").get("headImgUrl").getAsString());

        // Album path: PNG bytes from a 4x4 bitmap are registered for a content URI, so that the
        // screen can read them when the picker returns that URI.
        byte[] png = Utils.bmpToByteArray(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), true);
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        click(root, R.id.fl_avatar);
        click(latestPopup().getContentView(), R.id.ll_pop_pick_album);
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals("image/*", album.getType());
        shadowOf(main).receiveResult(album, MainActivity.RESULT_OK, new Intent().setData(picked));
        // The album upload is done once the profile URL differs from the camera URL.
        waitFor(() -> !cameraUrl.equals(Utils.getProfile(main).headImgUrl));
        String albumUrl = Utils.getProfile(main).headImgUrl;
        // updateView(url) has the avatar loaded from that url into the image loader's memory cache
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(albumUrl)));
        // The file served at the new URL matches the picked PNG byte for byte, so the album image
        // is uploaded unchanged.
        try (InputStream in = new URL(albumUrl).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }

    @Test
    public void testScreenCountsDownLogsInAndShares() throws Exception {
        // Makes sure the account used by the test screen exists: it is registered only when
        // logging in does not return result 0.
        if (post("user/logon.do", "mobile", "13800000000", "password", "YOUR_PASSWORD").get("result").getAsInt() != 0) {
            registerUser("13800000000", "YOUR_PASSWORD", "Test screen user");
        }
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Advancing the main looper by one second lets the countdown tick and write its retry
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(test, R.id.tv_countdown).endsWith("秒后重新获取"));
        // The test screen's buttons are siblings of the countdown view and are reached by child
        // index: 1 logs in, 2 shows a toast and opens sharing.
        ViewGroup buttons = (ViewGroup) test.findViewById(R.id.tv_countdown).getParent();

        // System.out is captured to see what the login button prints. The finally block puts the
        // original stream back even if waiting fails.
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The first login click gets a forced result 1. The second click logs in for real and
            // prints profile data that includes the nickname.
            server.answerNext("user/logon.do", 1);
            buttons.getChildAt(1).performClick();
            buttons.getChildAt(1).performClick();
            waitFor(() -> printed.toString().contains("Test screen user"));
        } finally {
            System.setOut(original);
        }

        buttons.getChildAt(2).performClick();
        assertEquals("接收到toast", ShadowToast.getTextOfLatestToast());
        // The share button opened the social share component, as the last entry recorded in
        // UMServiceFactory.OPENED shows.
        assertTrue(UMServiceFactory.OPENED.get(UMServiceFactory.OPENED.size() - 1).startsWith("友盟社会化组件"));
    }
}
