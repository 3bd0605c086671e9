/*
 * Declares an empty interface with no methods for implementers to supply.
 */
package cn.peltetia.aresbook.ui.api;

public interface BackBan {
}
