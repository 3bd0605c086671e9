/*
 * Empty serializable type with no fields, constructors or methods of its own.
 */
package cn.peltetia.aresbook.model;

import java.io.Serializable;

public class AbTeamPlayer implements Serializable{

}
