package de.vertico.starface.module.core;

import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.module.core.model.ModuleInstanceProject;

/**
 * Stand-in for STARFACE's registry of module instances, kept in table moduleinstance.
 */
public class ModuleRegistry {

	private final StarfaceDataSource db = new StarfaceDataSource();

	/** the editable copy of an instance, or null */
	public ModuleInstanceProject getInstance4Edit(String id) {
		return db.first(row -> new ModuleInstanceProject(row.getString(1), row.getBoolean(2)),
				"SELECT id, disabled FROM moduleinstance WHERE id = ?", id);
	}

	public void activateModuleInstance(ModuleInstanceProject instance, boolean active) {
		instance.setDisabled(!active);
		updateModuleInstance(instance);
	}

	public void updateModuleInstance(ModuleInstanceProject instance) {
		db.update("UPDATE moduleinstance SET disabled = ? WHERE id = ?", instance.getDisabled(), instance.getId());
	}
}
