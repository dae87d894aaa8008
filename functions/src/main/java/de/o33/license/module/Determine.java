/*
 * Resolves a license file resource and hands it, with the first entry of the queue-name list, to
 * LicenseFileBO, which decrypts and checks it. On a valid license it sets the success flag and the
 * encoded user limit as outputs. Every failure is logged and leaves both outputs at their
 * defaults. When the check fails and the deactivate input is true, the running module instance is
 * switched off through the module registry.
 */
package de.o33.license.module;

import com.obmelix.starface.di.DIBaseExecutable;

import de.o33.license.bo.LicenseFileBO;
import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.ModuleInstanceProject;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.model.Visibility;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;
import de.vertico.starface.module.core.runtime.persistence.PersistenceException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.logging.Log;
import org.local.bouncycastle.openpgp.PGPException;

@Function(visibility = Visibility.Private)
public class Determine extends DIBaseExecutable {

	@Inject
	private Log log;
	
	@Inject
	private IRuntimeEnvironment context;
	
    @Inject
	private ModuleInstance thisInstance;
	
    @Inject
    private ModuleRegistry moduleRegistry;
    
	@InputVar(type = VariableType.FILE_RESOURCE)
	public String license;
	
	@InputVar(type = VariableType.LIST)
	public List<List<String>> iQueueNames;
	
	@InputVar(type = VariableType.BOOLEAN)
	public Boolean deactivateThisInstance = false;
	
	@OutputVar(type = VariableType.BOOLEAN)
	public boolean success = false;
	
	@OutputVar(type = VariableType.STRING)
	public String encMaxAllowedUsers = "";
	
	
	@Override
	protected void execute() {
		
		try {
			
			// Maps the resource name to a file; a null result means no such resource and is logged
			// as a missing license.
			File path = context.findResourceFile(license);
			
			// Only the first inner list of iQueueNames is used; an empty or null outer list throws
			// and ends in the generic catch below.
			if (path != null) {
				
				// decrypt and parse license file
				LicenseFileBO bo = new LicenseFileBO(context, path.getPath(), iQueueNames.get(0));
			
				// check it
				if(bo.isValid()) {

					// Outputs are set only after the validity check passes, so any failure leaves
					// false and an empty string.
					success = true;
					encMaxAllowedUsers = bo.getMaxAllowedUsersAsEncodedString();
					
				} else {
					bo.printInvalidReasons(log);
				}
				
			} else {
				log.error("\nMissing license.\n");
			}	
		} catch (IOException e) {
			log.error("\nError reading license.\n");
		} catch (PGPException e) {
			log.error("\nLicense file tampered.\n");
		} catch (PersistenceException e) {
			log.error("\nError persisting license data.\n");
		} catch (Exception e) {
			log.error("\nError in module.\n");
		}
		
		// Placed after the try block so that deactivation also follows failures that ended in an
		// exception.
		if (!success && deactivateThisInstance) { 
			deactivate();
		}
	}

    private void deactivate() {
    	
	    try {
			
	    	// An instance that is already disabled is skipped, which avoids needless registry
	    	// writes.
	    	if (!thisInstance.getDisabled()) {
			    	
	    		// The editable copy is fetched by id, its activation is set to false, and it is
	    		// then written back; any exception on this path is swallowed without logging.
	    		ModuleInstanceProject editableInstance = moduleRegistry.getInstance4Edit(thisInstance.getId());
	    	
		    	moduleRegistry.activateModuleInstance(editableInstance, false);
			
		    	Thread.sleep(100); // short pause between two mutating DB actions
		    	
		    	moduleRegistry.updateModuleInstance(editableInstance);
	    	}
	    	
	    } catch (Exception e) {
	    	// ignore
		}
	}

}
