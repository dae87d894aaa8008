package de.vertico.starface.module.core.runtime;

import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Does the host's part for one function in the stand-in PBX:
 * FunctionRunner CLASS [--call] [--instance=ID] [name=value ...]
 * creates the function, sets its inputs, runs it (for a call, or within the module instance ID) and prints
 * each output as name=value. A list input is given as items split by ',', a list of lists as rows split by ';'.
 */
public class FunctionRunner {

	public static void main(String[] args) throws Exception {
		IBaseExecutable function = (IBaseExecutable) Class.forName(args[0]).getConstructor().newInstance();
		UUID channelId = null;
		String instanceId = null;
		for (String arg : Arrays.asList(args).subList(1, args.length)) {
			if (arg.equals("--call")) {
				channelId = UUID.randomUUID();
			} else if (arg.startsWith("--instance=")) {
				instanceId = arg.substring("--instance=".length());
			} else {
				Field field = function.getClass().getField(arg.substring(0, arg.indexOf('=')));
				if (!field.isAnnotationPresent(InputVar.class)) {
					throw new IllegalArgumentException(field.getName() + " is no input");
				}
				field.set(function, convert(field, arg.substring(arg.indexOf('=') + 1)));
			}
		}
		function.execute(new RuntimeEnvironment(channelId, instanceId == null ? null : new ModuleRegistry().getInstance4Edit(instanceId)));
		for (Field field : function.getClass().getFields()) {
			if (field.isAnnotationPresent(OutputVar.class)) {
				System.out.println(field.getName() + "=" + field.get(function));
			}
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object convert(Field field, String value) {
		Class<?> type = field.getType();
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(value);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(value);
		} else if (type.isEnum()) {
			return Enum.valueOf((Class<Enum>) type, value);
		} else if (!List.class.isAssignableFrom(type)) {
			return value;
		} else if (!field.getGenericType().getTypeName().startsWith("java.util.List<java.util.List")) {
			return new ArrayList<>(Arrays.asList(value.split(",")));
		}
		List<List<String>> rows = new ArrayList<>();
		for (String row : value.split(";")) {
			rows.add(new ArrayList<>(Arrays.asList(row.split(","))));
		}
		return rows;
	}
}
