/*
 * Callback that lets a fragment report an interaction, passing one string.
 */
package cn.peltetia.aresbook.listener;

public interface OnFragmentInteractionListener {
	void onFragmentInteraction(String name);
}
