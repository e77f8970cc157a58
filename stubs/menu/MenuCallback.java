// Plain stand-in for androidx.appcompat.view.menu.MenuPresenter.Callback (AppCompat is not used).
package menu;

public interface MenuCallback {
    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    boolean onOpenSubMenu(MenuBuilder subMenu);
}
