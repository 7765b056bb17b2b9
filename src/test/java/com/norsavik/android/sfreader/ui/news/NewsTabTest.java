/*
 * Robolectric tests that drive the main screen's news tab with taps and waits. They check the
 * column tabs built from the seed data, the article and video launches, paged loading of the
 * column and focus lists, and the focus-news font menu. They also cover the notification raised by
 * the kernel service's message poll and the journal list that a topic opens. openNews must run
 * before page, because page reads the pager field that openNews sets. Most steps either idle the
 * main looper after a tap or poll with waitUntil, because loads and activity starts are posted
 * rather than run at once.
 */
package com.norsavik.android.sfreader.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarovan.httpsdk.bean.ZQVideo;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.FocusNewsDetailActivity;
import com.norsavik.android.sfreader.activity.MainActivity;
import com.norsavik.android.sfreader.service.KernelService;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookstoreTestBase;
import com.norsavik.android.sfreader.ui.club.ZQClubMagazineMoreActivity;
import com.norsavik.android.sfreader.ui.club.ZQEnterpriseInformationInfoActivity;
import com.norsavik.android.sfreader.ui.topic.TopicActivity;
import com.norsavik.android.sfreader.ui.topic.TopicDetailActivity;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;
import com.norsavik.android.sfreader.widget.recyclerview.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The news tab (main's second tab) on a screen tall enough to lay out a whole page of news. */
public class NewsTabTest extends BookstoreTestBase {
    /**
     * Set by openNews and read by page, which compares the pager's current item and its children's
     * offsets against the requested position.
     */
    private ViewPager pager;

    @Test
    public void tabsAreTheSeedsColumnsThenItsNavigation() {
        // openNews has already waited for five adapter pages, so the tab count read next is final.
        View first = openNews();
        TabLayout tabs = main.findViewById(R.id.tablayout);
        List<String> titles = new ArrayList<>();
        // The labels are read from the TabLayout rather than the pager's adapter, so the assertion
        // covers what the user actually sees.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("企业动态", "通知公告", "培训动态", "要闻", "行业"), titles);
        shows(first, "研发部读书分享会举行");
        // Each later page is reached by tapping its tab, so these checks also prove that a tab tap
        // switches the pager.
        shows(page(1), "关于五一假期安排的通知");
        shows(page(4), "数字阅读用户规模持续增长");
    }

    @Test
    public void columnNewsOpenTheArticleOrPlayTheVideo() {
        View page = shows(openNews(), "研发部读书分享会举行");
        // The subList bounds need at least three laid-out rows, or the call throws
        // IndexOutOfBoundsException before any comparison.
        assertEquals(Arrays.asList("研发部读书分享会举行", "公司年度读书节开幕", "高效阅读方法视频"),
                texts(page, R.id.information_layout_rlay_title_tv).subList(0, 3));
        assertEquals(Arrays.asList("来源: 企业动态", "来源: 企业动态"), texts(page, R.id.information_layout_rlay_type_tv).subList(0, 2));
        // count counts only VISIBLE views with the id, so masks that article rows keep hidden are
        // not counted.
        assertEquals(1, count(page, R.id.information_layout_rlay_cover_iv_mask));   // only the video is marked

        tapText(page, "高效阅读方法视频");
        // The video intent is only read from the shadow here and never started, so the player
        // itself does not run.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        // The whole video object travels as a Serializable extra under "videoinfo", and its name
        // survives the round trip.
        assertEquals("如何高效阅读", ((ZQVideo) video.getSerializableExtra("videoinfo")).getName());

        tapText(page, "研发部读书分享会举行");
        ZQEnterpriseInformationInfoActivity article = startNext(main, ZQEnterpriseInformationInfoActivity.class);
        WebView web = article.findViewById(R.id.zqEnterpriseInformationWebUrlView);
        // The body arrives asynchronously, and the WebView shadow records each loadData call, so a
        // non-null last load means the HTML has been handed in.
        waitUntil("the article", () -> shadowOf(web).getLastLoadData() != null);
        assertEquals("<p>本周五下午，研发部举行了读书分享会。</p>", shadowOf(web).getLastLoadData().data);
        assertEquals("资讯详情", ((TextView) article.findViewById(R.id.zqCommonToolbarTitle)).getText().toString());
    }

    @Test
    public void columnLoadsPagesUpToItsLastAndARefreshStartsAgain() {
        View page = shows(openNews(), "研发部读书分享会举行");
        RecyclerView list = listIn(page);
        // Worked number: 27 seed news with 20 per page gives 20 rows plus the load-more footer,
        // which makes 21 items.
        assertEquals(21, list.getAdapter().getItemCount());                      // 20 of the 27 news and the footer
        // Scrolling past the end triggers load-more without tapping the footer.
        pullUp(list);
        // Page 2 adds the remaining 7 news (20 + 7 = 27) and the footer is dropped, so the count
        // is 27 and not 28.
        waitUntil("page 2", () -> list.getAdapter().getItemCount() == 27);         // the last page: no footer
        ((RefreshRecyclerView) page.findViewById(R.id.inner_news_list)).onRefresh();
        // The refresh replaces the list with page 1 instead of appending to it, so the count
        // returns to 21.
        waitUntil("page 1 again", () -> list.getAdapter().getItemCount() == 21);
        // a column without news
        shows(page(2), "暂无资讯");
    }

    @Test
    public void focusNewsOpensItsDetailWhoseFontMenuSetsTheTextSize() {
        openNews();
        View page = shows(page(3), "全民阅读活动深入开展");
        View row = withText(page, "全民阅读活动深入开展");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.focusNewsCase3ImgsLay)).getChildCount());   // its two pictures
        tapText(page, "全民阅读活动深入开展");
        FocusNewsDetailActivity detail = startNext(main, FocusNewsDetailActivity.class);
        TextView content = detail.findViewById(R.id.focusNewsContent);
        waitUntil("the detail", () -> content.getText().toString().contains("全民阅读活动在全国深入开展"));
        assertEquals("新华社", ((TextView) detail.findViewById(R.id.foucusNewsCase1From)).getText().toString());
        // sp() converts with the same display metrics the app uses, and the 0.01 tolerance only
        // absorbs float rounding.
        assertEquals(sp(17), content.getTextSize(), 0.01);

        // The font item uses an action view, so the test taps that view instead of performing the
        // menu action.
        View icon = ((Toolbar) detail.findViewById(R.id.zqCommonToolbar)).getMenu().findItem(R.id.font_setting_icon).getActionView();
        tap(icon);
        // The popup is outside the activity's view tree; Robolectric's application shadow keeps
        // the latest popup shown.
        PopupWindow sizes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(sizes.getContentView().findViewById(R.id.font_setting_big));
        assertEquals(sp(21), content.getTextSize(), 0.01);
        sizes.dismiss();
        // Reopening builds a new popup, so its colours show the stored choice rather than the
        // state of the earlier popup.
        tap(icon);                                                                   // the menu again: "big" is the chosen one
        sizes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // White marks the chosen size and grey marks the others.
        assertEquals(0xFFFFFFFF, ((TextView) sizes.getContentView().findViewById(R.id.font_setting_big)).getCurrentTextColor());
        assertEquals(0xFF9E9E9E, ((TextView) sizes.getContentView().findViewById(R.id.font_setting_small)).getCurrentTextColor());
        tap(sizes.getContentView().findViewById(R.id.font_setting_small));
        // The three sizes seen here are 14 for small, 17 by default and 21 for big.
        assertEquals(sp(14), content.getTextSize(), 0.01);
    }

    @Test
    public void focusListLoadsPagesUntilAnEmptyOne() {
        openNews();
        View page = shows(page(3), "全民阅读活动深入开展");
        RecyclerView list = listIn(page);
        assertEquals(21, list.getAdapter().getItemCount());                      // 20 of the 23 news and the footer
        moreOf(list);                                                             // the short rows all show: the footer is tapped
        // Worked number: 20 + 3 = 23 news plus the footer gives 24, because a short page keeps the
        // footer.
        waitUntil("page 2", () -> list.getAdapter().getItemCount() == 24);         // a page of 3 does not end the list
        moreOf(list);
        // An empty page ends the list, so the footer goes and the count falls to the 23 news.
        waitUntil("the empty page 3", () -> list.getAdapter().getItemCount() == 23);
    }

    /** Job 35: the notification of an enterprise-news message opens its article; the message is read on the server. */
    @Test
    public void newsMessageNotificationOpensItsArticleAndIsRead() throws Exception {
        main = openMain();
        Intent started;
        // Drains every recorded service start until the KernelService one, skipping any other
        // services the main screen started first.
        do started = shadowOf(main.getApplication()).getNextStartedService();
        while (!KernelService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given one start command.
        Robolectric.buildService(KernelService.class, started).create().startCommand(0, 1);   // its first poll runs at once
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1, the same id that readOnServer checks for
        // message 1 on the server.
        waitUntil("the notification", () -> shadowOf(nm).getNotification(1) != null);
        // Before the tap the server still lists the message as unread.
        assertEquals(false, readOnServer(1));
        shadowOf(nm).getNotification(1).contentIntent.send();
        // Sending the PendingIntent records the activity start, and idling lets any posted work
        // run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The notification targets the launcher, which is built by hand from the recorded intent
        // and then leads to main and on to the article.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
        ZQEnterpriseInformationInfoActivity article = startNext(startNext(launcher, ZQMainActivity.class), ZQEnterpriseInformationInfoActivity.class);
        WebView web = article.findViewById(R.id.zqEnterpriseInformationWebUrlView);
        waitUntil("the article", () -> shadowOf(web).getLastLoadData() != null);
        assertTrue(shadowOf(web).getLastLoadData().data.startsWith("<p>第五届读书节今天在总部开幕。</p>"));   // news 5001, the message's
        // The read mark reaches the server after the article opens, so it is polled rather than
        // asserted at once.
        waitUntil("the message read on the server", () -> readOnServer(1));
    }

    private boolean readOnServer(int msgId) throws Exception {
        // The regex needs the id to be followed directly by a comma and isRead "y" within the same
        // object, because [^}]* cannot cross a closing brace; so {"msgId":1,"x":"a","isRead":"y"}
        // matches, while msgId 10 does not count as message 1.
        return serverPost("qryMsgList.do", "account=13800000002&length=100").matches(".*\\{\"msgId\":" + msgId + ",[^}]*\"isRead\":\"y\".*");
    }

    /** Job 36: a topic's journal-type news opens the enterprise journals, listed from the seed's magazine issues. */
    @Test
    public void journalNewsOfATopicListsTheJournals() {
        click(openBookstore(), "专题");
        TopicActivity topics = startNext(main, TopicActivity.class);
        RecyclerView list = loaded(topics.findViewById(R.id.refresh_view));
        // Taps the picture in the second laid-out row of the topic list.
        tap(list.getChildAt(1).findViewById(R.id.topic_iv));
        TopicDetailActivity topic = startNext(topics, TopicDetailActivity.class);
        View detail = loaded(topic.findViewById(R.id.refresh_view));
        click(detail, "高效阅读方法视频");                                      // bodyForms 2: a journal
        ZQClubMagazineMoreActivity journals = startNext(topic, ZQClubMagazineMoreActivity.class);
        View more = journals.findViewById(R.id.read_bookstore_more_list);
        waitUntil("the journals", () -> texts(more, R.id.read_bookstore_more_list_item_name).size() == 2);
        assertEquals("企业内刊", ((TextView) journals.findViewById(R.id.common_title_tv)).getText().toString());
        assertEquals(Arrays.asList("企业阅读月刊创刊号。", "企业阅读月刊第二期。"), texts(more, R.id.read_bookstore_more_list_item_introduce));
        // a list that can't be fetched ends its progress
        server.stop();
        click(detail, "高效阅读方法视频");
        ZQClubMagazineMoreActivity failed = startNext(topic, ZQClubMagazineMoreActivity.class);
        waitUntil("the progress to end", () -> failed.findViewById(R.id.read_bookstore_more_progress).getVisibility() == View.GONE);
    }

    /** Main -> the news tab, once its tabs are loaded; returns the first tab's page. */
    private View openNews() {
        // Tab index 1 is the second bottom tab.
        main = openTab(1);
        pager = main.findViewById(R.id.zqFocusNewsViewPager);
        // The tabs come from the server, so the test waits until all five have reached the pager's
        // adapter.
        waitUntil("the news tabs", () -> pager.getAdapter().getCount() == 5);
        return page(0);
    }

    /** A tap on the tab at position; returns its page once shown. */
    private View page(int position) {
        TabLayout tabs = main.findViewById(R.id.tablayout);
        // A TabLayout's first child is the strip that holds one view per tab, so its child at
        // position is that tab's view.
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(position));
        assertEquals(position, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps its neighbouring pages as children in no fixed order, but each page
            // is laid out at position times the pager's width; on a 1080 px pager, position 3 sits
            // at left 3240.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page at " + position);
    }

    /** The user scrolls to the list's end and taps its footer. */
    private static void moreOf(RecyclerView list) {
        // Scrolling to the last item lays out the footer so the click can find its text, and the
        // idle lets that layout pass run.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        click(list, "上拉或点击加载更多");
    }

    /** The user pulls the list up to its end. */
    private static void pullUp(RecyclerView list) {
        // 100000 px exceeds any list height here, so the scroll always reaches the end.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapText(View root, String text) {
        click(root, text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(View v, int id) {
        int n = v.getId() == id && v.getVisibility() == View.VISIBLE ? 1 : 0;
        // Recurses through every child but checks visibility only on the matched view itself, not
        // on its ancestors.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), id);
        return n;
    }

    private static float sp(int sp) {
        // Converts sp to pixels the same way the app sizes text, so it can be compared with
        // getTextSize.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }
}
