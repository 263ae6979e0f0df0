package com.draveza.services;

/**
 * Keys of the intent extras passed between screens.
 */
public class Constants {

    // Screen title; set by the dashboard and the drawer
    public static final String INTENT_MENU_NAME = "intent_menu_name";
    // Id of the menu whose sub-items SubMenuActivity loads
    public static final String INTENT_MENU_ID = "intent_menu_id";
    // Screen title of a screen opened from the sub-menu
    public static final String INTENT_SUB_MENU_NAME = "intent_sub_menu_name";
}
