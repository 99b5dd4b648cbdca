/*
 * Callback that receives the string id of a selected item.
 */
package fr.rendatec.strasbourg.fragments.listeners;

public interface ItemSelectionListener {
    void onItemSelected(String id);
}
