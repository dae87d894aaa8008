package de.vertico.starface.module.core.model;

/**
 * Stand-in for STARFACE's types of a function's variables.
 */
public enum VariableType {
	STRING, NUMBER, BOOLEAN, LIST, DATE_TIME, FILE_RESOURCE, STARFACE_ACCOUNT, STARFACE_USER
}
