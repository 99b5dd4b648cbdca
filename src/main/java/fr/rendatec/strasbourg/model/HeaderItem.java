/*
 * Empty type used only as a distinct class with no data.
 */
package fr.rendatec.strasbourg.model;

public class HeaderItem {}
