/*
 * Drives the community screens in Robolectric against the HTTP server TestHost runs: the board
 * list with its paging, posting and refresh, a post's detail with comments, copy and image, and
 * the image zoom and save screen. Helpers poll the main looper until a screen has wired its
 * buttons, which the tests take as the sign that its data has loaded. Posts and comments go to the
 * server directly through TestHost.php, and uploads through a raw HTTP POST, so each test creates
 * the posts it checks.
 */
package syrarel.hackergame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.polidea.view.ZoomView;

/** The community board, a post's detail and its image, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Base address of the board's PHP scripts that the helpers call through TestHost.php.
     */
    static final String PHP = "http://community.example/hacker/community/";
    /**
     * The image address the screens are expected to use for the file that upload() stores as
     * x.png.
     */
    static final String IMG = "http://hackergame.example/hacker/community/uploads/x.png";

    @Before
    public void setUp() {
        // Post ids restart with each test: the first post a test creates is number 1, which is why
        // comments are sent to "1".
        TestHost.setUp();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
        // setDefault(null) restores the JVM's original default zone after the paging test changes
        // it.
        TimeZone.setDefault(null);
    }

    /**
     * Writes a post as SMITH straight to the server, without going through the board screen.
     */
    private static void post(String text) throws Exception {
        TestHost.php(PHP + "postup.php", "SMITH", text, "0");
    }

    /**
     * Checks done every 20 ms for up to 10 s and runs pending main-looper work between checks so
     * background replies can reach the screen; after the deadline it fails with "timed out".
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            TestHost.idle();
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * A listener on the write button is taken as the sign that the board has loaded; the extra
     * idle runs any work queued along with it.
     */
    private static ActivityCommunityBoard board(ActivityCommunityBoard board) throws Exception {
        until(() -> board.findViewById(R.id.writeCommentBtn).hasOnClickListeners());
        TestHost.idle();
        return board;
    }

    /**
     * Builds row i from the adapter with no recycled view, so the text is what the adapter
     * produces for that position right now.
     */
    private static View row(ActivityCommunityBoard board, int i) {
        ListView list = board.findViewById(R.id.posts_listview);
        return list.getAdapter().getView(i, null, list);
    }

    private static int rows(ActivityCommunityBoard board) {
        return ((ListView) board.findViewById(R.id.posts_listview)).getCount();
    }

    private static String row(ActivityCommunityBoard board, int i, int id) {
        return text(row(board, i).findViewById(id));
    }

    private static String title(ActivityCommunityBoard board, int i) {
        return row(board, i, R.id.title_view);
    }

    private static void write(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.commentWrite)).setText(text);
        TestHost.tap(screen, R.id.writeCommentBtn);
    }

    /**
     * Position and id are both i, so the board's item handler sees the same index either way.
     */
    private static void click(ActivityCommunityBoard board, int i) {
        ((ListView) board.findViewById(R.id.posts_listview)).performItemClick(row(board, i), i, i);
    }

    /**
     * SwipeRefreshLayout keeps its refresh listener in the private field mListener, so reflection
     * reads it and calls onRefresh directly, as a pull-down would.
     */
    private static void swipe(Activity screen) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeRefreshLayoutOfBoard))).onRefresh();
    }

    /**
     * The uploaded and saved image bytes are compared against this file.
     */
    private static byte[] png() throws Exception {
        return Files.readAllBytes(new File("src/main/res/drawable/ddos.png").toPath());
    }

    /**
     * Sends the PNG as the POST body to uploader.php with name TRINITY and text "look". The reply
     * body is the new post's id, which postDetailShowsPostCommentsAndImage uses when adding a
     * comment.
     */
    private static String upload() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestHost.server.port()
                + "/hacker/community/uploader.php?name=TRINITY&text=look&file=x.png").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(png());
        return new String(c.getInputStream().readAllBytes());
    }

    private static Intent post(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityPostDetail.class).putExtra("postId", id);
    }

    /**
     * Opens the board, clicks the given row and waits for the detail screen it starts; row 0 is
     * the newest post.
     */
    private static ActivityPostDetail detail(int row) throws Exception {
        ActivityCommunityBoard board = board(TestHost.start(ActivityCommunityBoard.class));
        click(board, row);
        return detail(TestHost.open(board, ActivityPostDetail.class));
    }

    /**
     * Listeners on both the copy and the back button are the sign that the post has loaded.
     */
    private static ActivityPostDetail detail(ActivityPostDetail detail) throws Exception {
        until(() -> detail.findViewById(R.id.copyPostDetail).hasOnClickListeners()
                && detail.findViewById(R.id.goBackList).hasOnClickListeners());
        TestHost.idle();
        return detail;
    }

    private static ViewGroup group(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * comment_Board holds three children per comment, with the writer at 3k and the text at 3k+1,
     * so a first comment fills 0 and 1 and a second fills 3 and 4.
     */
    private static String comment(ActivityPostDetail detail, int i) {
        return text(group(detail, R.id.comment_Board).getChildAt(i));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Used before checking that something did not happen: waits 300 ms in real time, then runs
     * queued main-looper work.
     */
    private static void pause() throws InterruptedException {
        Thread.sleep(300);
        TestHost.idle();
    }

    /**
     * Sends one ACTION_MOVE with two pointers, pointer 0 at the origin and pointer 1 at (distance,
     * 0). The test expects 50 then 150 to give 3x, the ratio of the two distances, and 1000 to
     * stop at 4x.
     */
    private static void pinch(View zoom, float distance) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = distance;
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The menu opens the board: rows, writing a post, a row opens its detail, back to the menu. */
    @Test
    public void boardListsWritesOpensPostAndGoesBack() throws Exception {
        // "hello world" becomes post 1, so the comment sent to "1" lands on it and its row shows
        // [1].
        post("hello world");
        TestHost.php(PHP + "post_comment_up.php", "NEO", "hi", "1");
        ActivityGame menu = TestHost.start(ActivityGame.class);
        TestHost.tap(menu, R.id.btn_community);
        ActivityCommunityBoard board = board(TestHost.open(menu, ActivityCommunityBoard.class));
        assertEquals("hello world", title(board, 0));
        assertEquals("SMITH", row(board, 0, R.id.username_view));
        assertEquals("[1]", row(board, 0, R.id.comments));

        // Checks that &, = and % survive the request and come back in the title unchanged.
        write(board, "fish & chips = 100% + 1");
        assertEquals("fish & chips = 100% + 1", title(board, 0));
        // A post written from the board shows Unknown as writer and the recent-time label, and its
        // comment count is blank rather than [0].
        assertEquals("Unknown", row(board, 0, R.id.username_view));
        assertEquals("몇 초 전", row(board, 0, R.id.date_view));
        assertEquals("", row(board, 0, R.id.comments));
        assertEquals("", TestHost.text(board, R.id.commentWrite));

        click(board, 0);
        Intent detail = TestHost.next(board, ActivityPostDetail.class);
        // The new post is id 2, after "hello world", and opens with CATEGORY 0; opening it
        // finishes the board.
        assertEquals(2, detail.getIntExtra("postId", 0));
        assertEquals(0, detail.getIntExtra("CATEGORY", -1));
        assertTrue(board.isFinishing());
        // The back key and mainBtn both lead to the game menu.
        board.onBackPressed();
        TestHost.next(board, ActivityGame.class);
        TestHost.tap(board, R.id.mainBtn);
        TestHost.next(board, ActivityGame.class);
    }

    /** The board's pages of 35, next only after a full page, previous, first page, refresh, other days' dates, refused posts. */
    @Test
    public void boardPagesRefreshesAndRefusesBadPosts() throws Exception {
        // Posts 1–36 are written under GMT-12 and read under GMT+14, 26 hours ahead, which puts
        // them on an earlier day, so their rows show the date written, taken here as day. Post 37,
        // written after the switch, shows the recent label.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        String day = new SimpleDateFormat("yyyy-MM-dd ").format(new Date());
        // 36 posts fill one page of 35 and leave one for the next, and the newest comes first.
        for (int i = 1; i <= 36; i++) post("post " + i);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
        ActivityCommunityBoard board = board(TestHost.start(ActivityCommunityBoard.class));
        assertEquals(35, rows(board));
        assertEquals("post 36", title(board, 0));
        assertEquals(day, row(board, 0, R.id.date_view));
        TestHost.tap(board, R.id.nextPageBtn);
        assertEquals("post 1", title(board, 0));
        // Next on a page with fewer than 35 rows does nothing, so the single row stays.
        TestHost.tap(board, R.id.nextPageBtn);
        assertEquals(1, rows(board));
        TestHost.tap(board, R.id.prevPageBtn);
        assertEquals(35, rows(board));
        TestHost.tap(board, R.id.nextPageBtn);
        TestHost.tap(board, R.id.firstPageBtn);
        assertEquals("post 36", title(board, 0));

        post("post 37");
        // The refresh reloads the first page and picks up post 37, which was written after the
        // board loaded.
        swipe(board);
        TestHost.idle();
        assertEquals("post 37", title(board, 0));
        assertEquals("몇 초 전", row(board, 0, R.id.date_view));
        // "ab" is refused for being under 3 characters and "it's" for its quote; the first page
        // still starting with post 37 shows that neither was posted.
        write(board, "ab");
        assertEquals("3 자 이상 써주세요", toast());
        write(board, "it's");
        assertEquals("텍스트에 따옴표(\" 혹은 ')를 포함할 수 없습니다.", toast());
        TestHost.tap(board, R.id.firstPageBtn);
        assertEquals("post 37", title(board, 0));
    }

    /** A post opened from its row: its text, comments, writing one, copy, image, back to the board. */
    @Test
    public void postDetailShowsPostCommentsAndImage() throws Exception {
        // upload makes the newest post, "look" by TRINITY with an image, and its id lets MORPHEUS
        // comment on it.
        String id = upload();
        TestHost.php(PHP + "post_comment_up.php", "MORPHEUS", "nice", id);
        ActivityPostDetail detail = detail(0);
        assertEquals("look", TestHost.text(detail, R.id.postTitle));
        assertEquals("TRINITY", TestHost.text(detail, R.id.postWriter));
        // The expected date comes from the server's own reply, so the check doesn't depend on when
        // the test runs; the screen adds a fixed suffix after it.
        String wdate = new JSONArray(TestHost.php(PHP + "community_post_view.php", id, "NEO")).getJSONObject(0).getString("wdate");
        assertEquals(wdate + " 띠요옹  ", TestHost.text(detail, R.id.postDate));
        assertEquals("look", TestHost.text(detail, R.id.postComment));
        assertEquals("MORPHEUS", comment(detail, 0));
        assertEquals("nice", comment(detail, 1));

        // The new comment appears under NEO after MORPHEUS's, giving two comments of three
        // children each.
        write(detail, "thanks");
        until(() -> group(detail, R.id.comment_Board).getChildCount() == 6);
        assertEquals("NEO", comment(detail, 3));
        assertEquals("thanks", comment(detail, 4));
        assertEquals("", TestHost.text(detail, R.id.commentWrite));

        TestHost.tap(detail, R.id.copyPostDetail);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("look", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("클릭 시 이미지 확대됩니다.", TestHost.text(detail, R.id.img_explan_text));
        ImageView image = detail.findViewById(R.id.posted_img);
        // The image loads in the background and is tappable only after that; the tap opens the
        // magnify screen with the full image address.
        until(() -> image.getDrawable() != null && image.hasOnClickListeners());
        TestHost.tap(detail, R.id.posted_img);
        assertEquals(IMG, TestHost.next(detail, ActivityImgMagnify.class).getStringExtra("img_src"));

        // Back from the detail reopens the board, whose row now counts both comments.
        detail.onBackPressed();
        ActivityCommunityBoard board = board(TestHost.open(detail, ActivityCommunityBoard.class));
        assertEquals("[2]", row(board, 0, R.id.comments));
    }

    /** A post with no comments and no image, a too short comment, refresh, the back button. */
    @Test
    public void postDetailWithoutCommentsRefusesShortOnesAndRefreshes() throws Exception {
        post("plain text");
        ActivityPostDetail detail = detail(0);
        // Without comments, comment_Board holds one placeholder child, and no image caption is
        // added.
        assertEquals("덧글이 없습니다.", comment(detail, 0));
        assertEquals(0, group(detail, R.id.img_explan_text_board).getChildCount());
        write(detail, "a");
        assertEquals("글자 크기 에러", toast());
        // The post is id 1, so the server-side comment appears only after the refresh button, as
        // three children.
        TestHost.php(PHP + "post_comment_up.php", "MORPHEUS", "first", "1");
        TestHost.tap(detail, R.id.renewCommentBtn);
        assertEquals("새로고침 되었습니다.", toast());
        assertEquals(3, group(detail, R.id.comment_Board).getChildCount());
        assertEquals("first", comment(detail, 1));
        TestHost.tap(detail, R.id.goBackList);
        TestHost.next(detail, ActivityCommunityBoard.class);

        // Post 99 does not exist, so writing fails and the input keeps its text.
        ActivityPostDetail gone = detail(TestHost.start(ActivityPostDetail.class, post(99)));
        write(gone, "hello");
        assertEquals("작성 실패", toast());
        assertEquals("hello", TestHost.text(gone, R.id.commentWrite));
    }

    /** The board and a post on a slow network: opening the board, posting, opening a post and refreshing it don't wait. */
    @Test
    public void boardAndPostDoNotWaitForTheServer() throws Exception {
        ActivityCommunityBoard board = board(TestHost.start(ActivityCommunityBoard.class));
        // With requests held, each TestHost.quick call checks that posting, starting the board and
        // refreshing a post's detail return without a server reply.
        TestHost.holdRequests();
        ((EditText) board.findViewById(R.id.commentWrite)).setText("my own post");
        TestHost.quick(() -> board.findViewById(R.id.writeCommentBtn).performClick());
        TestHost.quick(() -> TestHost.start(ActivityCommunityBoard.class));
        TestHost.quick(() -> swipe(TestHost.start(ActivityPostDetail.class, post(1))));
    }

    /** A post's image in the zoom view, a pinch up to 4x, saving it once and only with permission, back. */
    @Test
    public void imageZoomsAndSavesOnceWithPermission() throws Exception {
        upload();
        // Shows the image that upload() has just put on the server.
        ActivityImgMagnify magnify = TestHost.start(ActivityImgMagnify.class, 
                new Intent(RuntimeEnvironment.getApplication(), ActivityImgMagnify.class).putExtra("img_src", IMG));
        ZoomView zoom = (ZoomView) group(magnify, R.id.zoom_view_magnify).getChildAt(0);
        ImageView image = zoom.findViewById(R.id.zoomed_img);
        until(() -> image.getDrawable() != null);
        // The two moves go from a distance of 50 to 150, so the zoom triples; the jump to 1000 is
        // capped at 4x.
        pinch(zoom, 50);
        pinch(zoom, 150);
        assertEquals(3f, zoom.getZoom(), 0.01f);
        pinch(zoom, 1000);
        assertEquals(4f, zoom.getZoom(), 0.01f);

        // Saved images go to bs_download under external storage; without storage permission, the
        // first tap must not even create the folder.
        File dir = new File(Environment.getExternalStorageDirectory(), "bs_download");
        TestHost.tap(magnify, R.id.save_img_btn);
        pause();
        assertFalse(dir.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Names are local times with a .jpg suffix. String comparison works because the format is
        // fixed-width and runs from year to second, so the name must fall between the times taken
        // before and after the tap.
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd_HHmmss'.jpg'");
        String before = time.format(new Date());
        TestHost.tap(magnify, R.id.save_img_btn);
        until(() -> "다운이 완료했습니다".equals(toast()));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        assertTrue(name, name.compareTo(before) >= 0 && name.compareTo(time.format(new Date())) <= 0);
        // The file holds the downloaded bytes as they are: PNG content under a .jpg name.
        assertArrayEquals(png(), Files.readAllBytes(saved[0].toPath()));
        saved[0].delete();
        // A second tap after deleting the file saves nothing, so a screen saves its image only
        // once.
        TestHost.tap(magnify, R.id.save_img_btn);
        pause();
        assertEquals(0, dir.list().length);

        TestHost.tap(magnify, R.id.goBackList);
        assertTrue(magnify.isFinishing());
    }

    /**
     * Taps save without waiting and returns the first file in bs_download, or null when there is
     * none; callers check the toast for the outcome.
     */
    private static File save(String url) {
        ActivityImgMagnify magnify = TestHost.start(ActivityImgMagnify.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityImgMagnify.class).putExtra("img_src", url));
        TestHost.tap(magnify, R.id.save_img_btn);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "bs_download").listFiles();
        return saved == null || saved.length == 0 ? null : saved[0];
    }

    /** An image sent without a Content-Length is saved whole; a failed download says so. */
    @Test
    public void imageSavesWithoutLengthAndReportsAFailedDownload() throws Exception {
        byte[] png = png();
        // Port 0 picks a free port. A response length of 0 makes com.sun.net.httpserver send a
        // chunked body with no Content-Length.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(png);
            ex.close();
        });
        chunked.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File saved = save("http://127.0.0.1:" + chunked.getAddress().getPort() + "/x.png");
        chunked.stop(0);
        assertEquals("다운이 완료했습니다", toast());
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        saved.delete();

        // A missing image on the server leaves no file and shows the failure toast.
        assertNull(save(IMG.replace("x.png", "missing.png")));
        assertEquals("다운에 실패했습니다", toast());
    }
}
