package com.draveza.model;

/**
 * One entry of the main menu or of a sub-menu. The image name picks both the icon and the screen
 * the entry opens (see Utility).
 */
public class MenuData {
    private String mId;
    private String menuName;
    private String imageName;
    // 1 when the entry opens a sub-menu
    private int isSubmenu;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getIsSubmenu() {
        return isSubmenu;
    }

    public void setIsSubmenu(int isSubmenu) {
        this.isSubmenu = isSubmenu;
    }
}
