package com.obmelix.common.starface.module.other;

import de.starface.core.component.config.ConfigComponent;
import de.vertico.starface.module.core.model.Visibility;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

/**
 * Returns a boolean that indicates, if an HTTP call is forced to HTTPS within the Admin Access.
 * @return True, if the redirect to https is enabled.
 */
@Function (name = "IsRedirectToHttpsForced", visibility = Visibility.Private)
public class IsRedirectToHttpsForced implements IBaseExecutable {
	
	@OutputVar (label = "isRedirectForced")
	public boolean redirectForced = false;
	

	@Override
	public void execute (IRuntimeEnvironment context) throws Exception	{   
		ConfigComponent configComponent = context.provider().fetch(ConfigComponent.class);
		this.redirectForced = configComponent.getSetupValueAsBoolean("webserver.redirectToHttps", false);
	}
}
