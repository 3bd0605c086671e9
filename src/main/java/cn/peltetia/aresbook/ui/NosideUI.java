/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package cn.peltetia.aresbook.ui;

public class NosideUI {
}
