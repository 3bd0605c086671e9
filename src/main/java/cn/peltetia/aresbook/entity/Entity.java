/*
 * Declares an empty class with no fields or methods.
 */
package cn.peltetia.aresbook.entity;

public class Entity {

}
