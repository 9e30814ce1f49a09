/*
 * Robolectric tests for shared custom views: the ACT score dial, the profile rows set up from XML
 * attributes, the main title bar, the gender picker dialog and the auto-link text view. The views
 * are built in code on one activity. They are driven with measure calls, synthetic MotionEvents
 * and clicks, then checked through their child views and listeners.
 */
package com.dalvizo.copd.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.widget.autolinkview.AutoLinkMode;
import com.dalvizo.copd.widget.autolinkview.AutoLinkTextView;
import com.dalvizo.copd.widget.autolinkview.OnAutoLinkClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The system density turns the dp sizes used in the dial geometry into the pixels the touch
     * coordinates need.
     */
    private final float density = Resources.getSystem().getDisplayMetrics().density;

    /** Taps the dial at an angle from straight up (clockwise positive) inside its ring. */
    private int scoreForTapAt(double degreesFromTop) {
        ActTestView test = new ActTestView(activity);
        ActScoreSelectView dial = (ActScoreSelectView) test.findViewById(R.id.act_select_score_view);
        // The dial is only measured, never laid out or attached, so it must take its geometry from
        // the 600 px width given here.
        dial.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float center = 300;
        // At density 1: (600 - 100) / 2 = 250 px.
        float radius = (600 - 100 * density) / 2;
        // At density 1: (250 - 20 + 300) / 2 = 265 px from the centre.
        float distance = (radius - 20 * density + center) / 2;
        double a = Math.toRadians(degreesFromTop);
        // The angle is measured clockwise from straight up: x grows with the sine and y shrinks
        // with the cosine, so 0° is above the centre and 90° is to its right.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (float) (center + distance * Math.sin(a)), (float) (center - distance * Math.cos(a)), 0));
        return test.getScore();
    }

    @Test
    public void catDialScoresTheSectorTapped() {
        // One angle for each score, from far left (-80°) to far right (80°), with scores 0 to 5
        // rising clockwise.
        assertEquals(0, scoreForTapAt(-80));
        assertEquals(1, scoreForTapAt(-45));
        assertEquals(2, scoreForTapAt(-15));
        assertEquals(3, scoreForTapAt(15));
        assertEquals(4, scoreForTapAt(45));
        assertEquals(5, scoreForTapAt(80));
    }

    @Test
    public void catDialIgnoresATapOffTheRing() {
        ActTestView test = new ActTestView(activity);
        test.setScore(4);
        View dial = test.findViewById(R.id.act_select_score_view);
        dial.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // (300, 290) is 10 px above the centre, far inside the ring, so the score set before stays
        // 4, and so does its label.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 290, 0));
        assertEquals(4, test.getScore());
        assertEquals("4", ((TextView) test.findViewById(R.id.act_select_score)).getText().toString());
    }

    @Test
    public void profileRowsTakeTheirLookFromXmlAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemTitleText, "身高")
                .addAttribute(R.attr.itemHintText, "请选择")
                .addAttribute(R.attr.itemValueColor, "#ff112233")
                .addAttribute(R.attr.itemHintColor, "#ff445566")
                .addAttribute(R.attr.itemLineColor, "#ff00ff00")
                .addAttribute(R.attr.itemMaxLength, "3")
                .build();
        // The same attributes feed both row types. itemMaxLength 3 is checked on the edit row,
        // where "12345" is cut to "123".
        SelectPefItemView select = new SelectPefItemView(activity, attrs);
        assertEquals("身高", ((TextView) select.findViewById(R.id.edit_item_title)).getText().toString());
        TextView hint = (TextView) select.findViewById(R.id.edit_item_value_hint);
        assertEquals("请选择", hint.getText().toString());
        assertEquals(0xff445566, hint.getCurrentTextColor());
        assertEquals(0xff112233, select.getEditView().getCurrentTextColor());
        assertEquals(0xff00ff00, ((ColorDrawable) select.findViewById(R.id.edit_item_line).getBackground()).getColor());
        select.setValue("170");
        // Setting a value must clear the hint text.
        assertEquals("", hint.getText().toString());

        EditPefItemView edit = new EditPefItemView(activity, attrs);
        assertEquals(0xff00ff00, ((ColorDrawable) edit.findViewById(R.id.edit_item_line).getBackground()).getColor());
        edit.setValue("12345");
        assertEquals("123", edit.getValue());
    }

    @Test
    public void mainTitleWithoutColorOrSizeIsStillShown() {
        MainTitleView declared = new MainTitleView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mainTitleText, "首页").build());
        TextView title = (TextView) declared.findViewById(R.id.main_title);
        assertEquals("首页", title.getText().toString());
        assertNotEquals(0, title.getCurrentTextColor());
        // In the declared case only a non-zero colour is required, not a particular one. Without
        // attributes the size must be 16, and getTextSize reports pixels.
        assertEquals(16f, ((TextView) new MainTitleView(activity).findViewById(R.id.main_title)).getTextSize(), 0f);
    }

    @Test
    public void genderPickerReturnsTheItemTurnedTo() {
        GenderPickerDialog picker = new GenderPickerDialog(activity);
        picker.setItems(0, new ArrayList<>(Arrays.asList("女", "男")));
        final String[] chosen = new String[1];
        picker.setListener(new GenderPickerDialog.OnGenderSelectListener() {
            @Override
            public void onSelected(String gender) {
                chosen[0] = gender;
            }
        });
        picker.show();
        View wheel = picker.findViewById(R.id.gender_wheelView);
        // The test takes one wheel item as 40 dp; dragging up by that height turns the wheel one
        // item, from index 0 ("女") to 1 ("男").
        float itemHeight = 40 * activity.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 150, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 150 - itemHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 150 - itemHeight, 0));
        picker.findViewById(R.id.gender_finish_btn).performClick();
        // The finish button must report the item turned to and close the dialog.
        assertEquals("男", chosen[0]);
        assertEquals(false, picker.isShowing());
    }

    @Test
    public void autoLinkTextFindsTheLinkAndReportsItsTap() {
        AutoLinkTextView text = new AutoLinkTextView(activity, null);
        final String[] tapped = new String[1];
        text.setAutoLinkOnClickListener(new OnAutoLinkClickListener() {
            @Override
            public void onAutoLinkClick(AutoLinkMode mode, String matchedText) {
                tapped[0] = matchedText;
            }
        });
        text.addAutoLinkMode(AutoLinkMode.MODE_URL);
        text.setAutoLinkText("请看 https://example.com/a?b=1 谢谢");
        // Exactly one ClickableSpan is expected for the URL; calling its onClick stands in for a
        // tap.
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(text);
        assertEquals("https://example.com/a?b=1", tapped[0]);

        // With no modes left, the same text yields no spans, so a mode has to be added before
        // setAutoLinkText for links to be found.
        text.clearAutoLinkModes();
        text.setAutoLinkText("请看 https://example.com/a?b=1 谢谢");
        assertEquals(0, ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class).length);
    }
}
