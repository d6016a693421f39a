/*
 * Declares an empty process-globals routine, keeping no state.
 */
package multi.orden;

// The starter module: it holds no process globals of its own.
public class starter {
public static String  _process_globals() throws Exception{
return "";
}
}
