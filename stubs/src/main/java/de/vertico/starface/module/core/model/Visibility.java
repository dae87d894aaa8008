package de.vertico.starface.module.core.model;

/**
 * Stand-in for STARFACE's visibility of a module function.
 */
public enum Visibility {
	Public, Private
}
