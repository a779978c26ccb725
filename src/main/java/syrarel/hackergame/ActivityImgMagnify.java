/*
 * Shows the image whose URL arrives in the "img_src" extra inside a ZoomView that zooms up to 4x,
 * and loads a banner ad below it. The save button plays a click, asks for storage permissions on
 * newer Android, and, if both are granted, runs ImageDownload on the same URL. ImageDownload
 * streams the bytes into a timestamp-named .jpg under /bs_download on external storage. Its saved
 * flag then makes onPostExecute choose between a failure toast and a success toast followed by a
 * media scan broadcast.
 */
package syrarel.hackergame;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.polidea.view.ZoomView;

public class ActivityImgMagnify extends AppCompatActivity {

    /**
     * Built when the activity is constructed on the main thread, so posted runnables run there.
     */
    Handler handler = new Handler();
    String img_src;

    SoundManager soundManager;
    /**
     * Set to true once a download starts and never reset, so the button saves at most once per
     * screen, even when that one download fails.
     */
    boolean downed = false;
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_magnify);
        mActivity = this;
        soundManager = new SoundManager(this);
        final Button saveBtn = (Button) findViewById(R.id.save_img_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downed == false) {
                    soundManager.playClick();
                    // On API 23 and up, the request dialog is asynchronous, and the check below
                    // runs at once. On a first tap without grants, nothing downloads, and a later
                    // tap after granting is needed. Below API 23, permissions are granted at
                    // install, so the check passes directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermissions();
                    }
                    if (checkPermissionBoolean() == true) {
                        new ImageDownload().execute(img_src);
                        downed = true;
                    }
                }
            }
        });
        ImageView go_to_menu = (ImageView) findViewById(R.id.goBackList);
        go_to_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playClick();
                finish();
            }
        });
        // The launching intent must carry extras. With no extras, getExtras returns null and this
        // line throws.
        img_src = getIntent().getExtras().getString("img_src");
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view can be attached to the ZoomView below instead.
        View v = inflater.inflate(R.layout.zoom_item, null, false);
        LinearLayout.LayoutParams rel_btn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);


        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);


        ZoomView zoomView = new ZoomView(this);
        zoomView.addView(v);
        zoomView.setLayoutParams(rel_btn);
        zoomView.setMaxZoom(4f);

        ImageView img = (ImageView) v.findViewById(R.id.zoomed_img);
        Glide.with(this).load(img_src).into(img);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.zoom_view_magnify);
        // 확대/축소 가능한 ZoomView를 컨테이너 레이아웃에 추가함
        container.addView(zoomView);

    }

    /**
     * Asks for both storage permissions together, with request code 1052, if either one is
     * missing.
     */
    private void checkPermissions() {
        int readPermissionResult = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionResult = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPermissionResult != PackageManager.PERMISSION_GRANTED
                || writePermissionResult != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1052);
        }
    }

    /**
     * Returns true only when both read and write are granted.
     */
    private boolean checkPermissionBoolean() {
        int readPermissionResult = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionResult = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPermissionResult != PackageManager.PERMISSION_GRANTED
                || writePermissionResult != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else
            return true;
    }

    private void sendToast(String text, int length) {
        Toast info_toast = Toast.makeText(this, text, length);
        info_toast.show();
    }

    private class ImageDownload extends AsyncTask<String, Void, Void> {
        /**
         * Starts as the URL, but doInBackground replaces it with the timestamp before any use, and
         * onPostExecute reads that value to rebuild the saved path.
         */
        private String fileName = img_src;
        private final String SAVE_FOLDER = "/bs_download";
        /**
         * Set once the whole image is written, so a failed download is not reported as done.
         */
        private boolean saved = false;


        @Override
        protected Void doInBackground(String... params) {
            String savePath = Environment.getExternalStorageDirectory().toString() + SAVE_FOLDER;
            File dir = new File(savePath);


            if (!dir.exists())

                dir.mkdirs();

            Date day = new Date();
            // The pattern gives names of the form yyyyMMdd_HHmmss plus ".jpg". Two saves within
            // the same second get the same name, and the later one overwrites the earlier.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
            fileName = sdf.format(day);

            String fileUrl = params[0];


            File file = new File(savePath + "/" + fileName);
            if (!file.exists()) {
            }
            // From here, savePath is the full file path, not the folder.
            savePath += "/" + fileName + ".jpg"; // 파일 이름 지정하고 싶을시 저장되는 파일 이름 지정해줌

            try {
                URL imgUrl = new URL(fileUrl);
                HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                int len = conn.getContentLength();
                // The buffer is sized from the server's Content-Length, or 8 KB when the server
                // sends none (-1). Reads copy up to that many bytes at a time until read returns 0
                // or -1 at end of stream.
                byte[] tmpByte = new byte[len > 0 ? len : 8192];
                InputStream is = conn.getInputStream();
                file = new File(savePath);
                FileOutputStream fos = new FileOutputStream(file);
                int read;
                for (; ; ) {
                    read = is.read(tmpByte);
                    if (read <= 0) {
                        break;
                    }
                    fos.write(tmpByte, 0, read);
                }
                is.close();
                fos.close();
                conn.disconnect();
                // Any exception from the URL, the connection or the file write jumps to the catch
                // with saved still false.
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the toasts can be shown from here.
            if (!saved) {
                sendToast("다운에 실패했습니다", Toast.LENGTH_SHORT);
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendToast("다운이 완료했습니다", Toast.LENGTH_SHORT);
                }
            });
            // Rebuilds the same path that doInBackground wrote, from the shared fileName.
            String targetDir = Environment.getExternalStorageDirectory().toString() + SAVE_FOLDER;
            File file = new File(targetDir + "/" + fileName + ".jpg");
            // Asks the media scanner to index the new file so gallery apps list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        }
    }
}
