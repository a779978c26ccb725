/*
 * Shows a paged list of community posts fetched from a server and lets the user post a short text
 * to the board. onCreate wires the buttons on the main thread through a handler and starts the
 * first load. Every load goes through readList, which swaps in a fresh list and adapter;
 * networkPhpStr then turns the JSON reply into rows with relative post times. The buttons and
 * readList share the paging state (nowPage, searchPoint, searchWord), and the row count of the
 * last parse decides whether next advances. Tapping a row opens that post's detail screen and
 * closes this one.
 */
package syrarel.hackergame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCommunityBoard extends AppCompatActivity {

    /**
     * Holds the most recent instance of this screen; it is assigned in onCreate.
     */
    public static Context CommunityBoardContext;

    private static final int LAUNCHED_ACTIVITY = 1;

    EditText commentWrite;

    private ArrayList<Listviewitem_post> posts;
    private ListView listview;

    private Button profileBtn;
    private Button writeBtn;
    private Button nextBtn;
    private Button prevBtn;
    private Button searchBtn;
    Button help_board_btn;
    public Button CommentAlarmBtn;
    Button alarmBtn;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Sent to the server with every list load and post, and handed to the detail screen;
     * setBoardTitle gives a title only for 0.
     */
    int CATEGORY;

    TextView boardTitle;

    private Toast info_toast;
    private SoundManager soundManager;
    /**
     * One-based page number sent to the list script; the first-page button resets it to 1, and
     * prev never takes it below 1.
     */
    private int nowPage = 1;
    /**
     * A page with at least this many rows counts as full, so next may advance. For example, 35
     * rows lets next move to page 2, while 20 rows leaves next doing nothing.
     */
    private final int posts_of_list = 35;
    /**
     * Row count of the last parse. It is 0 while a load is under way and when the response is not
     * a JSON array, so next stays put.
     */
    private int nowPage_Posts = 0;

    /**
     * Passed to readList as its mode: 0 loads the board, and searchFromProfile sets 1, which makes
     * readList show an empty list.
     */
    private int searchPoint = 0;
    private String searchWord = "";

    private ListviewAdapter_Post post_items;


    Intent intentDetailPost;

    /**
     * Each call builds and shows a new toast and keeps it in info_toast.
     */
    private void sendToast(String word, int length) {
        info_toast = Toast.makeText(this, word, length);
        info_toast.show();
    }

    private Handler mHandler = new Handler();

    private PhpDown phpDown = new PhpDown();



    SimpleDateFormat sdfNow;
    Date date;
    long now;
    boolean clickedAlarm = false;
    Handler handler = new Handler();

    /**
     * Waits on the task's result with get(), so the calling thread blocks until the reply arrives.
     * The reply is parsed as an integer and the value is not kept, and any exception is ignored.
     */
    private void networkPhpForLogin(String... urls) {

        try {
            String recvData = phpDown.execute(urls).get();
            Integer.parseInt(recvData);
        } catch (Exception e) {
        }
    }


    AlertDialog.Builder ab = null;

    /**
     * Only category 0 sets a title; any other value leaves the text view as it is.
     */
    private void setBoardTitle() {
        switch (CATEGORY) {
            case 0:
                boardTitle.setText("커뮤니티");
                break;

            default:
                break;
        }
    }

    /**
     * ****************************************
     * On Create
     * ****************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_board);

        boardTitle = (TextView) findViewById(R.id.boardTitle);
        CATEGORY = 0;
        setBoardTitle();

        // The thread only posts a runnable to handler, which was created on the main thread, so
        // all listener wiring below runs on the main thread after onCreate has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Button mainBtn = (Button) findViewById(R.id.mainBtn);
                        mainBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishBoardActivity();
                            }
                        });

                        Button firstPageBtn = (Button) findViewById(R.id.firstPageBtn);
                        firstPageBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Leaves search mode and goes back to page 1 of the plain board
                                // before reloading.
                                nowPage = 1;
                                searchPoint = 0;
                                searchWord = "";
                                readList(searchPoint);
                            }
                        });

                        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutOfBoard);
                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                readList(searchPoint);
                                // readList only starts the load, and the rows fill in when the
                                // reply arrives, so the spinner is cleared at once.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });


                        nextBtn = (Button) findViewById(R.id.nextPageBtn);
                        prevBtn = (Button) findViewById(R.id.prevPageBtn);

                        nextBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // While a load is under way nowPage_Posts is 0, so taps on next
                                // during a load do not skip pages.
                                if (nowPage_Posts >= posts_of_list) {
                                    nowPage++;
                                    readList(searchPoint);
                                }
                            }
                        });

                        prevBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (nowPage != 1) {
                                    nowPage--;
                                    readList(searchPoint);
                                }
                            }
                        });

                        commentWrite = (EditText) findViewById(R.id.commentWrite);
                        commentWrite.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // Enter is consumed so it never reaches the text box; a post is
                                // attempted only for non-empty text, and postUp applies the length
                                // and quote rules.
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    if (!commentWrite.getText().toString().equals(""))
                                        postUp();
                                    return true;
                                }
                                return false;
                            }
                        });

                        Button writeCommentBtn = (Button) findViewById(R.id.writeCommentBtn);
                        writeCommentBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike the Enter key, the button calls postUp even for empty
                                // text, which then gets the length toast.
                                postUp();
                            }
                        });
                    }
                });
            }
        }).start();


        soundManager = new SoundManager(this);


        CommunityBoardContext = this;

        // readList sets the adapter on listview, so the view is looked up first; this first load
        // runs before the posted listener wiring.
        listview = (ListView) findViewById(R.id.posts_listview);
        readList(searchPoint);

    }


    /**
     * Rejects text under 3 characters or text holding either quote mark, and posts under the fixed
     * name Unknown. For example, "ab" gets the length toast and "it's" gets the quote toast. After
     * a post starts, the list reloads at the current page and the input box is cleared.
     */
    public void postUp() {
        String comment = commentWrite.getText().toString();
        String name = "Unknown";
        if (comment.length() < 3) {
            sendToast("3 자 이상 써주세요", Toast.LENGTH_SHORT);
        } else if (comment.contains("\"") || comment.contains("'")) {
            sendToast("텍스트에 따옴표(\" 혹은 ')를 포함할 수 없습니다.", Toast.LENGTH_SHORT);
        } else {
            // The arguments after the URL are passed in the order name, comment text, category as
            // a string.
            if (networkPhpStrWrite("http://community.example/hacker/community/postup.php", name, comment, "" + CATEGORY)) {
                readList(0);
                commentWrite.setText("");
            }
        }

    }

    /**
     * Returns true once the task is started, without waiting for it. The reply body is not
     * examined. AsyncTask runs its tasks one at a time, so a list load started after this one
     * reads the board after the post is stored.
     */
    private boolean networkPhpStrWrite(String... urls) {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        PhpDown phpDown = new PhpDown();
        try {
            phpDown.execute(urls);
            return true;
        } catch (Exception e) {
            sendToast("newtork error", Toast.LENGTH_SHORT);
            e.printStackTrace();
            return false;
        }

    }

    /**
     * ****************************************
     * When Press "back" button
     * ****************************************
     */

    public void finishBoardActivity() {
        // Going back starts the game screen and finishes this one, so the board is not left on the
        // back stack.
        Intent mainIntent = new Intent(this, ActivityGame.class);
        startActivity(mainIntent);
        finish();
    }

    private void sendActivityForResult() {
    }

    /**
     * The category argument is not read; CATEGORY is forced to 0. Setting searchPoint to 1 makes
     * readList show an empty list at page 1.
     */
    public void searchFromProfile(String category, String word) {
        searchPoint = 1;
        CATEGORY = 0;
        setBoardTitle();
        searchWord = word;
        nowPage = 1;
        readList(searchPoint);
    }

    /**
     * Rebuilds posts and the adapter from scratch on every call. The fetch runs in the background
     * and fills the rows when its reply arrives; a reply for an older load is dropped. Only
     * searchOrNot 0 fetches; any other value installs an empty list.
     */
    public void readList(int searchOrNot) {
        // The clock is read when the load starts, and getTime formats this instant, so post ages
        // are measured from the request rather than from the reply.
        now = System.currentTimeMillis();
        date = new Date(now);
        sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Log.d("widae", "readList) searchOrNot : " + searchOrNot + "/searchWord : " + searchWord);
        posts = new ArrayList<Listviewitem_post>();
        nowPage_Posts = 0;

        switch (searchOrNot) {
            case 0:
                // The reply handler keeps a reference to this call's list. If a later readList has
                // replaced posts by the time onPostExecute runs on the main thread, the identity
                // check fails and the reply is discarded.
                final ArrayList<Listviewitem_post> loading = posts;
                new PhpDown() {
                    @Override
                    protected void onPostExecute(String recvData) {
                        if (loading == posts) {
                            networkPhpStr(recvData);
                            // post_items here is the adapter built below for this same list,
                            // because a newer readList would also have replaced posts.
                            post_items.notifyDataSetChanged();
                        }
                    }
                }.execute(
                        "http://community.example/hacker/community/community_list_view.php",
                        "" + nowPage, "" + CATEGORY);
                break;
        }
        // The adapter can be created after the task has started because onPostExecute runs on the
        // main thread, which stays busy until this method returns.
        post_items = new ListviewAdapter_Post(ActivityCommunityBoard.this, R.layout.listviewitem_comment, posts);
        listview.setAdapter(post_items);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                soundManager.playClick();
                intentDetailPost = new Intent(ActivityCommunityBoard.this, ActivityPostDetail.class);
                // position indexes the current posts list, which matches the adapter set just
                // above.
                intentDetailPost.putExtra("postId", posts.get(position).getPostIndex());
                intentDetailPost.putExtra("CATEGORY", CATEGORY);
                startActivity(intentDetailPost);
                // This screen is finished after the detail screen is started.
                finish();
            }

        });


    }

    private void ListItemUpdate(ArrayList<Listviewitem_post> InitList, String Name, String Title, String wdate, int postIndex, int commentNum, boolean thereIsImage) {
        Listviewitem_post p = new Listviewitem_post(Name, Title, wdate, postIndex, commentNum, thereIsImage);
        InitList.add(p);
    }

    /**
     * Returns the load start time in the yyyy-MM-dd HH:mm:ss pattern; networkPhpStr slices it at
     * fixed offsets.
     */
    private String getTime() {
        return sdfNow.format(date);
    }

    /**
     * Fills posts from the server's JSON array reply. Network and parse errors show the error
     * toast, and rows added before an error stay in the list.
     */
    private void networkPhpStr(String recvData) {
        try {
            JSONArray jarray;

            try {

                // A reply that is not a JSON array throws here, so no rows are added and
                // nowPage_Posts stays 0.
                jarray = new JSONArray(recvData);

                // The count is set before any row is parsed, so a row that fails partway still
                // leaves the full array length here.
                nowPage_Posts = jarray.length();

                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jObject = jarray.getJSONObject(i);  // JSONObject 추출

                    String title = jObject.getString("title");
                    String wdate = jObject.getString("wdate");
                    String nowDay = getTime();

                    // The first 11 characters are the date plus the following space. wdate must
                    // follow the same pattern and be at least 16 characters long; a shorter value
                    // throws StringIndexOutOfBoundsException, which the outer catch drops with no
                    // toast.
                    String date_nowDay = nowDay.substring(0, 11);

                    String date_wdate = wdate.substring(0, 11);

                    if (date_nowDay.equals(date_wdate)) {

                        // Hours sit at offsets 11 to 13 and minutes at 14 to 16.
                        String timeTextHour_nowDay = nowDay.substring(11, 13);
                        String timeTextMinute_nowDay = nowDay.substring(14, 16);

                        String timeTextHour_wdate = wdate.substring(11, 13);
                        String timeTextMinute_wdate = wdate.substring(14, 16);

                        if (timeTextHour_nowDay.equals(timeTextHour_wdate)) {
                            if (timeTextMinute_nowDay.equals(timeTextMinute_wdate)) {
                                wdate = "몇 초 전";
                            } else
                                wdate = "" + (Integer.parseInt(timeTextMinute_nowDay) - Integer.parseInt(timeTextMinute_wdate)) + "분 전";
                        } else {
                            // For a different hour, one is taken off the hour gap. At 15:10 for a
                            // post at 14:50 the result is 0, which shows the within-an-hour text;
                            // at 17:00 for 14:30 it is 2.
                            int hour = (Integer.parseInt(timeTextHour_nowDay) - Integer.parseInt(timeTextHour_wdate) - 1);
                            if (hour == 0)
                                wdate = "한 시간 이내";
                            else
                                wdate = hour + "시간 전";

                            // A post timed later in the day than the local clock gives a negative
                            // value, such as 9 - 11 - 1 = -3, and the sign is stripped to show
                            // "3시간 전".
                            if (wdate.startsWith("-"))
                                wdate = wdate.substring(1, wdate.length());

                        }

                    } else
                        wdate = date_wdate;

                    String Name = jObject.getString("userName");

                    int boardIndex = jObject.getInt("indexer");
                    int commentNum = jObject.getInt("comments");

                    // A name sent as the text null is shown as Unknown.
                    if(Name.equals("null") || Name == null)
                        Name = "Unknown";

                    boolean thereIsImage;
                    String imgSrc = jObject.getString("imgsrc");

                    // Any non-empty imgsrc marks the row as having an image.
                    thereIsImage = !imgSrc.equals("");


                    ListItemUpdate(posts, Name, title, wdate, boardIndex, commentNum, thereIsImage);
                }


            } catch (JSONException e) {
                // A missing key or a wrong-typed value in any row also ends up here.
                sendToast("newtork error", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The back key behaves like the main button.
     */
    @Override
    public void onBackPressed() {
        finishBoardActivity();
    }

}
