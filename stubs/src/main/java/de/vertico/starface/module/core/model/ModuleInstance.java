package de.vertico.starface.module.core.model;

/**
 * Stand-in for an instance of a STARFACE module, a row of table moduleinstance.
 */
public class ModuleInstance {

	private final String id;

	protected boolean disabled;

	public ModuleInstance(String id, boolean disabled) {
		this.id = id;
		this.disabled = disabled;
	}

	public String getId() {
		return id;
	}

	public boolean getDisabled() {
		return disabled;
	}
}
