// Plain stand-in for the unidentified library base class of helpers.CustomView; nothing creates or reads one.
package core;

public class BaseView {
}
