/*
 * Shows one test item: two question texts and a score that the user picks from an
 * ActScoreSelectView and that is mirrored in a text view. setScore pushes a value into the field,
 * the text and the selector. The selector's callback updates only the field and the text. So
 * getScore returns whichever value was set last by either path.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;

public class ActTestView extends RelativeLayout {

    private TextView scoreView;
    private ActScoreSelectView scoreSelectView;
    private TextView leftQuestionView;
    private TextView rightQuestionView;
    private int score;

    private Context context;

    public ActTestView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Use this for values set from code; it is the only path that also moves the selector.
     */
    public void setScore(int val) {
        this.score = val;
        scoreView.setText(String.valueOf(val));
        scoreSelectView.setRealTimeValue(val);
    }

    public void setQuestions(String left, String right) {
        leftQuestionView.setText(left);
        rightQuestionView.setText(right);
    }
    public int getScore(){
        return score;
    }

    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.act_test_view, null);
        scoreView = (TextView) view.findViewById(R.id.act_select_score);
        scoreSelectView = (ActScoreSelectView) view.findViewById(R.id.act_select_score_view);
        // Must follow the two lookups above, since setScore writes to both views; every item
        // starts at 0.
        setScore(0);
        scoreSelectView.setOnSelectClickListener(new ActScoreSelectView.OnSelectClickListener() {
            @Override
            public void onSelect(int val) {
                score = val;
                scoreView.setText(String.valueOf(score));
            }
        });
        leftQuestionView = (TextView) view.findViewById(R.id.act_select_question_left);
        rightQuestionView = (TextView) view.findViewById(R.id.act_select_question_right);
        addView(view);
    }
}
