/*
 * A final BaseView subclass that adds no fields or methods of its own.
 */
package helpers;

import core.BaseView;

public final class CustomView extends BaseView {
}
