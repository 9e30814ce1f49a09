/*
 * Runs a CAT questionnaire as eight pages, one ActTestView each, shown one at a time in a frame
 * with slide animations. Next and back buttons, and the back key, move a shared currentIndex. On
 * the last page, next adds up and joins the scores and submits them. On success the answer is
 * posted as a SessionInfo on the bus and CATResultActivity opens with the score. If no user is
 * loaded, a login prompt appears and LoginActivity opens after a delay, unless a UserInfoDbModel
 * event on the bus cancels it first.
 */
package com.dalvizo.copd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.SessionInfo;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.SaveCatData;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.helper.ActivityNavigator;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.view.ActTestView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.litepal.crud.DataSupport;

public class CATActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Zero-based index of the visible page; the title shows it plus one.
     */
    private int							currentIndex	= 0;
    private FrameLayout					contentFrame;
    private TextView					backView;
    private TextView					titleView;
    private Button						nextBtn;
    private ActivityNavigator			navigator;
    /**
     * Built once in initArgs and reused, so a page keeps its selection when the user goes back and
     * forth.
     */
    private ArrayList<ActTestView>		questions		= new ArrayList<>();
    private String[]					leftTexts, rightTexts;
    private ActTestView					currentQuestion;
    private View						loginTipsView;
    private String						catPostId;
    /**
     * Handles message 0 by opening the login screen with a slide-up animation; the delayed
     * Runnable in initViews sends it.
     */
    private Handler						loginHandler	= new Handler() {

															@Override
															public void handleMessage(Message msg) {
																super.handleMessage(msg);
																if (msg.what == 0) {
																	navigator.navigateTo(LoginActivity.class);
																	overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
																}
															}
														};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cat_layout);
        initArgs();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both the delayed Runnable and any queued message, so login does not open after
        // this screen is gone.
        loginHandler.removeCallbacksAndMessages(null);
        NavigatorHolder.getBus().unregister(this);
    }

    @Subscribe
    public void loginStatus(UserInfoDbModel userInfo) {
        try {
            this.userInfo = DataSupport.findFirst(UserInfoDbModel.class);
            loginHandler.removeCallbacksAndMessages(null);
            hideLoginTips();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void initArgs() {
        navigator = new ActivityNavigator(this);
        // The bus registration starts here and is undone in onDestroy.
        NavigatorHolder.getBus().register(this);
        catPostId = getIntent().getStringExtra("cat_post_id");
        leftTexts = getResources().getStringArray(R.array.act_question_left);
        rightTexts = getResources().getStringArray(R.array.act_question_right);
        // Builds exactly eight pages, so both string arrays need at least eight entries; entry i
        // supplies the left and right texts of question i.
        for (int i = 0; i < 8; i++) {
            ActTestView testView = new ActTestView(this);
            testView.setQuestions(leftTexts[i], rightTexts[i]);
            questions.add(testView);
        }
    }

    private void initViews() {
        backView = findView(R.id.act_title_back);
        backView.setOnClickListener(this);
        titleView = findView(R.id.act_title_text);
        titleView.setText("CAT测评" + (currentIndex + 1));
        nextBtn = findView(R.id.act_next_btn);
        nextBtn.setOnClickListener(this);
        contentFrame = findView(R.id.act_frame);
        // Type 0 adds the first page without an animation.
        showQuestion(currentIndex, 0);
        if (userInfo == null) {
            showLoginTips("登录");
            // Two steps: the Runnable waits ActivityNavigator.defaultInterval, then sends message
            // 0 to loginHandler, which opens LoginActivity.
            loginHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loginHandler.sendEmptyMessage(0);
                }
            } , ActivityNavigator.defaultInterval);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_next_btn:
                // On the last page (index 7) next submits the total and the joined answers instead
                // of advancing.
                if (currentIndex == questions.size() - 1) {
                    int score = sumScores(questions);
                    String answerString = joinScores(questions);
                    submitAssessment(catPostId, score, answerString);
                } else {
                    currentIndex++;
                    titleView.setText("CAT测评" + (currentIndex + 1));
                    // Type 2 slides forward: the old page leaves to the left and the new one
                    // enters from the right.
                    showQuestion(currentIndex, 2);
                }
                break;
            case R.id.act_title_back:
                // Back on the first page closes the screen; otherwise type 1 slides to the
                // previous page.
                if (currentIndex == 0) {
                    finish();
                } else {
                    currentIndex--;
                    titleView.setText("CAT测评" + (currentIndex + 1));
                    showQuestion(currentIndex, 1);
                }
                break;
            case R.id.login_tips_text:
                if (userInfo == null) {
                    navigator.navigateTo(LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (currentIndex == 0) {
                finish();
            } else {
                currentIndex--;
                titleView.setText("CAT测评" + (currentIndex + 1));
                showQuestion(currentIndex, 1);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Joins page scores in page order. For example 1, 2 and 0 build "1,2,0," and the last comma is
     * cut to give "1,2,0"; an empty list gives "".
     */
    private String joinScores(ArrayList<ActTestView> questions) {
        StringBuffer sb = new StringBuffer();
        if (questions == null) return sb.toString();
        for (int i = 0; i < questions.size(); i++) {
            sb.append(questions.get(i).getScore());
            sb.append(",");
        }
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : sb.toString();
    }

    /**
     * Plain sum of page scores; for example eight pages scoring 3 each give 24. A null or empty
     * list gives 0.
     */
    private int sumScores(ArrayList<ActTestView> questions) {
        int result = 0;
        if (questions == null || questions.size() <= 0) return result;
        for (int i = 0; i < questions.size(); i++) {
            result += questions.get(i).getScore();
        }
        return result;
    }

    /**
     * Carries the score and the answer string in the posted SessionInfo.
     */
    private void postAnswer(String score, String answer) {
        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.setScore(score);
        sessionInfo.setAnswers(answer);
        NavigatorHolder.getBus().post(sessionInfo);
    }

    /**
     * The parameter hides the field of the same name. type 0 means no animation, 1 going back and
     * 2 going forward. Only the frame's first child is removed, with its exit animation, before
     * the chosen page is added.
     */
    private void showQuestion(int currentIndex, int type) {
        if (contentFrame.getChildCount() > 0) {
            View view = contentFrame.getChildAt(0);
            if (type == 1) {
                view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.out_to_right));
            } else if (type == 2) {
                view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.out_to_left));
            }
            contentFrame.removeView(view);
        }
        currentQuestion = questions.get(currentIndex);
        if (type == 1) {
            currentQuestion.setAnimation(AnimationUtils.loadAnimation(this, R.anim.in_from_left));
        } else if (type == 2) {
            currentQuestion.setAnimation(AnimationUtils.loadAnimation(this, R.anim.in_from_right));
        }
        contentFrame.addView(currentQuestion);
    }

    private void submitAssessment(String pid, final int score, final String answer) {
        showLoading();
        // Sends the post id, the fixed type value "10", the total score and the comma-joined
        // answers.
        ApiClient.getInstance(this).saveAct(pid, String.valueOf(10), String.valueOf(score), answer, new Callback<SaveCatData>() {

            @Override
            public void onResponse(Call<SaveCatData> call, Response<SaveCatData> response) {
                if (response.isSuccessful()) {
                    SaveCatData data = response.body();
                    int code = ParseUtils.parseInt(data.errorCode);
                    if (code == 0) {
                        // The bus event goes out before the result screen opens with the score and
                        // the id returned by the server; this screen then finishes so back does
                        // not return to the questionnaire.
                        postAnswer(String.valueOf(score), answer);
                        Intent intent = new Intent(CATActivity.this, CATResultActivity.class);
                        intent.putExtra("cat_result_score", score);
                        intent.putExtra("intent_assess_post_id", data.id);
                        startActivity(intent);
                        CATActivity.this.finish();
                    } else {
                        showToast(ErrorUtils.getErrorMessage(data));
                    }
                } else {
                    showToast(ErrorUtils.getErrorMessage(ErrorUtils.REQUEST_FAILED));
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<SaveCatData> call, Throwable t) {
                showToast(ErrorUtils.getErrorMessage(ErrorUtils.networkError));
                hideLoading();
            }
        });
    }

    private void showLoginTips(String content) {
        // Inflates the ViewStub only once; later calls just show the view it created.
        if (loginTipsView != null) {
            loginTipsView.setVisibility(View.VISIBLE);
        } else {
            ViewStub stub = (ViewStub) findViewById(R.id.act_login);
            if (stub != null) {
                loginTipsView = stub.inflate();
                TextView tipsText = (TextView) loginTipsView.findViewById(R.id.login_tips_text);
                tipsText.setOnClickListener(this);
                // HTML font tags colour the leading word white and the given content blue.
                String tips = "<font color='#ffffff'>请</font><font color='#07A3FF'>" + content + "</font>";
                tipsText.setText(Html.fromHtml(tips));
                RelativeLayout tipsLayout = (RelativeLayout) loginTipsView.findViewById(R.id.login_tips_relative);
                tipsLayout.setOnClickListener(this);
                tipsLayout.setEnabled(false);
            }
        }
    }

    private void hideLoginTips() {
        if (loginTipsView != null) {
            loginTipsView.setVisibility(View.GONE);
        }
    }
}
