/*
 * Serializable base type whose only member is the serialization version identifier.
 */
package cn.peltetia.aresbook.model;

import java.io.Serializable;

public class SuperBean implements Serializable
{
	protected static final long serialVersionUID = 1L;

}
