/*
 * Marker class with no fields, usable only as a distinct type.
 */
package fr.rendatec.strasbourg.model;

public class Placeholder {
}
