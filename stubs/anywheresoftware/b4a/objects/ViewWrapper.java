// Stand-in for the B4A runtime's ViewWrapper: only the id counter that activities reset.
package anywheresoftware.b4a.objects;

public class ViewWrapper {
	public static int lastId;
}
