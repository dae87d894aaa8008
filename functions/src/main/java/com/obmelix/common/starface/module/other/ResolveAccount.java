package com.obmelix.common.starface.module.other;

import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;

@Function
public class ResolveAccount implements IBaseExecutable
{
	// Input

	// Definition of input variables. Each input parameter is an attribute of this class.
	// + Each input variable is annotated with the annotation @InputVar
	@InputVar public String loginId;
	
	// Output
	
	// Definition of output variables. Each output parameter is an attribute of this class
	// + Each output variable is annotated with the annotation @OutputVar.
	@OutputVar(type=VariableType.STARFACE_ACCOUNT)
	public Integer accountId;

	// The function to be executed
	@Override
	public void execute(IRuntimeEnvironment context) throws Exception
	{
		PersonAndAccountHandler personAndAccountHandler = context.provider().fetch(PersonAndAccountHandler.class);
		accountId = personAndAccountHandler.getAccountidByLogin(loginId);
	}
}
