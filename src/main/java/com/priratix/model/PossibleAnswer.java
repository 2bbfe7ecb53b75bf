package com.priratix.model;

/**
 * One option of a choice question and whether the user picked it.
 */
public class PossibleAnswer {

    private String text;
    private boolean chosen;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
