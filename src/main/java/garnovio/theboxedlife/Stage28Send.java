/*
 * Collects a free-text idea for stage 28, posts it to a remote PHP endpoint on a background
 * thread, and can record the stage as cleared. Clicks route through answer(), which chooses by
 * view id whether to reopen the stage, flip a page, validate and upload the text, or store
 * result28 and show a goal dialog. The upload runnable reads the EditText, sends a form POST,
 * reports failures by toast through the main-thread handler, then advances the ViewFlipper.
 * onCreate must run first, because it builds the dialogs, the preferences editor and the view
 * references that answer() and the runnable use.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ad_stir.AdstirTerminate;
import com.ad_stir.AdstirView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class Stage28Send extends Activity {
    
    private AdstirView adstirView;
    /**
     * Created during construction on the UI thread, so runnables posted from the upload thread run
     * on the main thread, where toasts and view changes are allowed.
     */
    private final Handler handler = new Handler();
    private EditText editText;
    private ProgressDialog progressDialog;
    private ViewFlipper flip;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private LinearLayout layout = null;
    /**
     * Holds this activity so that toasts built inside anonymous Runnables get the activity as
     * their context, since this there refers to the runnable.
     */
    private Activity me;
    private Dialog goalDialog;
    
    /**
     * Dispatches on the clicked view's id; clicks on views with any other id do nothing.
     */
    public void answer(View v) {
        Intent i;
        switch (v.getId()) {
        case R.id.a1:
            i = new Intent(this, Stage28Activity.class);
            this.startActivity(i);
            break;
        case R.id.a2:
            // commit() writes the cleared flag synchronously before the goal dialog appears, so
            // leaving through either dialog button cannot lose it.
            this.editor.putBoolean("result28", true);
            this.editor.commit();
            this.goalDialog.show();
            break;
        case R.id.a0:
            // Only trimmed text of ten or more characters is sent; for example "  abc  " trims to
            // 3 and shows the too-short toast instead, in Japanese only when the default locale
            // equals Locale.JAPAN (ja_JP).
            if (this.editText.getText().toString().trim().length() >= 10) {
                this.progressDialog.show();
                // The network call runs on a new thread so the UI is not blocked; the progress
                // dialog stays up until the runnable dismisses it.
                new Thread(this.runnable).start();
            }
            else if (Locale.JAPAN.equals(Locale.getDefault())) {
                Toast.makeText(me, "短すぎます", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(me, "Too short.", Toast.LENGTH_SHORT).show();
            }
            
            break;
        case R.id.a1next:
            flip.showNext();
            break;
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The score is the trimmed length, while the comment is the untrimmed text, so "
            // hello world  " sends score 11 but keeps its spaces in comment.
            int score = editText.getText().toString().trim().length();
            String comment = editText.getText().toString();
            Log.d("Stage28", "idea = " + comment);
            // HTTP接続開始
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://ideas.example/sp/stage28_idea_arrival.php");
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
            nameValuePair.add(new BasicNameValuePair("submit_morika", "true"));
            nameValuePair.add(new BasicNameValuePair("score", (score) + ""));
            nameValuePair.add(new BasicNameValuePair("comment", comment + ""));
            try {
                // リクエストにエンコード済みのPOSTデータを登録
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
                // リクエスト送信(POST)
                HttpResponse response = httpclient.execute(httppost);
                
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                response.getEntity().writeTo(baos);

                // Any status other than 200, including other 2xx codes, counts as failure and
                // posts a retry toast to the main thread.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Log.d("sendScore", "success");
                }
                else {
                    Log.d("sendScore", "fail");
                    // Toastはメインスレッドで表示する
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(me, "送信に失敗しました。もう一度お試しください。", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                
            }
            catch (UnsupportedEncodingException e) {
                // Thrown if the UTF-8 charset is unsupported; it is only logged, with no toast.
                e.printStackTrace();
            }
            catch (IOException e) {
                // Connection and read failures land here and show the same retry toast as a
                // non-200 status.
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(me, "送信に失敗しました。もう一度お試しください。", Toast.LENGTH_LONG).show();
                    }
                });
            }
            
            // Reached after success and after both caught failures, so the dialog closes and the
            // flipper advances even when the idea was not delivered.
            progressDialog.dismiss();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    flip.showNext();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //タイトルバー非表示
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.stage28send);
        
        this.me = this;
        
        this.layout = (LinearLayout) findViewById(R.id.AdLayout28sendAdStir);
        this.adstirView = new AdstirView(this, "YOUR_ADSTIR_MEDIA_ID", 1);
        this.layout.addView(this.adstirView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        this.editText = (EditText) findViewById(R.id.editText28);
        
        this.progressDialog = new ProgressDialog(this);
        // Dialog texts are picked once at creation from the default locale, so a later locale
        // change does not update them.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            this.progressDialog.setTitle("送信中");
            this.progressDialog.setMessage("アイデアを送信しています…");
        }
        else {
            this.progressDialog.setTitle("Sending...");
            this.progressDialog.setMessage("Sending your idea...");
        }
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        
        this.flip = (ViewFlipper) findViewById(R.id.stage28sendflip);
        
        // Results live in the TheBoxedLifeResults file; the editor is created once here and reused
        // by every answer() call.
        this.pref = this.getSharedPreferences("TheBoxedLifeResults", MODE_PRIVATE);
        this.editor = this.pref.edit();
        
        this.goalDialog = new Dialog(this, R.style.dialog_notitle);
        this.goalDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 背景を暗くしない
        goalDialog.setContentView(R.layout.dialog_goal_n);
        // Dismissing before navigating keeps the dialog from outliving the window of the activity
        // that finish() closes.
        goalDialog.findViewById(R.id.go_back).setOnClickListener(
            new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    goalDialog.dismiss();
                    backIntent();
                }
            }
        );
        goalDialog.findViewById(R.id.next_stage).setOnClickListener(
            new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    goalDialog.dismiss();
                    stage29Intent();
                }
            }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdstirTerminate.init(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        
        switch (keyCode) {
        // Back closes this activity without starting another screen and returns false rather than
        // reporting the key as handled.
        case KeyEvent.KEYCODE_BACK:
            this.finish();
            result = false;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        
        return result;
    }
    
    /**
     * Opens the title screen and finishes this activity so it is not left on the back stack.
     */
    public void backIntent() {
        Intent backIntent = new Intent(this, TheBoxedLifeActivity.class);
        startActivity(backIntent);
        finish();
    }
    
    /**
     * Opens stage 29 and finishes this activity, so pressing back there does not return to the
     * idea form.
     */
    public void stage29Intent() {
        Intent stage29Intent = new Intent(this, Stage29Activity.class);
        startActivity(stage29Intent);
        finish();
    }
    
}
