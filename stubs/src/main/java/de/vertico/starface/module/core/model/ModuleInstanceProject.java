package de.vertico.starface.module.core.model;

/**
 * Stand-in for the editable copy of a module instance.
 */
public class ModuleInstanceProject extends ModuleInstance {

	public ModuleInstanceProject(String id, boolean disabled) {
		super(id, disabled);
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
