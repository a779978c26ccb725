/*
 * Shows one community post and its comments, using PhpDown tasks whose onPostExecute receives the
 * server's reply text. onCreate wires the views and listeners, reads postId and CATEGORY from the
 * launching intent, then calls readPost. When the post body parses, readPost calls readComment,
 * and networkPhp queues the comments and rebuilds commentBoard from them. writeComment posts new
 * text, and on a "1" reply it rereads the comments and scrolls to the bottom. Back and the list
 * button both go through finishPostDetail, which reopens the board with the same CATEGORY.
 */
package syrarel.hackergame;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPostDetail extends AppCompatActivity {
    private ImageView goToListBtn ;
    
    /**
     * Id of the shown post, taken from the "postId" extra; every read and write request sends it
     * as text.
     */
    int postId ;
    /**
     * Board category received from the caller and passed back to ActivityCommunityBoard, so the
     * list reopens on the same category.
     */
    int CATEGORY;

    private Button likeBtn ;
    private Button hateBtn ;

    private LinearLayout commentBoard;

    private InputMethodManager inputMethodManager;

    /**
     * Four parallel queues (comments, comment_indexer, names, wdates) hold one entry per queued
     * comment. They stay aligned because networkPhp adds to and polls from all four together for
     * each comment.
     */
    private Queue<String> comments ;
    /**
     * Indexers of queued comments; networkPhp skips a reply entry whose indexer is still queued,
     * which after a full render means a repeat within the same reply.
     */
    private Queue<Integer> comment_indexer;
    private Queue<String> names ;
    private Queue<String> wdates ;
    /**
     * Sized to the reply's array length each time comments are rendered; one name, text and date
     * view per comment.
     */
    private TextView[] commentTextViews ;
    private TextView[] nameTextViews ;
    private TextView[] wdateTextViews ;

    /**
     * Created when the activity is constructed on the main thread, so runnables posted from worker
     * threads run on the UI thread.
     */
    Handler handler = new Handler() ;
    private Button renewCommentBtn ;
    private Button writeBtn ;
    private EditText commentEditText;
    private Button profileBtn ;
    private boolean recommendPushed ;
    TextView commentText ;
    TextView datePost ;
    TextView titleText ;
    TextView userNameText ;
    String poster ;

    private Button del_btn;
    Timer mTimer ;
    TimerTask thread;
    /**
     * Highest comment indexer rendered so far; networkPhpCLoud compares the newest server indexer
     * against it.
     */
    int lastIndexOfComment = 0 ;
    private Button report_btn ;

    private ImageView postedImg ;// 포스팅에 올라온 이미지
    /**
     * File name under the uploads folder, taken from the post's "imgsrc"; empty means the post has
     * no image.
     */
    private String img_src ="" ;
    private SoundManager soundManager ;
    private AlertDialog.Builder ab = null ;
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private SwipeRefreshLayout swipeRefreshLayout ;
    Intent gunDetailOpen ;
    /**
     * Set in onCreate; Glide and KeyboardUtil use it as their context.
     */
    public static Context postDetailContext ;
    ScrollView scrollView ;
    Button help_board_btn ;
    /**
     * Replaces the default back behaviour so leaving reopens the board list instead of only
     * closing this screen.
     */
    @Override
    public void onBackPressed(){
        finishPostDetail();
    }
    /**
     * Starts the board with this post's CATEGORY, then finishes so this detail screen leaves the
     * back stack.
     */
    private void finishPostDetail(){
        Intent ActivityCommunityboardIntent = new Intent(this, ActivityCommunityBoard.class);
        ActivityCommunityboardIntent.putExtra("CATEGORY", this.CATEGORY);
        startActivity(ActivityCommunityboardIntent);
        finish();
    }
    /**
     * Copies copyTxt to the clipboard as plain text under the label "battlestory" and confirms
     * with a toast.
     */
    public void setClipBoardLink(Context context, String copyTxt){
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("battlestory", copyTxt);
        cm.setPrimaryClip(clip);
        sendToast("복사되었습니다.", Toast.LENGTH_SHORT);
    }
    /**
     * Order matters: the views and queues must exist before readPost, and postId must be read from
     * the extras before readPost builds its request. getExtras() returns null when launched
     * without extras, and the getInt call would then throw.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        postedImg = (ImageView)findViewById(R.id.posted_img);
        goToListBtn = (ImageView) findViewById(R.id.goBackList);
        soundManager = new SoundManager(this);

        commentBoard = (LinearLayout)findViewById(R.id.comment_Board);
        names = new LinkedList<>();
        comments = new LinkedList<>();
        wdates = new LinkedList<>();
        comment_indexer = new LinkedList<>();

        renewCommentBtn = (Button)findViewById(R.id.renewCommentBtn);
        writeBtn = (Button)findViewById(R.id.writeCommentBtn);
        commentEditText = (EditText)findViewById(R.id.commentWrite);
        postDetailContext = this ;

        titleText = (TextView) findViewById(R.id.postTitle);
        userNameText = (TextView) findViewById(R.id.postWriter);
        commentText = (TextView) findViewById(R.id.postComment);
        datePost = (TextView) findViewById(R.id.postDate);

        scrollView = (ScrollView)findViewById(R.id.scrollview_post_detail);
        // The worker thread only posts back to handler, so the ad load and copy listener actually
        // run on the UI thread after onCreate returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 자식스레드에서 화면변경할 때 핸들러 사용
                ActivityPostDetail.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdView mAdView = (AdView)findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                        TextView postCopyText = (TextView)findViewById(R.id.copyPostDetail);
                        postCopyText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Copies the post body currently shown in commentText.
                                setClipBoardLink(getApplicationContext(), commentText.getText().toString());                    }
                        });

                    }
                });
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 자식스레드에서 화면변경할 때 핸들러 사용
                ActivityPostDetail.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        goToListBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                soundManager.playClick();
                                finishPostDetail();
                            }
                        });



                        writeBtn.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                soundManager.playClick();
                                writeComment();
                            }
                        });

                        // Any Enter key event is consumed, so Enter never reaches the EditText
                        // itself. Empty text is ignored here, while writeComment itself rejects
                        // text shorter than 2 characters.
                        commentEditText.setOnKeyListener(new View.OnKeyListener() {
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                //Enter key Action
                                boolean handled = false;
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    if(!commentEditText.getText().toString().equals(""))
                                        writeComment();
                                    handled = true;
                                }
                                return handled;
                            }
                        });

                        // Manual refresh rereads the comments and scrolls to the last one.
                        renewCommentBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                soundManager.playClick();
                                readComment(true);
                                sendToast("새로고침 되었습니다.", Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
            }
        }).start();
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayoutOfBoard);
        // Swipe refresh rereads without scrolling. The spinner is stopped right away, before the
        // reply arrives, because readComment returns as soon as the task starts.
        swipeRefreshLayout.setOnRefreshListener (
                new SwipeRefreshLayout.OnRefreshListener(){
                    public void onRefresh() {
                        readComment(false);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        Intent intentGetData = getIntent();
        postId = intentGetData.getExtras().getInt("postId");
        CATEGORY = intentGetData.getExtras().getInt("CATEGORY");
        readPost();


    }

    /**
     * Posting to the ScrollView defers the scroll until pending layout of newly added comment
     * views is done, so the bottom reflects the new height.
     */
    private void full_scroll() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void writeComment(){
        String userName  = Static_data.USER_NAME ;
        String commentEditer = commentEditText.getText().toString();
        if(commentEditer.length() < 2){
            sendToast("글자 크기 에러", Toast.LENGTH_SHORT);
        }
        else{
            KeyboardUtil.hideKeyboard(postDetailContext);
            // The reply is handled on the main thread once it arrives.
            new PhpDown() {
                @Override
                protected void onPostExecute(String jsonText) {
                    if(
                            networkPhp(jsonText)
                            )
                    {
                        commentEditText.setText("");
                        // The thread only hands the reread back to handler; readComment itself
                        // starts on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 자식스레드에서 화면변경할 때 핸들러 사용
                                ActivityPostDetail.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        readComment(true);
                                    }
                                });
                            }
                        }).start();

                    }else{
                        sendToast("작성 실패", Toast.LENGTH_SHORT);
                    }
                }
            }.execute("http://hackergame.example/hacker/community/post_comment_up.php",userName,commentEditer,postId + "");
        }
    }



    /**
     * Sends postId and the user name. Comments are requested only when the post body parsed, so an
     * empty array or bad JSON leaves the comment board as it was.
     */
    private void readPost(){
        // The post and then its comments are shown on the main thread once each reply arrives.
        new PhpDown() {
            @Override
            protected void onPostExecute(String jsonText) {
                if(
                        networkPhpStr(jsonText)
                        ){
                    readComment(false);
                }
            }
        }.execute("http://hackergame.example/hacker/community/community_post_view.php","" + postId, Static_data.USER_NAME);
    }

    /**
     * Shows the post's comments once they arrive, scrolled to the last one when scroll is set.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void readComment(final boolean scroll){
        // networkPhp's result is ignored here; when scroll is true the scroll happens even if the
        // reply was empty or failed to parse.
        new PhpDown() {
            @Override
            protected void onPostExecute(String jsonText) {
                networkPhp(jsonText);
                if (scroll)
                    full_scroll();
            }
        }.execute("http://hackergame.example/hacker/community/post_comment_read.php","" + postId);
    }

    /**
     * Fills the header views from the first element of a JSON array with title, wdate, userName,
     * comment, indexer and imgsrc. Returns false for an empty array, a missing key, unparsable
     * text or any other exception, e.g. a null reply.
     */
    private boolean networkPhpStr(String jsonText) {//본문내용 받아옴
        boolean success ;
        try{
            success = true ;
            try{
                JSONArray ja = new JSONArray(jsonText);
                if(ja.length() == 0) success = false ;
                else{
                    JSONObject jo = ja.getJSONObject(0);
                    String Title = jo.getString("title");
                    String date = jo.getString("wdate");
                    poster = jo.getString("userName");
                    String comment = jo.getString("comment");
                    int indexer = jo.getInt("indexer");
                    img_src = jo.getString("imgsrc");
                    // JSONObject.getString yields the text "null" for a JSON null, and that text
                    // is shown as "Unknown".
                    if(poster.equals("null")||poster == null) poster = "Unknown";

                    // With an image, loading starts and the tap hint is shown; without one, the
                    // hint's whole container is removed.
                    if(!img_src.equals("")) {
                        getImgFromServer();
                        TextView img_explan_text = (TextView)findViewById(R.id.img_explan_text);
                        img_explan_text.setText("클릭 시 이미지 확대됩니다.");
                    }
                    if(img_src.equals("")){
                        LinearLayout img_explan_text_board = (LinearLayout)findViewById(R.id.img_explan_text_board);
                        img_explan_text_board.removeAllViews();
                    }
                    titleText.setText(Title);
                    userNameText.setText(poster);


                    datePost.setText(date + " 띠요옹  ");
                    commentText.setText(comment);

                }
            }catch(JSONException e){
                e.printStackTrace();
                success = false ;
            }
        }catch (Exception e){success = false;}
        return success ;
    }
    private void sendToast(String MSG, int length){
        Toast info_toast = Toast.makeText(this, MSG ,length );
        info_toast.show();
    }

    /**
     * Handles both reply kinds. "1", a write confirmation, returns true without touching views.
     * Anything else is parsed as a comment array, queued by indexer and rendered. An empty array
     * shows a placeholder and returns false, and a null reply lands in the outer catch as false.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean networkPhp(String jsonText) {// 댓글 관리: the reply of a comment read or write
        boolean success ;
        try{
            success = true ;
            if(jsonText.equals("1")){//댓글 성공
                success = true ;
            }else{
                try{
                    JSONArray ja = new JSONArray(jsonText);

                    for(int i = 0; i < ja.length();i++){
                        JSONObject jo = ja.getJSONObject(i);
                        String comment = jo.getString("comment");
                        String wdate = jo.getString("wdate");
                        String userName = jo.getString("userName");
                        int indexer = jo.getInt("indexer");
                        // Keeps one queue entry per indexer; e.g. a reply listing indexer 5 twice
                        // queues it once.
                        if(!comment_indexer.contains(indexer)) {
                            names.add(userName);
                            comments.add(comment);
                            wdates.add(wdate);
                            comment_indexer.add(indexer);
                        }

                    }
                    // No comments: the board is replaced by a single centered placeholder line,
                    // and false tells writeComment's caller path the write did not yield comments.
                    if(ja.length() == 0){
                        commentBoard.removeAllViews();
                        TextView tempText = new TextView(this);
                        tempText.setLayoutParams(new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        tempText.setTextColor(Color.parseColor("#5F5F5F"));
                        tempText.setPadding(10,15,10,2);
                        tempText.setTextSize(13);
                        tempText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        tempText.setText("덧글이 없습니다.");
                        commentBoard.addView(tempText);
                        return false ;
                    }
                    else {
                        // Arrays use the reply length, which matches the queue size when every
                        // entry was new; e.g. 3 comments give 3 slots each and 9 views on the
                        // board.
                        commentTextViews = new TextView[ja.length()];
                        wdateTextViews = new TextView[ja.length()];
                        nameTextViews = new TextView[ja.length()];

                        String wdate_pull = null;
                        String putName = null;
                        int indexer_temp;
                        int index = 0;

                        // The board is cleared and rebuilt from the drained queues, so each read
                        // replaces what was shown rather than appending to it.
                        commentBoard.removeAllViews();

                        // Polls all four queues once per comment and adds name, text and date
                        // views in that order, keeping the queues in step.
                        while (!comments.isEmpty()) {
                            wdate_pull = wdates.poll();
                            indexer_temp = comment_indexer.poll();
                            nameTextViews[index] = new TextView(this);
                            nameTextViews[index].setLayoutParams(new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            // E.g. indexers 4, 7, 5 leave lastIndexOfComment at 7.
                            if (indexer_temp > lastIndexOfComment)
                                lastIndexOfComment = indexer_temp;
                            nameTextViews[index].setTextColor(Color.parseColor("#707070"));
                            nameTextViews[index].setPadding(10, 5, 10, 0);
                            nameTextViews[index].setTextSize(13);
                            nameTextViews[index].setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            putName = names.poll();
                            nameTextViews[index].setText(putName);
                            commentBoard.addView(nameTextViews[index]);

                            commentTextViews[index] = new TextView(this);
                            commentTextViews[index].setLayoutParams(new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            commentTextViews[index].setTextColor(Color.parseColor("#000000"));
                            commentTextViews[index].setPadding(10, 5, 10, 2);
                            commentTextViews[index].setTextSize(15);
                            commentTextViews[index].setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            commentTextViews[index].setText(comments.poll());
                            commentBoard.addView(commentTextViews[index]);

                            wdateTextViews[index] = new TextView(this);
                            wdateTextViews[index].setLayoutParams(new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            wdateTextViews[index].setTextColor(Color.parseColor("#707070"));
                            wdateTextViews[index].setPadding(12, 0, 10, 35);
                            wdateTextViews[index].setTextSize(10);
                            wdateTextViews[index].setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            wdateTextViews[index].setText(wdate_pull);
                            commentBoard.addView(wdateTextViews[index]);
                            index++;
                        }
                    }
                }catch(JSONException  e){
                    e.printStackTrace();
                    // A parse failure mid-loop returns false and leaves any entries already queued
                    // for the next render.
                    return false ;
                }
                success = true ;
            }
        }catch (Exception e){
            e.printStackTrace();
            success = false;
        }
        return success ;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean networkPhpCLoud(String... addr) {// 댓글 관리
        PhpDown task = new PhpDown();
        String jsonText ;
        boolean success = false ;
        try{
            task.execute(addr);
            jsonText = task.get(); //Raw TEXT
            if(jsonText.length() != 2 ){
                try{
                    JSONArray ja = new JSONArray(jsonText);
                    JSONObject jo = ja.getJSONObject(0);
                    int lastIndex = jo.getInt("indexer");
                    if(lastIndexOfComment < lastIndex) success = true ;

                }catch(JSONException e){
                    e.printStackTrace();
                    success = true ;
                }
            }


        }catch (Exception e){
            e.printStackTrace();
            success = false;
        }
        return success ;
    }

    /**
     * Builds the image URL off the UI thread and posts the view work to handler. A malformed URL
     * is swallowed, leaving the image view unchanged.
     */
    private void getImgFromServer() {
        Thread t = new Thread(new Runnable(){
            public void run(){
                try {
                    final URL url = new URL("http://hackergame.example/hacker/community/uploads/" + img_src );

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            // The image is sized to the full screen width and a fixed 1000-pixel
                            // height, with padding set before the new layout params are applied.
                            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            int deviceWidth = displaymetrics.widthPixels;
                            Glide.with(postDetailContext).load(url).into(postedImg) ;
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)postedImg.getLayoutParams();
                            layoutParams.width = deviceWidth;
                            layoutParams.height = 1000;
                            postedImg.setPadding(80,10,80,30);
                            postedImg.setLayoutParams(layoutParams);
                            // Tapping opens ActivityImgMagnify with the full image URL in the
                            // "img_src" extra.
                            postedImg.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    soundManager.playClick();
                                    Intent Magnify_img = new Intent(ActivityPostDetail.this, ActivityImgMagnify.class);
                                    Magnify_img.putExtra("img_src", "http://hackergame.example/hacker/community/uploads/"+img_src );
                                    startActivity(Magnify_img);
                                }
                            });
                        }
                    });
                }
                catch(Exception e)
                {

                }
            }});
        t.start();
    }
    /**
     * Adds nothing beyond the superclass; the comments are reloaded only by onCreate and the
     * refresh actions.
     */
    @Override
    public void onResume(){
        super.onResume();
    }
}
