// Plain stand-in for androidx.appcompat.view.menu.MenuBuilder, only named as a parameter type (AppCompat is not used).
package menu;

public class MenuBuilder {
}
