/*
 * Renders the steps as marked, coloured text in a TextView. The library's StateProgressBar is
 * instead a View that draws circles and labels itself and reads its own XML styling attributes,
 * which this stub ignores.
 */
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the StateProgressBar library (not served by any registry here): a text stepper.
 * Done steps are marked with a check in the foreground colour, the current one with a dot in the
 * description colour, later ones stay grey.
 */
public class StateProgressBar extends TextView {
    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String[] descriptions = new String[0];
    private int current = 1;
    private boolean allCompleted;
    private int foregroundColor = Color.DKGRAY;
    private int descriptionColor = Color.DKGRAY;

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateDescriptionData(String[] descriptions) {
        this.descriptions = descriptions;
        render();
    }

    public void setCurrentStateNumber(StateNumber state) {
        current = state.getValue();
        render();
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
        render();
    }

    public void setCurrentStateDescriptionColor(int color) {
        descriptionColor = color;
        render();
    }

    public void setAllStatesCompleted(boolean completed) {
        allCompleted = completed;
        render();
    }

    private void render() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < descriptions.length; i++) {
            boolean done = allCompleted || i + 1 < current;
            boolean now = !allCompleted && i + 1 == current;
            int start = text.length();
            text.append(i > 0 ? "  " : "").append(done ? "\u2713 " : now ? "\u25CF " : "\u25CB ").append(descriptions[i]);
            text.setSpan(new ForegroundColorSpan(done ? foregroundColor : now ? descriptionColor : Color.GRAY), start, text.length(), 0);
        }
        setText(text);
    }
}
