package com.lqua.speedlib.style;

/** Stand-in for the speed-up overlay's look (com.lqua.speedlib.style). */
public interface CustomDialogUIInterface {
    int buttonPressColor();

    int buttonNormalColor();

    int buttonStrokeColor();

    int buttonTextColor();

    int noticeTextColor();

    String noticeText();

    float stepping();
}
