package com.cyrovia.md5.record;

import java.io.Serializable;

/**
 * One line of a text animation and its look: the text, the font colour (#RRGGBB or #AARRGGBB),
 * the size in sp and whether it is bold. It travels between the screens as a Serializable extra.
 */
public class StyleEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String fontColor = "#000000";
    private int fontSize = 20;
    private boolean bold;

    public StyleEntity() {
    }

    public StyleEntity(String title) {
        this.title = title;
    }

    public StyleEntity(String title, String fontColor, int fontSize, boolean bold) {
        this.title = title;
        this.fontColor = fontColor;
        this.fontSize = fontSize;
        this.bold = bold;
    }

    public String getTitle() {
        return title;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }
}
