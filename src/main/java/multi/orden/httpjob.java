/*
 * Holds one GET request and what came back: _initialize stores the BA used to raise the event and
 * the module that receives it, _download records the URL and queues the job, and the worker thread
 * fills _respuesta, _success and _errormessage before the event runs.
 */
package multi.orden;

import anywheresoftware.b4a.BA;

// One HTTP job: _download hands it to httputils2service; its end raises "jobdone" with the job as sender.
public class httpjob {
public BA ba;
public String _jobname = "";
public boolean _success = false;
public String _errormessage = "";
public Object _target = null;
public String _link = "";
public byte[] _respuesta = null;
public String  _initialize(BA _ba,String _name,Object _targetmodule) throws Exception{
ba = _ba;
_jobname = _name;
_target = _targetmodule;
return "";
}
public String  _download(String _url) throws Exception{
_link = _url;
httputils2service._submitjob(this);
return "";
}
public String  _getstring() throws Exception{
// Decodes the whole response as UTF-8; before the job has finished, or after _release, _respuesta
// is null and this throws.
return new String(_respuesta, "UTF8");
}
public String  _release() throws Exception{
_respuesta = null;
return "";
}
}
