/*
 * Runs a ten-question quiz on a ViewFlipper. Every tap goes to answer, which scores the current
 * question through addScore and the three subject adders, then flips to the next page. A later tap
 * writes the total, a letter grade and a randomized place among a random number of examinees, and
 * shows the tweet button; one more tap clears it all and the counter returns to 0. The score and
 * place left in the fields are what sendTweet puts into the tweet intent.
 */
package garnovio.theboxedlife;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class StageX3Activity extends Activity{

    private ViewFlipper flip;
    private Animation inFromTopAnimation;
    private Animation outToBottomAnimation;
    /**
     * Counts taps and so names the page being tapped: 0 is the page before the questions, 1 to 10
     * are questions, a tap at 11 fills in the results and a tap at 12 resets; it has to stay in
     * step with the flipper, since both advance once per tap.
     */
    private int questionNumber = 0;
    private int score =0;
    private int scoreKokugo = 0;
    private int scoreMath = 0;
    private int scoreArt = 0;
    /**
     * people and rank are set by setRank and read again by sendTweet; rank stays 0 until a result
     * has been shown.
     */
    private int people = 0;
    private int rank = 0;
    TextView scoreText;
    TextView gradeText;
    TextView rankText;
    TextView rankPeopleText;
    //for tweet
    Button tweetBtn;
    private final String TAG = StageX3Activity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stagex3);

        //flipper
        flip = (ViewFlipper) findViewById(R.id.stagex3flip);

        //flipperアニメーション
        inFromTopAnimation = AnimationUtils
                .loadAnimation(this, R.anim.top_out);
        outToBottomAnimation = AnimationUtils
                .loadAnimation(this, R.anim.bottom_in);
        // This pair of animations is used by every showNext call in answer.
        flip.setInAnimation(inFromTopAnimation);
        flip.setOutAnimation(outToBottomAnimation);

        //textView
        scoreText = (TextView)findViewById(R.id.scoreText);
        gradeText = (TextView)findViewById(R.id.gradeText);
        rankText = (TextView)findViewById(R.id.rankText);
        rankPeopleText = (TextView)findViewById(R.id.rankPeopleText);

    }

    @Override
    protected void onResume(){
        super.onResume();

        tweetBtn = (Button)findViewById(R.id.tweetBtn);
        // onResume runs on each return to the foreground, including coming back from the activity
        // started by sendTweet, so the button is hidden again then even while the results are
        // still on screen.
        tweetBtn.setVisibility(View.INVISIBLE);

    }

    public void answer(View v) {
        // Only taps on a question page are scored; taps on other pages, or from views other than
        // the four answer buttons, only advance.
        if (questionNumber >= 1 && questionNumber <= 10) {
            switch (v.getId()) {
                case R.id.a1:
                    addScore(1);
                    break;
                case R.id.a2:
                    addScore(2);
                    break;
                case R.id.a3:
                    addScore(3);
                    break;
                case R.id.a4:
                    addScore(4);
                    break;
            }
        }

        //結果表示
        if (questionNumber == 11) {
            // The tap made on page 11 writes the results just before the flipper moves to the next
            // page.
            scoreText.setText("" + score);
            setGrade(score);
            setRank(score);
            tweetBtn.setVisibility(View.VISIBLE);
        }
        //スコア初期化
        if (questionNumber == 12) {
            // Set to -1 so that the increment below brings it back to 0.
            questionNumber = -1;
            score = 0;
            scoreKokugo = 0;
            scoreMath = 0;
            scoreArt = 0;
            scoreText.setText("");
            gradeText.setText("");
            rankText.setText("");
            rankPeopleText.setText("");

        }
        questionNumber++;
        flip.showNext();
    }

    /**
     * These thresholds must stay in step with getTweetRank. Reachable totals run from 0 to 127, so
     * S needs at least 100 of 127.
     */
    public void setGrade(int s) {
        if (s < 30) {
            gradeText.setText("F");
        } else if (s < 50) {
            gradeText.setText("E");
        } else if (s < 60) {
            gradeText.setText("D");
        } else if (s < 65) {
            gradeText.setText("C");
        } else if (s < 70) {
            gradeText.setText("B");
        } else if (s < 100) {
            gradeText.setText("A");
        } else {
            gradeText.setText("S");
        }
    }

    public void setRank(int s) {
        // Math.random() * 8000 cast to int gives 0 to 7999, so people runs from 14239 to 22238 and
        // is drawn again for each result. Both texts add one, so a score of 127 reads as place 1.
        people = (int) (Math.random() * 8000) + 14239;
        rank = getRank(s, people);
        rankText.setText("" + (rank + 1));
        rankPeopleText.setText("" + (people+1));
    }

    /**
     * Maps a score to a place with two parabolas that meet at 46.5. Up to that point,
     * peo·x²/(46.5·127) is subtracted from peo. Above it, the place is peo·(127−x)²/(80.5·127),
     * which reaches 0 at 127. Both give about 0.634·peo at 46.5. Example: peo 20000 and x 100 give
     * 20000·729/10223.5 ≈ 1426.1, which is cast to 1426 and shown as 1427.
     */
    public int getRank(int x, int peo) {
        int r;
        final float threshold = 46.5f;
        final float max = 127;
        if (x <= threshold) {
            // At x 0 this is peo, which setRank shows as the same number as the head count, so a
            // zero score is last place.
            r = (int) (peo - (((peo * 2) / (threshold * max)) * x * x * 0.5f));
        } else {
            // -1 * (peo * 2) is an int, but dividing it by the float product turns the rest into
            // float arithmetic, so nothing is truncated before the final cast.
            r = (int) (-1 * (peo * 2) / ((max - threshold) * max) * (x - max) * (max - x) * 0.5f);
        }
        return r;
    }

    /**
     * Each question feeds one subject for every choice: 1, 2, 4, 6 and 9 go to Kokugo, 3 and 7 to
     * Math, and 5, 8 and 10 to Art. A choice outside 1 to 4 or a question outside 1 to 10 adds
     * nothing. Example: choice 4 on question 8 adds 22 to both score and scoreArt.
     */
    public void addScore(int choice) {
        switch (choice) {
            case 1:
                switch (questionNumber) {
                    case 1:
                        addScoreKokugo(8);
                        break;
                    case 2:
                        addScoreKokugo(2);
                        break;
                    case 3:
                        addScoreMath(0);
                        break;
                    case 4:
                        addScoreKokugo(8);
                        break;
                    case 5:
                        addScoreArt(6);
                        break;
                    case 6:
                        addScoreKokugo(4);
                        break;
                    case 7:
                        addScoreMath(2);
                        break;
                    case 8:
                        addScoreArt(-7);
                        break;
                    case 9:
                        addScoreKokugo(9);
                        break;
                    case 10:
                        addScoreArt(4);
                        break;
                }
                break;

            case 2:
                switch (questionNumber) {
                    case 1:
                        addScoreKokugo(1);
                        break;
                    case 2:
                        addScoreKokugo(18);
                        break;
                    case 3:
                        addScoreMath(5);
                        break;
                    case 4:
                        addScoreKokugo(0);
                        break;
                    case 5:
                        addScoreArt(7);
                        break;
                    case 6:
                        addScoreKokugo(20);
                        break;
                    case 7:
                        addScoreMath(4);
                        break;
                    case 8:
                        addScoreArt(2);
                        break;
                    case 9:
                        addScoreKokugo(-2);
                        break;
                    case 10:
                        addScoreArt(8);
                        break;
                }
                break;

            case 3:
                switch (questionNumber) {
                    case 1:
                        addScoreKokugo(7);
                        break;
                    case 2:
                        addScoreKokugo(0);
                        break;
                    case 3:
                        addScoreMath(8);
                        break;
                    case 4:
                        addScoreKokugo(13);
                        break;
                    case 5:
                        addScoreArt(3);
                        break;
                    case 6:
                        addScoreKokugo(8);
                        break;
                    case 7:
                        addScoreMath(5);
                        break;
                    case 8:
                        addScoreArt(8);
                        break;
                    case 9:
                        addScoreKokugo(7);
                        break;
                    case 10:
                        addScoreArt(9);
                        break;
                }
                break;

            case 4:
                switch (questionNumber) {
                    case 1:
                        addScoreKokugo(4);
                        break;
                    case 2:
                        addScoreKokugo(8);
                        break;
                    case 3:
                        addScoreMath(7);
                        break;
                    case 4:
                        addScoreKokugo(-4);
                        break;
                    case 5:
                        addScoreArt(15);
                        break;
                    case 6:
                        addScoreKokugo(3);
                        break;
                    case 7:
                        addScoreMath(4);
                        break;
                    case 8:
                        addScoreArt(22);
                        break;
                    case 9:
                        addScoreKokugo(6);
                        break;
                    case 10:
                        addScoreArt(4);
                        break;
                }
        }

    }

    /**
     * Each adder keeps score equal to the sum of the three subtotals; the subtotals are cleared
     * only in answer and are not shown by this class.
     */
    public void addScoreKokugo(int num) {
        score += num;
        scoreKokugo += num;
    }

    public void addScoreMath(int num) {
        score += num;
        scoreMath += num;
    }

    public void addScoreArt(int num) {
    score += num;
        scoreArt += num;
    }

    public void sendTweet(View v) {

        String mTweet = "";
        String mTitle;
        String mHashTag;
        // Only an exact ja_JP default locale gets the Japanese text; every other locale gets the
        // English one.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            mTitle = "第一回窮大実戦模試の結果が返ってきた。総合偏差値" +
                    score + "、" + getTweetRank(score) + "判定。" +
                    "席次は" + (rank + 1) + "位。";
            mHashTag = "#窮屈な人生";
        } else {
            mTitle = "The result of The Boxed Exam... Total score:" + score +
                    " Grade:" + getTweetRank(score) + " Rank:" + (rank + 1);
            mHashTag = "#TheBoxedLife";
        }
        String mUrl = "http://share.example/app";

        try{
            // Text and hashtag are encoded separately and joined by a literal +, which the query
            // decodes as a space between them.
            mTweet = "https://twitter.com/intent/tweet?text=" +
                    URLEncoder.encode(mTitle, "UTF-8") + "+" +
                    URLEncoder.encode(mHashTag, "UTF-8") + "&url=" +
                    URLEncoder.encode(mUrl, "UTF-8");
        }catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mTweet));
        startActivity(intent);
    }

    /**
     * Returns the same letters at the same thresholds as setGrade, for use in the tweet text.
     */
    public String getTweetRank(int s){
        if (s < 30) {
            return "F";
        } else if (s < 50) {
            return "E";
        } else if (s < 60) {
            return "D";
        } else if (s < 65) {
            return "C";
        } else if (s < 70) {
            return "B";
        } else if (s < 100) {
            return "A";
        } else {
            return "S";
        }
    }
}
