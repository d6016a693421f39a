/*
 * Performs each job's GET on a new thread of its own, so several jobs can run at once and
 * _submitjob returns at once.
 */
package multi.orden;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Runs each job's GET off the main thread, then raises "jobdone" on the job's module with the job as sender.
public class httputils2service {
public static String  _process_globals() throws Exception{
return "";
}
public static String  _submitjob(final httpjob _job) throws Exception{
new Thread(new Runnable() {
public void run() {
try {
HttpURLConnection _c = (HttpURLConnection) new URL(_job._link).openConnection();
int _codigo = _c.getResponseCode();
// Codes of 400 and up are read from the error stream, so the server's error body still reaches
// _errormessage; a null stream gives an empty response instead.
InputStream _in = _codigo < 400 ? _c.getInputStream() : _c.getErrorStream();
_job._respuesta = _in == null ? new byte[0] : _in.readAllBytes();
// Only 2xx counts as success: 200 / 100 is 2, while 304 gives 3 and 404 gives 4.
_job._success = _codigo / 100 == 2;
if (_job._success == false) {
_job._errormessage = "HTTP " + _codigo + " " + new String(_job._respuesta, "UTF8");
}
_c.disconnect();
}
catch (Exception e) {
_job._success = false;
_job._errormessage = e.toString();
}
// Reached on success and on every failure alike, so the module always receives "jobdone".
_job.ba.raiseEventFromDifferentThread(_job, null, 0, "jobdone", true, new Object[] {_job});
}
}).start();
return "";
}
}
