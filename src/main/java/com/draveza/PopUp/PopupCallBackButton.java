package com.draveza.PopUp;

/**
 * Receives the button a popup from PopupClass was closed with.
 */
public interface PopupCallBackButton {

    /**
     * The first (positive) button was pressed.
     */
    void onFirstButtonClick();

    /**
     * The second (negative) button was pressed; only popups with a second label have one.
     */
    void onSecondButtonClick();
}
