// Stand-in for the Reflection library: calls a method of Target by name with one argument of the given type.
package anywheresoftware.b4a.agraham.reflection;

public class Reflection {
	public Object Target;

	/** Only the boolean argument type ("java.lang.boolean") is used by this app. */
	public Object RunMethod2(String method, String arg, String type) throws Exception {
		if (!type.equals("java.lang.boolean"))
			throw new IllegalArgumentException(type);
		return Target.getClass().getMethod(method, boolean.class).invoke(Target, Boolean.parseBoolean(arg));
	}
}
