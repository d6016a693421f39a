package multi.orden;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.FileProvider;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.RuntimePermissions;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.WebViewWrapper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.phone.PhoneEvents;
import anywheresoftware.b4a.sql.SQL;
import anywheresoftware.b4j.object.JavaObject;

import b4a.example.dateutils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Static fields live for the whole process, while activityBA, layout and _activity are rebuilt for
 * each instance once its first layout pass ends.
 */
public class main extends Activity implements B4AActivity{
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Instance that paused without finishing; the next onCreate finishes it if it is still alive
     * and is not the new instance.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause raises activity_pause but keeps mostCurrent and leaves the runtime
     * unpaused.
     */
    public static boolean dontPause;
    /**
     * True until the first activity_create of this process has been raised; it is passed to that
     * event as its first-time flag.
     */
    static boolean isFirst = true;
    public static main mostCurrent;
	public static BA processBA;
	BALayout layout;
	/**
	 * Set by WaitForLayout once the layout has a real size, and reset on every onCreate so the
	 * poll starts again.
	 */
	static boolean afterFirstLayout;
    /**
     * Guards initializeProcessGlobals so each module's process globals are set only once per
     * process.
     */
    private static boolean processGlobalsRun;
	BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public Common __c = null;

    /**
     * Cached subExists answers; null means the lookup has not been made yet.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;

    public static String _app_slug = "";
    public static String _clave_activacion_manual = "";
    public static String _clave_firma_interna = "";
    public static SQL _db;
    /**
     * Whole-peso license price, copied into license.precio_base by _creartablas and
     * _sincronizarpreciobase and compared with the peso part of payment amounts.
     */
    public static int _precio_base_cup;
    /**
     * Upper-case words; a sender passes _procesarsmspago only if its upper-cased address contains
     * one of them.
     */
    public static String[] _remitentes_pago_validos;
    /**
     * Sender address mapped to a map holding the text so far ('texto') and the tick of its last
     * part ('ultimaParte'); filled by _smsinterceptor1_messagereceived and drained by
     * _smsbuffertimer_tick.
     */
    public static Map _smsbuffer;
    public static String _url_version_check = "";
    public WebViewWrapper _webview1 = null;
    public Phone.ContentChooser _cc = null;
    public StringUtils _su = null;
    public PhoneEvents.SMSInterceptor _smsinterceptor1 = null;
    public Timer _smsbuffertimer = null;
    public Timer _permisostimer = null;
    public dateutils _dateutils = null;
    public starter _starter = null;
    public recordatorioservice _recordatorioservice = null;
    public httputils2service _httputils2service = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so WaitForLayout and the lifecycle methods always act on the newest instance.
        mostCurrent = this;
		// processBA is created once per process; later creations reuse it and only close a
		// leftover instance.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "multi.orden", "multi.orden.main");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			// p != this keeps the instance being created from finishing itself.
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
				p.finish();
			}
		}
        // Events stay paused until afterFirstLayout raises activity_create and activity_resume.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
		// The title feature has to be requested before setContentView, which comes next.
		if (!includeTitle) {
        	this.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        }
        // Drops the link to the old activity runtime until afterFirstLayout makes the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The first poll is posted here only when startFromActivity returns true; in the other
        // case wl has already been handed to it.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Waits for the first measured layout: while the width is 0 it posts itself again every 5 ms,
	 * then fixes the measured width and height in the layout params and runs afterFirstLayout
	 * once.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Builds the activity-level runtime, runs the process globals and then the per-instance
	 * globals, and raises activity_create followed by activity_resume. The mostCurrent checks keep
	 * a replaced instance from raising events.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "multi.orden", "multi.orden.main");
        
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "multi.orden.main", processBA, activityBA, _activity, Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Order matters: _globals must create _webview1, the timers and the interceptor before
        // activity_create uses them.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (main) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create may have started another activity or replaced this one, and then resume
		// is skipped.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	@Override
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu)  {
        super.onCreateOptionsMenu(menu);
        try {
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hook that returns true has built the menu itself.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				try {
                    if (bmi.addToBar) {
				        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            // Each item raises its lower-cased event name plus '_click' when tapped.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(MenuItem item) { 
     // The action bar home button goes to activity_actionbarhomeclick instead of the menu items.
     if (item.getItemId() == android.R.id.home) {
         processBA.raiseEvent(null, "activity_actionbarhomeclick");
         return true;
     }
     else
         return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 @Override
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 @Override
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
@Override
public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (processBA.subExists("activity_windowfocuschanged"))
        processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
}
private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
public static Class<?> getObject() {
		return main.class;
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		// The lookup runs once per instance and the answer is reused for later keys.
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On these versions back is handled on a later pass of the message loop, and true is
			// returned at once so the system takes no action of its own.
			if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    private class HandleKeyDelayed implements Runnable {
        int kc;
        public void run() {
            runDirectly(kc);
        }
        public boolean runDirectly(int keyCode) {
            // A null or true result consumes the key; false on back finishes the activity, and
            // false on any other key falls through to default handling. _activity_keypress returns
            // true for back after moving the task to the background, so back never finishes this
            // activity.
            Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            if (res == null || res == true) {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
            return false;
        }
        
    }
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		// Same consume rule as key presses: a null or true result from activity_keyup stops
		// default handling.
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it instead of the launch intent.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Nothing to do if the first layout never completed or if a newer instance already took
        // over.
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
		Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (main) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // Clearing mostCurrent makes isAnyActivityVisible false and turns pending ResumeMessage
        // runnables into no-ops.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // Only a non-finishing instance is remembered, so a recreated instance can finish it in
        // onCreate.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        // Interception stops with the activity; _permisostimer_tick or a granted permission starts
        // it again after the next create.
        if (_smsinterceptor1 != null)
            _smsinterceptor1.StopListening();
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        // activityBA stays null until the first layout, and afterFirstLayout raises resume itself
        // then, so a ResumeMessage is posted only on later resumes.
        if (activityBA != null) {
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            main mc = mostCurrent;
			// Skipped if another instance became current or this one paused before the message
			// ran.
			if (mc == null || mc != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
            if (mc != mostCurrent)
                return;
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      Intent data) {
		// The runtime gets the full result, including data; hooks see only the two codes.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
        // Raises one activity_permissionresult per permission with its grant flag, so
        // _activity_permissionresult handles each permission on its own.
        for (int i = 0;i < permissions.length;i++) {
            Object[] o;
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                o = new Object[] {permissions[i], true};
            else
                o = new Object[] {permissions[i], false};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
		
	}

	public static boolean isAnyActivityVisible() {
        return mostCurrent != null;
	}

/**
 * Called by name through JavaObject from _exportarbasedatos; the authority is the package name
 * plus '.provider' and must match the provider declared for the app.
 */
public Object getFileProviderUri(String dir, String fileName){
		java.io.File file = new java.io.File(dir, fileName);
		return FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
	}
/**
 * Runs every module's _process_globals in this fixed order, once per process; any failure is
 * rethrown unchecked.
 */
public static void initializeProcessGlobals() {
             if (processGlobalsRun == false) {
	    processGlobalsRun = true;
		try {
		        dateutils._process_globals();
main._process_globals();
starter._process_globals();
recordatorioservice._process_globals();
httputils2service._process_globals();
		
        } catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
}
    
    /**
     * State machine behind VerificarActualizacion: each resume call runs cases until it reaches a
     * wait or state -1. Locals are fields so they survive the wait. catchState names the case that
     * takes an exception: 27 while the request and parsing run, 0 (rethrow) elsewhere.
     */
    public static class ResumableSub_VerificarActualizacion extends BA.ResumableSub {
public ResumableSub_VerificarActualizacion(main parent) {
this.parent = parent;
}
main parent;
httpjob _j = null;
JSONParser _jp = null;
Map _m = null;
int _codigoservidor = 0;
int _miversion = 0;
String _versionactual = "";
String _notas = "";
String _urldescarga = "";
boolean _esobligatoria = false;
String _obligatoriastr = "";
Map _mresp = null;
JSONParser.JSONGenerator _jg = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {

        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 28;
// From here on errors go to case 27; every path then reaches case 28, where the routine ends.
this.catchState = 27;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 27;
_j = new httpjob();
_j._initialize(processBA,"",main.getObject());
_j._download(main._url_version_check+"?app="+main._app_slug);
// Suspends until jobdone is raised for _j; resume then continues at case 29 with the finished job
// in result[0].
Common.WaitFor("jobdone", processBA, this, (Object)(_j));
this.state = 29;
return;
case 29:
this.state = 4;
_j = (httpjob) result[0];
;
if (true) break;

case 4:
this.state = 25;
// A network failure goes to case 24, which only logs the job's error message.
if (_j._success) { 
this.state = 6;
}else {
this.state = 24;
}if (true) break;

case 6:
this.state = 7;
_jp = new JSONParser();
_jp.Initialize(_j._getstring());
_m = new Map();
_m = _jp.NextObject();
if (true) break;

case 7:
this.state = 22;
// A reply without codigo_version is treated as an error response and is only logged in case 21.
if (_m.ContainsKey((Object)("codigo_version"))) { 
this.state = 9;
}else {
this.state = 21;
}if (true) break;

case 9:
this.state = 10;
_codigoservidor = (int) (BA.ObjectToNumber(_m.Get((Object)("codigo_version"))));
_miversion = Common.Application.getVersionCode();
main._logdebug("VerificarActualizacion: servidor="+BA.NumberToString(_codigoservidor)+" | instalado="+BA.NumberToString(_miversion));
;
if (true) break;

case 10:
this.state = 19;
// Only a strictly higher server code reaches the page: server 12 against installed 11 reports an
// update, while 11 against 11 ends silently.
if (_codigoservidor>_miversion) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
_versionactual = BA.ObjectToString(_m.Get((Object)("version_actual")));
_notas = BA.ObjectToString(_m.Get((Object)("notas")));
_urldescarga = BA.ObjectToString(_m.Get((Object)("url_descarga")));
_esobligatoria = BA.ObjectToBoolean(_m.Get((Object)("obligatoria")));
// obligatoria reaches the page as the string '1' or '0', with '0' unless the server flag is true.
_obligatoriastr = "0";
if (true) break;

case 13:
this.state = 18;
if (_esobligatoria) { 
this.state = 15;
;}if (true) break;

case 15:
this.state = 18;
_obligatoriastr = "1";
if (true) break;

case 18:
this.state = 19;
_mresp = new Map();
_mresp.Initialize();
_mresp.Put((Object)("disponible"),(Object)("1"));
_mresp.Put((Object)("versionActual"),(Object)(_versionactual));
_mresp.Put((Object)("notas"),(Object)(_notas));
_mresp.Put((Object)("urlDescarga"),(Object)(_urldescarga));
_mresp.Put((Object)("obligatoria"),(Object)(_obligatoriastr));
_jg = new JSONParser.JSONGenerator();
_jg.Initialize(_mresp);
// The generated JSON object is placed straight into the call as a JavaScript object literal.
main._inyectarjs("window.recibirActualizacion("+_jg.ToString()+");");
if (true) break;

case 19:
this.state = 22;
;
if (true) break;

case 21:
this.state = 22;
main._logdebug("VerificarActualizacion: respuesta sin 'codigo_version' (endpoint devolvi\u00f3 error, ej. app no encontrada)");
if (true) break;

case 22:
this.state = 25;
;
if (true) break;

case 24:
this.state = 25;
main._logdebug("VerificarActualizacion: fallo de red -- "+_j._errormessage);
if (true) break;

case 25:
this.state = 28;
// Reached from both the success path and the network-failure path.
_j._release();
;
if (true) break;

case 27:
this.state = 28;
this.catchState = 0;
main._logdebug("VerificarActualizacion ERROR: "+BA.ObjectToString(Common.LastException(main.mostCurrent.activityBA).getMessage()));
if (true) break;

case 28:
this.state = -1;
this.catchState = 0;
;
if (true) break;
}
        }
        catch (Exception e) {
            // With no handler (catchState 0) the exception propagates; otherwise the loop
            // continues at the handler case with the exception recorded for LastException.
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            processBA.setLastException(e);
        }
}
}
}
/**
 * Opens the URL in whatever app handles ACTION_VIEW; a failure, such as no app to handle it, is
 * only logged.
 */
public static String  _abrirdescarga(String _url) throws Exception{
IntentWrapper _i = null;
try {
_i = new IntentWrapper();
_i.Initialize("android.intent.action.VIEW",_url);
Common.StartActivity(processBA,_i.getObject());
_logdebug("AbrirDescarga: abriendo "+_url);
}
catch (Exception e6) {
		processBA.setLastException(e6); _logdebug("AbrirDescarga ERROR: "+BA.ObjectToString(Common.LastException(mostCurrent.activityBA).getMessage()));};
return "";
}
/**
 * Records acceptance on the single license row and then sends the license state again so the page
 * sees aceptoTerminos as 1. acepto_terminos is not part of the signature, so no re-signing is
 * needed.
 */
public static String  _aceptarterminos() throws Exception{
try {
_db.ExecNonQuery("UPDATE license SET acepto_terminos = 1 WHERE id = 1");
_logdebug("AceptarTerminos: usuario acept\u00f3 los T\u00e9rminos y Condiciones");
_obtenerlicencia();
}
catch (Exception e6) {
		processBA.setLastException(e6); _logdebug("AceptarTerminos ERROR: "+BA.ObjectToString(Common.LastException(mostCurrent.activityBA).getMessage()));};
return "";
}
/**
 * Checks a typed code against the codes for this month and the previous month, both built from the
 * shared key and this device's stored device_id, so a code stays valid across a month change. On a
 * match the license becomes paid and active with an expiry 100 years away and is re-signed;
 * otherwise the page gets an error toast.
 */
public static String  _activarlicenciamanual(String _clave) throws Exception{
SQL.ResultSetWrapper _rs = null;
String _deviceid = "";
String _mesactual = "";
String _codigoesperado = "";
long _haceunmes = 0L;
String _mesanterior = "";
String _codigoesperadoanterior = "";
String _nuevafecha = "";
try {
// COALESCE turns a missing device_id into an empty string, which is then hashed as is.
_rs = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _db.ExecQuery("SELECT COALESCE(device_id, '') AS device_id FROM license WHERE id = 1"));
if (_rs.NextRow()) {
_deviceid = _rs.GetString("device_id");
}else {
_deviceid = "";
}
_rs.Close();
// the code is valid for the current month and the previous one (MM/yyyy)
_mesactual = Common.NumberFormat2(DateTime.GetMonth(DateTime.getNow()),(int) (2),(int) (0),(int) (0),Common.False)+"/"+BA.NumberToString(DateTime.GetYear(DateTime.getNow()));
// The month is zero-padded to two digits, so March becomes '03/' followed by the four-digit year,
// and the code is hashed from that exact text.
_codigoesperado = _computeactivationcode(_clave_activacion_manual,_mesactual,_deviceid);
// Adding -1 months gives the previous month, moving into the previous year in January.
_haceunmes = DateTime.Add(DateTime.getNow(),(int) (0),(int) (-1),(int) (0));
_mesanterior = Common.NumberFormat2(DateTime.GetMonth(_haceunmes),(int) (2),(int) (0),(int) (0),Common.False)+"/"+BA.NumberToString(DateTime.GetYear(_haceunmes));
_codigoesperadoanterior = _computeactivationcode(_clave_activacion_manual,_mesanterior,_deviceid);
_logdebug("ActivarLicenciaManual: deviceId="+_deviceid+" | meses comprobados "+_mesactual+", "+_mesanterior);
if (_clave.equals(_codigoesperado)==Common.False && _clave.equals(_codigoesperadoanterior)==Common.False) {
_inyectarjs("window.showToast && window.showToast('C\u00f3digo incorrecto', true);");
return "";
}
// Years = 100: a paid license in practice never expires.
_nuevafecha = DateTime.Date(DateTime.Add(DateTime.getNow(),(int) (100),(int) (0),(int) (0)));
_db.ExecNonQuery2("UPDATE license SET activa = 1, ha_pagado = 1, fecha_vencimiento = ? WHERE id = 1",Common.ArrayToList(new Object[]{(Object)(_nuevafecha)}));
// Every write to activa, ha_pagado, fecha_vencimiento or device_id must be followed by this
// re-signing, or _licenciaactiva rejects the row.
_refirmarlicencia();
_logdebug("ActivarLicenciaManual: activado OK, nueva fecha_vencimiento="+_nuevafecha);
_inyectarjs("window.recibirLicenciaActivada && window.recibirLicenciaActivada('"+_nuevafecha+"');");
}
catch (Exception e20) {
		processBA.setLastException(e20); _logdebug("ActivarLicenciaManual ERROR: "+BA.ObjectToString(Common.LastException(mostCurrent.activityBA).getMessage()));};
return "";
}
public static String  _activity_create(boolean _firsttime) throws Exception{
JavaObject _wv = null;
JavaObject _settings = null;
Reflection _r = null;
if (_firsttime && _db.IsInitialized()==Common.False) {
_db.Initialize(File.getDirInternal(),"multiorden.db",Common.True);
// Tables and migrations must exist before the price sync updates the license row.
_creartablas();
_sincronizarpreciobase();
}
mostCurrent._webview1.Initialize(mostCurrent.activityBA,"WebView1");
mostCurrent._activity.AddView((android.view.View)(mostCurrent._webview1.getObject()),(int) (0),(int) (0),Common.PerXToCurrent((float) (100),mostCurrent.activityBA),Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
_wv = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), mostCurrent._webview1.getObject());
_settings = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _wv.RunMethod("getSettings",(Object[])(Common.Null)));
_r = new Reflection();
_r.Target = _settings.getObject();
// Settings are set by reflection on the WebSettings object; JavaScript must be on for the page and
// for the _inyectarjs callbacks.
_r.RunMethod2("setDomStorageEnabled",BA.ObjectToString(true),"java.lang.boolean");
_r.RunMethod2("setJavaScriptEnabled",BA.ObjectToString(true),"java.lang.boolean");
_r.RunMethod2("setAllowFileAccess",BA.ObjectToString(true),"java.lang.boolean");
_r.RunMethod2("setSupportZoom",BA.ObjectToString(false),"java.lang.boolean");
_r.RunMethod2("setBuiltInZoomControls",BA.ObjectToString(false),"java.lang.boolean");
mostCurrent._cc.Initialize("CC");
mostCurrent._webview1.LoadUrl("file:///android_asset/index.html");
// The buffer is process-wide and may still hold parts from an earlier instance, so it is
// initialized only once.
if (_smsbuffer.IsInitialized()==Common.False) {
_smsbuffer.Initialize();
}
mostCurrent._smsbuffertimer.Initialize(processBA,"SmsBufferTimer",(long) (1000));
mostCurrent._smsbuffertimer.setEnabled(Common.True);
mostCurrent._permisostimer.Initialize(processBA,"PermisosTimer",(long) (2000));
mostCurrent._permisostimer.setEnabled(Common.True);
return "";
}
/**
 * Returns true only for back, which HandleKeyDelayed treats as consumed, so the activity is not
 * finished.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
JavaObject _jo = null;
// back key: send the app to the background instead of closing it
if (_keycode==KeyEvent.KEYCODE_BACK) {
_jo = new JavaObject();
_jo.InitializeContext(processBA);
_jo.RunMethod("moveTaskToBack",new Object[]{(Object)(Common.True)});
return Common.True;
}else {
return Common.False;
}
}
/**
 * Only RECEIVE_SMS is handled; results for other permissions, such as POST_NOTIFICATIONS, are
 * ignored.
 */
public static String  _activity_permissionresult(String _permission,boolean _result) throws Exception{
if ((_permission).equals("android.permission.RECEIVE_SMS")) {
if (_result) {
try {
mostCurrent._smsinterceptor1.Initialize("SmsInterceptor1",processBA);
_logdebug("SmsInterceptor1 inicializado OK (PermissionResult)");
}
catch (Exception e12) {
processBA.setLastException(e12);_logdebug("SmsInterceptor1 Initialize ERROR: "+BA.ObjectToString(Common.LastException(mostCurrent.activityBA).getMessage()));
}
;
Common.ToastMessageShow(BA.ObjectToCharSequence("Detecci\u00f3n autom\u00e1tica de pagos activada."),Common.False);
}else {
Common.ToastMessageShow(BA.ObjectToCharSequence("Sin permiso de SMS: la licencia se activar\u00e1 manualmente por WhatsApp."),Common.True);
}
}
return "";
}
/**
 * Both values are bound as parameters; an id that does not exist updates nothing.
 */
public static String  _actualizarestadoorden(String _id,String _estado) throws Exception{
_db.ExecNonQuery2("UPDATE orders SET estado = ? WHERE id = ?",Common.ArrayToList(new Object[]{(Object)(_estado),(Object)(_id)}));
return "";
}
/**
 * Result of the chooser opened by _importarbasedatos. The current file is first copied to a
 * timestamped backup, then the connection is closed so the chosen file can replace multiorden.db,
 * and the file is reopened. _creartablas then adds any missing tables or columns, and
 * _sincronizarpreciobase applies the current price, so an older backup can be used.
 */
public static String  _cc_result(boolean _success,String _dir,String _filename) throws Exception{
String _respaldonombre = "";
if (_success==Common.False) {
_logdebug("ImportarBaseDatos: cancelado por el usuario");
return "";
}
try {
// Colons in the time are replaced with '-' so the backup name holds none.
_respaldonombre = "multiorden_antes_de_importar_"+DateTime.Time(DateTime.getNow()).replace(":","-")+".db";
File.Copy(File.getDirInternal(),"multiorden.db",File.getDirInternal(),_respaldonombre);
_logdebug("ImportarBaseDatos: respaldo del .db actual guardado como "+_respaldonombre);
_db.Close();
File.Copy(_dir,_filename,File.getDirInternal(),"multiorden.db");
_db.Initialize(File.getDirInternal(),"multiorden.db",Common.True);
_creartablas();
_sincronizarpreciobase();
_logdebug("ImportarBaseDatos: importaci\u00f3n completa desde "+_filename);
_inyectarjs("window.showToast && window.showToast('Base de datos importada. Cierra y abre la app.', false);");
}
catch (Exception e18) {
		processBA.setLastException(e18); _logdebug("ImportarBaseDatos ERROR: "+BA.ObjectToString(Common.LastException(mostCurrent.activityBA).getMessage()));
// Whichever step failed, the connection is reopened on multiorden.db so later queries have an open
// database.
_db.Initialize(File.getDirInternal(),"multiorden.db",Common.True);
_inyectarjs("window.showToast && window.showToast('No se pudo importar el archivo. Verifica que sea un backup v\u00e1lido.', true);");};
return "";
}
/**
 * Returns a six-digit code: a base-31 hash of key|month|device, reduced below 1000000007 at each
 * character, then its last six decimal digits, zero-padded. For example, a final hash of 123456789
 * gives '456789', and 1000042 gives '000042'.
 */
public static String  _computeactivationcode(String _clave_comercial_fija,String _yearmonth,String _deviceid) throws Exception{
long _h = 0L;
String _secreto_fuerte = "";
int _i = 0;
long _mod = 0L;
_h = (long) (0);
_secreto_fuerte = _clave_comercial_fija+"|"+_yearmonth+"|"+_deviceid;
// polynomial hash (base 31) modulo 1000000007
{
final int step3 = 1;
final int limit3 = (int) (_secreto_fuerte.length()-1);
_i = (int) (0) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
_mod = (long) ((_h * 31 + Common.Asc(BA.ObjectToChar(_secreto_fuerte.substring(_i,_i+1)))) % 1000000007);
_h = _mod;
}
};
// Format to at least six integer digits, no fraction and no grouping, so leading zeros are kept.
return Common.NumberFormat2((_h % 1000000),(int) (6),(int) (0),(int) (0),Common.False);
}
/**
 * Signature over the fields that gate access: the internal key, activa, the expiry text, ha_pagado
 * and device_id joined by '|'. It uses the same hash as the activation code but keeps every digit,
 * padded to ten, so a hash of 12345 gives '0000012345'. The expiry is hashed as stored text, so a
 * change in its format changes the signature.
 */
public static String  _computelicensesignature(int _activa,String _fechavencimiento,int _hapagado,String _deviceid) throws Exception{
long _h = 0L;
long _mod = 0L;
int _i = 0;
String _msg = "";
_h = (long) (0);
_msg = _clave_firma_interna+"|"+BA.NumberToString(_activa)+"|"+_fechavencimiento+"|"+BA.NumberToString(_hapagado)+"|"+_deviceid;
{
final int step3 = 1;
final int limit3 = (int) (_msg.length()-1);
_i = (int) (0) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
_mod = (long) ((_h * 31 + Common.Asc(BA.ObjectToChar(_msg.substring(_i,_i+1)))) % 1000000007);
_h = _mod;
}
};
return Common.NumberFormat2(_h,(int) (10),(int) (0),(int) (0),Common.False);
}
/**
 * Creates every table that is missing and brings older files up to date. Each ALTER TABLE sits in
 * its own try because it fails once the column exists, which lets the routine run on every start
 * and after every import. It also makes sure the appConfig row and the single license row exist.
 */
public static String  _creartablas() throws Exception{
String _codigo = "";
SQL.ResultSetWrapper _rslic = null;
String _d0 = "";
String _da = "";
String _d30 = "";
String _did = "";
_db.ExecNonQuery("CREATE TABLE IF NOT EXISTS orders (id TEXT PRIMARY KEY, cliente TEXT, telefono TEXT, tipoEntrega TEXT, fecha TEXT, notas TEXT, precioEnvio REAL, estado TEXT, items_json TEXT, notif_3d INTEGER DEFAULT 0, notif_24h INTEGER DEFAULT 0)");
try {
_db.ExecNonQuery("ALTER TABLE orders ADD COLUMN notif_3d INTEGER DEFAULT 0");
}
catch (Exception e3) {
		processBA.setLastException(e3);};
try {
_db.ExecNonQuery("ALTER TABLE orders ADD COLUMN notif_24h INTEGER DEFAULT 0");
}
catch (Exception e7) {
		processBA.setLastException(e7);};
_db.ExecNonQuery("CREATE TABLE IF NOT EXISTS clients (nombre TEXT PRIMARY KEY, telefono TEXT)");
_db.ExecNonQuery("CREATE TABLE IF NOT EXISTS products (nombre TEXT PRIMARY KEY, precio REAL, costo REAL DEFAULT 0)");
try {
_db.ExecNonQuery("ALTER TABLE products ADD COLUMN costo REAL DEFAULT 0");
}
catch (Exception e18) {
		processBA.setLastException(e18);};
_db.ExecNonQuery("CREATE TABLE IF NOT EXISTS config (key TEXT PRIMARY KEY, value_json TEXT)");
SQL.ResultSetWrapper _rscfg = null;
_rscfg = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _db.ExecQuery("SELECT key FROM config WHERE key = 'appConfig'"));
// The default configuration is seeded only once; later saves update this row in place.
if (_rscfg.getRowCount()==0) {
_db.ExecNonQuery2("INSERT INTO config (key, value_json) VALUES (?, ?)",Common.ArrayToList(new Object[]{(Object)("appConfig"),(Object)("{\"bizName\":\"\",\"theme\":\"purple\",\"isDarkMode\":false,\"customFields\":[],\"deliveryPrice\":0}")}));
}
_rscfg.Close();
// CHECK (id = 1) limits the license table to one row, and every license query addresses it as id =
// 1.
_db.ExecNonQuery("CREATE TABLE IF NOT EXISTS license (id INTEGER PRIMARY KEY CHECK (id = 1), codigo TEXT, precio_base REAL, fecha_instalacion TEXT, fecha_vencimiento TEXT, activa INTEGER, ha_pagado INTEGER DEFAULT 0, device_id TEXT, firma TEXT, acepto_terminos INTEGER DEFAULT 0)");
_db.ExecNonQuery("CREATE TABLE IF NOT EXISTS payment_sms_log (id_transaccion TEXT PRIMARY KEY, origen TEXT, monto REAL, fecha_registro TEXT, procesado INTEGER, raw_body TEXT)");
try {
_db.ExecNonQuery("ALTER TABLE license ADD COLUMN ha_pagado INTEGER DEFAULT 0");
}
catch (Exception e25) {
		processBA.setLastException(e25);};
try {
_db.ExecNonQuery("ALTER TABLE license ADD COLUMN device_id TEXT");
}
catch (Exception e28) {
		processBA.setLastException(e28);};
try {
_db.ExecNonQuery("ALTER TABLE license ADD COLUMN firma TEXT");
}
catch (Exception e31) {
		processBA.setLastException(e31);};
try {
_db.ExecNonQuery("ALTER TABLE license ADD COLUMN acepto_terminos INTEGER DEFAULT 0");
}
catch (Exception e34) {
		processBA.setLastException(e34);};
_rslic = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _db.ExecQuery("SELECT id, COALESCE(device_id, '') AS device_id FROM license WHERE id = 1"));
if (_rslic.getRowCount()==0) {
// first install: 30-day trial with a random two-digit payment code
_codigo = Common.NumberFormat2(Common.Rnd((int) (0),(int) (100)),(int) (2),(int) (0),(int) (0),Common.False);
_d0 = DateTime.Date(DateTime.getNow());
// The trial expiry is 30 days after installation.
_da = DateTime.Date(DateTime.Add(DateTime.getNow(),(int) (0),(int) (0),(int) (30)));
_d30 = Phone.GetSettings("android_id");
_logdebug("CrearTablas: device_id capturado = "+_d30);
String _firmauno = "";
// Signed with exactly the values inserted next: activa 1, the trial expiry, ha_pagado 0 (the
// column default) and the device id.
_firmauno = _computelicensesignature((int) (1),_da,(int) (0),_d30);
_db.ExecNonQuery2("INSERT INTO license (id, codigo, precio_base, fecha_instalacion, fecha_vencimiento, activa, device_id, firma) VALUES (1, ?, ?, ?, ?, 1, ?, ?)",Common.ArrayToList(new Object[]{(Object)(_codigo),(Object)(_precio_base_cup),(Object)(_d0),(Object)(_da),(Object)(_d30),(Object)(_firmauno)}));
}else {
if (_rslic.NextRow()) {
// A row from before device_id existed gets the current device id, which changes the signed data.
if (_rslic.GetString("device_id").equals("")) {
_did = Phone.GetSettings("android_id");
_db.ExecNonQuery2("UPDATE license SET device_id = ? WHERE id = 1",Common.ArrayToList(new Object[]{(Object)(_did)}));
_logdebug("CrearTablas: device_id migrado en instalaci\u00f3n existente = "+_did);
}
// Re-signs the row on every start so the signature matches any migrated column.
_refirmarlicencia();
}
}
_rslic.Close();
return "";
}
public static String  _eliminarorden(String _id) throws Exception{
_db.ExecNonQuery2("DELETE FROM orders WHERE id = ?",Common.ArrayToList(new Object[]{(Object)(_id)}));
return "";
}
/**
 * Copies the database into an internal cache subfolder, turns the copy into a content URI through
 * getFileProviderUri and opens a share chooser that grants the receiver read access. Any failure
 * is logged and shown to the user as a toast.
 */
public static String  _exportarbasedatos() throws Exception{
String _dircache = "";
String _nombreconfecha = "";
JavaObject _jo = null;
Object _uri = null;
IntentWrapper _compartir = null;
try {
_dircache = File.Combine(File.getDirInternalCache(),"shared");
// Errors from MakeDir are ignored; if the folder is still missing, the copy below fails and the
// outer catch handles it.
try {
File.MakeDir(File.getDirInternalCache(),"shared");
}
catch (Exception e7) {
		processBA.setLastException(e7);};
// Slashes in the date are replaced so they are not read as path separators in the file name.
_nombreconfecha = "multiorden_backup_"+DateTime.Date(DateTime.getNow()).replace("/","-")+".db";
File.Copy(File.getDirInternal(),"multiorden.db",_dircache,_nombreconfecha);
_logdebug("ExportarBaseDatos: copiado a "+_dircache+"/"+_nombreconfecha);
_jo = new JavaObject();
_jo.InitializeContext(processBA);
_uri = _jo.RunMethod("getFileProviderUri",new Object[]{(Object)(_dircache),(Object)(_nombreconfecha)});
_compartir = new IntentWrapper();
_compartir.Initialize("android.intent.action.SEND","");
_compartir.SetType("application/octet-stream");
_compartir.PutExtra("android.intent.extra.STREAM",_uri);
_compartir.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
_compartir.WrapAsIntentChooser("Exportar base de datos MultiOrden");
Common.StartActivity(processBA,_compartir.getObject());
_logdebug("ExportarBaseDatos: selector de Android abierto OK");
}
catch (Exception e16) {
		processBA.setLastException(e16); _logdebug("ExportarBaseDatos ERROR: "+BA.ObjectToString(Common.LastException(mostCurrent.activityBA).getMessage()));
_inyectarjs("window.showToast && window.showToast('No se pudo exportar. Intenta de nuevo.', true);");}
;
return "";
}
/**
 * Returns the raw value of one parameter from a query string, or '' when it is absent; the value
 * is not URL-decoded here. For example, with query 'xdata=1&data=2' and name 'data', the first hit
 * at 1 follows 'x', so the search goes on from 2, finds 8 after '&', skips 'data=' to 13 and, with
 * no later '&', returns '2'.
 */
public static String  _extraerparametro(String _query,String _nombre) throws Exception{
int _inicio = 0;
int _fin = 0;
_inicio = 0;
// find "nombre=" at the start of the query or right after '&'
while (true) {
// Without the start or '&' check, a name that ends another name, such as 'data' inside 'xdata',
// would match.
_inicio = _query.indexOf(_nombre+"=",_inicio);
if (_inicio==-1) break;
if (_inicio==0 || _query.substring((int) (_inicio-1),_inicio).equals("&")) break;
_inicio = _inicio+1;
}
if (_inicio==-1) {
return "";
}
// Moves past the name and its '=' to the first character of the value.
_inicio = (int) (_inicio+_nombre.length()+1);
_fin = _query.indexOf("&",_inicio);
if (_fin==-1) {
return _query.substring(_inicio);
}else {
return _query.substring(_inicio,_fin);
}
}
/**
 * Per-instance objects, recreated on every activity creation before activity_create runs.
 */
public static String  _globals() throws Exception{
mostCurrent._webview1 = new WebViewWrapper();
mostCurrent._cc = new Phone.ContentChooser();
mostCurrent._su = new StringUtils();
mostCurrent._smsinterceptor1 = new PhoneEvents.SMSInterceptor();
mostCurrent._smsbuffertimer = new Timer();
mostCurrent._permisostimer = new Timer();
return "";
}
/**
 * REPLACE keyed on nombre: saving an existing name overwrites its phone number.
 */
public static String  _guardarcliente(String _nombre,String _tel) throws Exception{
_db.ExecNonQuery2("REPLACE INTO clients (nombre, telefono) VALUES (?, ?)",Common.ArrayToList(new Object[]{(Object)(_nombre),(Object)(_tel)}));
return "";
}
public static String  _guardarconfig(String _p) throws Exception{
_db.ExecNonQuery2("UPDATE config SET value_json = ? WHERE key = 'appConfig'",Common.ArrayToList(new Object[]{(Object)(_p)}));
return "";
}
/**
 * Parses one order object and writes it by id, replacing an existing id. Because SQLite REPLACE
 * deletes the old row, notif_3d and notif_24h, which are not in the column list, go back to their
 * default 0. JSON keys that are missing are stored as null.
 */
public static String  _guardarorden(String _json) throws Exception{
JSONParser _parser = null;
Map _m = null;
_parser = new JSONParser();
_parser.Initialize(_json);
_m = new Map();
_m = _parser.NextObject();
_db.ExecNonQuery2("REPLACE INTO orders (id, cliente, telefono, tipoEntrega, fecha, notas, precioEnvio, estado, items_json) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",Common.ArrayToList(new Object[]{_m.Get((Object)("id")),_m.Get((Object)("cliente")),_m.Get((Object)("telefono")),_m.Get((Object)("tipoEntrega")),_m.Get((Object)("fecha")),_m.Get((Object)("notas")),_m.Get((Object)("precioEnvio")),_m.Get((Object)("estado")),_m.Get((Object)("items_json"))}));
return "";
}
/**
 * Price and cost arrive as text from the URL and are stored in REAL columns.
 */
public static String  _guardarproducto(String _n,String _p,String _c) throws Exception{
_db.ExecNonQuery2("REPLACE INTO products (nombre, precio, costo) VALUES (?, ?, ?)",Common.ArrayToList(new Object[]{(Object)(_n),(Object)(_p),(Object)(_c)}));
return "";
}
/**
 * Only opens the chooser; the import itself happens in _cc_result.
 */
public static String  _importarbasedatos() throws Exception{
_logdebug("ImportarBaseDatos: abriendo selector de archivos");
mostCurrent._cc.Show(processBA,"application/octet-stream","Selecciona el backup (.db) a importar");
return "";
}
/**
 * Runs script in the page without waiting for a result; _webview1 must be initialized, so this
 * works only after _activity_create.
 */
public static String  _inyectarjs(String _js) throws Exception{
JavaObject _jo = null;
_jo = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), mostCurrent._webview1.getObject());
_jo.RunMethod("evaluateJavascript",new Object[]{(Object)(_js),Common.Null});
return "";
}
/**
 * Access gate for order, client and product writes. The stored signature is checked first, so a
 * row changed without _refirmarlicencia fails even if it says active. The row then needs activa =
 * 1 and an expiry later than now. A missing row, a mismatch or any error returns false.
 */
public static boolean  _licenciaactiva() throws Exception{
SQL.ResultSetWrapper _rs = null;
int _idb = 0;
String _fvenc = "";
int _phb = 0;
String _did = "";
String _sig = "";
try {
_rs = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _db.ExecQuery("SELECT activa, fecha_vencimiento, ha_pagado, COALESCE(device_id, '') AS device_id, COALESCE(firma, '') AS firma FROM license WHERE id = 1"));
if (_rs.NextRow()) {
_idb = _rs.GetInt("activa");
_fvenc = _rs.GetString("fecha_vencimiento");
_phb = _rs.GetInt("ha_pagado");
_did = _rs.GetString("device_id");
_sig = _rs.GetString("firma");
_rs.Close();
if (_sig.equals(_computelicensesignature(_idb,_fvenc,_phb,_did))==Common.False) {
_logdebug("LicenciaActiva: FIRMA NO COINCIDE -- posible edici\u00f3n manual de la fila license, se rechaza");
return Common.False;
}
if (_idb==1) {
// The expiry text is parsed with the current DateTime date format; a value that cannot be parsed
// throws, and the catch returns false.
if (DateTime.DateParse(_fvenc)>DateTime.getNow()) {
return Common.True;
}else {
return Common.False;
}
}else {
return Common.False;
}
}else {
_rs.Close();
return Common.False;
}
}
catch (Exception e21) {
		processBA.setLastException(e21); _logdebug("LicenciaActiva ERROR: "+BA.ObjectToString(Common.LastException(mostCurrent.activityBA).getMessage()));
return Common.False;}
}
/**
 * Clears orders, clients and products; the config and license rows are kept.
 */
public static String  _limpiarbasedatos() throws Exception{
_db.ExecNonQuery("DELETE FROM orders");
_db.ExecNonQuery("DELETE FROM clients");
_db.ExecNonQuery("DELETE FROM products");
return "";
}
/**
 * All diagnostics go through this one log call.
 */
public static String  _logdebug(String _mensaje) throws Exception{
Common.LogImpl("7655361",_mensaje,0);
return "";
}
/**
 * Sends the stored config to the page only if it parses as a JSON object. An empty or unparsable
 * value is overwritten with the same defaults that _creartablas seeds, and those defaults are sent
 * instead.
 */
public static String  _obtenerconfig() throws Exception{
JSONParser _jp = null;
boolean _esvalido = false;
SQL.ResultSetWrapper _rs = null;
String _json = "";
_json = "";
_rs = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _db.ExecQuery("SELECT value_json FROM config WHERE key = 'appConfig'"));
if (_rs.NextRow()) {
_json = _rs.GetString("value_json");
}
_rs.Close();
_esvalido = false;
if (_json.equals("")==Common.False) {
try {
_jp = new JSONParser();
_jp.Initialize(_json);
_jp.NextObject();
_esvalido = true;
}
catch (Exception e22) {
		processBA.setLastException(e22);
}
}
if (_esvalido) {
_inyectarjs("window.recibirConfig("+_json+");");
}else {
_logdebug("ObtenerConfig: value_json corrupto o vac\u00edo, reseteando a valores por defecto.");
_db.ExecNonQuery2("UPDATE config SET value_json = ? WHERE key = 'appConfig'",Common.ArrayToList(new Object[]{(Object)("{\"bizName\":\"\",\"theme\":\"purple\",\"isDarkMode\":false,\"customFields\":[],\"deliveryPrice\":0}")}));
_inyectarjs("window.recibirConfig({\"bizName\":\"\",\"theme\":\"purple\",\"isDarkMode\":false,\"customFields\":[],\"deliveryPrice\":0});");
}
return "";
}
/**
 * Sends all orders (newest fecha first), clients and products to the page as three JSON array
 * arguments in a single call.
 */
public static String  _obtenerdatosglobales() throws Exception{
List _lo = null;
SQL.ResultSetWrapper _rso = null;
Map _ro = null;
List _lc = null;
SQL.ResultSetWrapper _rsc = null;
Map _cl = null;
List _lp = null;
SQL.ResultSetWrapper _rsp = null;
Map _pr = null;
double _costo = 0;
JSONParser.JSONGenerator _jg = null;
_lo = new List();
_lo.Initialize();
_rso = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _db.ExecQuery("SELECT * FROM orders ORDER BY fecha DESC"));
while (_rso.NextRow()) {
_ro = new Map();
_ro.Initialize();
_ro.Put((Object)("id"),(Object)(_rso.GetString("id")));
_ro.Put((Object)("cliente"),(Object)(_rso.GetString("cliente")));
_ro.Put((Object)("telefono"),(Object)(_rso.GetString("telefono")));
_ro.Put((Object)("tipoEntrega"),(Object)(_rso.GetString("tipoEntrega")));
_ro.Put((Object)("fecha"),(Object)(_rso.GetString("fecha")));
_ro.Put((Object)("notas"),(Object)(_rso.GetString("notas")));
_ro.Put((Object)("precioEnvio"),(Object)(_rso.GetDouble("precioEnvio")));
_ro.Put((Object)("estado"),(Object)(_rso.GetString("estado")));
_ro.Put((Object)("items_json"),(Object)(_rso.GetString("items_json")));
_lo.Add((Object)(_ro.getObject()));
}
_rso.Close();
_lc = new List();
_lc.Initialize();
_rsc = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _db.ExecQuery("SELECT * FROM clients"));
while (_rsc.NextRow()) {
_cl = new Map();
_cl.Initialize();
_cl.Put((Object)("nombre"),(Object)(_rsc.GetString("nombre")));
_cl.Put((Object)("telefono"),(Object)(_rsc.GetString("telefono")));
_lc.Add((Object)(_cl.getObject()));
}
_rsc.Close();
_lp = new List();
_lp.Initialize();
_rsp = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _db.ExecQuery("SELECT * FROM products"));
while (_rsp.NextRow()) {
_pr = new Map();
_pr.Initialize();
_pr.Put((Object)("nombre"),(Object)(_rsp.GetString("nombre")));
_pr.Put((Object)("precio"),(Object)(_rsp.GetDouble("precio")));
// Reading costo is guarded; a failure stores 0 for that product instead of stopping the list.
try {
_costo = _rsp.GetDouble("costo");
}
catch (Exception e24) {
		processBA.setLastException(e24);
_costo = 0;
}
_pr.Put((Object)("costo"),(Object)(_costo));
_lp.Add((Object)(_pr.getObject()));
}
_rsp.Close();
_jg = new JSONParser.JSONGenerator();
_jg.Initialize2(_lo);
String _js = "";
_js = _jg.ToString();
_jg.Initialize2(_lc);
String _jc = "";
_jc = _jg.ToString();
_jg.Initialize2(_lp);
String _jp = "";
_jp = _jg.ToString();
_inyectarjs("window.recibirDatosGlobales("+_js+", "+_jc+", "+_jp+");");
return "";
}
/**
 * Reads the license row and sends the page its full state; if the row is missing nothing is sent.
 * vencida is '1' once the expiry is in the past. diasRestantes is fractional days, so 36 hours
 * left gives 1.5, and it turns negative after expiry. A non-numeric codigo makes parseDouble
 * throw, and the error is only logged.
 */
public static String  _obtenerlicencia() throws Exception{
SQL.ResultSetWrapper _rslic = null;
String _codigo = "";
double _preciobase = 0;
String _mapinstalacion = "";
String _mapvencimiento = "";
double _mapactiva = 0;
double _maphapagado = 0;
String _deviceid = "";
double _mapaceptoterminos = 0;
long _vencimientoticks = 0L;
String _mapvencida = "";
double _mapdias = 0;
Map _minforesp = null;
JSONParser.JSONGenerator _jgu = null;
try {
_rslic = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _db.ExecQuery("SELECT codigo, precio_base, fecha_instalacion, fecha_vencimiento, activa, ha_pagado, COALESCE(device_id, '') AS device_id, COALESCE(acepto_terminos, 0) AS acepto_terminos FROM license WHERE id = 1"));
if (_rslic.NextRow()==Common.False) {
_rslic.Close();
return "";
}
_codigo = _rslic.GetString("codigo");
_preciobase = _rslic.GetDouble("precio_base");
_mapinstalacion = _rslic.GetString("fecha_instalacion");
_mapvencimiento = _rslic.GetString("fecha_vencimiento");
_mapactiva = _rslic.GetInt("activa");
_maphapagado = _rslic.GetInt("ha_pagado");
_deviceid = _rslic.GetString("device_id");
_mapaceptoterminos = _rslic.GetInt("acepto_terminos");
_rslic.Close();
_vencimientoticks = DateTime.DateParse(_mapvencimiento);
_mapvencida = "0";
if (_vencimientoticks<DateTime.getNow()) {
_mapvencida = "1";
}
// milliseconds in a day
_mapdias = (_vencimientoticks-DateTime.getNow()) / 86400000.0;
_minforesp = new Map();
_minforesp.Initialize();
_minforesp.Put((Object)("codigo"),(Object)(_codigo));
_minforesp.Put((Object)("precioBase"),(Object)(_preciobase));
// the payment code is sent as the cents of the amount
_minforesp.Put((Object)("montoAPagar"),(Object)(_preciobase+Double.parseDouble(_codigo)/(double)100));
_minforesp.Put((Object)("fechaInstalacion"),(Object)(_mapinstalacion));
_minforesp.Put((Object)("fechaVencimiento"),(Object)(_mapvencimiento));
_minforesp.Put((Object)("activa"),(Object)(_mapactiva));
_minforesp.Put((Object)("vencida"),(Object)(_mapvencida));
_minforesp.Put((Object)("haPagado"),(Object)(_maphapagado));
_minforesp.Put((Object)("diasRestantes"),(Object)(_mapdias));
_minforesp.Put((Object)("deviceId"),(Object)(_deviceid));
_minforesp.Put((Object)("aceptoTerminos"),(Object)(_mapaceptoterminos));
_jgu = new JSONParser.JSONGenerator();
_jgu.Initialize(_minforesp);
String _jmgo = "";
_jmgo = _jgu.ToString();
_inyectarjs("window.recibirLicencia("+_jmgo+");");
}
catch (Exception e40) {
		processBA.setLastException(e40); _logdebug("ObtenerLicencia ERROR: "+BA.ObjectToString(Common.LastException(mostCurrent.activityBA).getMessage()));};
return "";
}
/**
 * Runs once: the timer turns itself off on the first tick, 2000 ms after activity creation. It
 * starts interception if RECEIVE_SMS is already granted, or else requests it, and the answer
 * arrives in _activity_permissionresult. It also requests POST_NOTIFICATIONS if missing, and
 * starts recordatorioservice whatever the outcome.
 */
public static String  _permisostimer_tick() throws Exception{
RuntimePermissions _perms = null;
mostCurrent._permisostimer.setEnabled(Common.False);
_perms = new RuntimePermissions();
if (_perms.Check("android.permission.RECEIVE_SMS")) {
try {
mostCurrent._smsinterceptor1.Initialize("SmsInterceptor1",processBA);
_logdebug("SmsInterceptor1 inicializado OK (PermisosTimer)");
}
catch (Exception e8) {
processBA.setLastException(e8);_logdebug("SmsInterceptor1 Initialize ERROR: "+BA.ObjectToString(Common.LastException(mostCurrent.activityBA).getMessage()));
}
;
}else {
_perms.CheckAndRequest(processBA,"android.permission.RECEIVE_SMS");
}
if (_perms.Check("android.permission.POST_NOTIFICATIONS")==Common.False) {
_perms.CheckAndRequest(processBA,"android.permission.POST_NOTIFICATIONS");
}
Common.StartService(processBA,recordatorioservice.getObject());
return "";
}
/**
 * Checks one joined SMS as a license payment through a chain of filters, each of which logs and
 * returns: a listed sender, 'CUP' in the text, transaction and transfer wording, and an amount
 * before 'CUP'. The transaction ID is then looked up in payment_sms_log so one message never
 * counts twice. Every message that passes is logged, and when the amount matches the price and
 * code the license is extended and re-signed.
 */
public static String  _procesarsmspago(String _remitente,String _texto) throws Exception{
String _origen = "";
String _remitentemayus = "";
Regex.MatcherWrapper _mr = null;
double _montofn = 0;
String _idtransautenticar = "";
boolean _yaprocesado = false;
int _codigoesperado = 0;
double _precioesperado = 0;
try {
_origen = "Bandec";
_logdebug("ProcesarSmsPago: analizando mensaje de "+_remitente+" ("+BA.NumberToString(_texto.length())+" caracteres)");
// The list entries are upper case, so letter case in the sender does not matter, and a listed word
// anywhere in the address passes.
_remitentemayus = _remitente.toUpperCase();
boolean _remitentevalido = false;
_remitentevalido = false;
{
final String[] group7 = _remitentes_pago_validos;
final int groupLen7 = group7.length
;int index7 = 0;
;
for (; index7 < groupLen7;index7++){
if (_remitentemayus.contains(group7[index7])) {
_remitentevalido = true;
break;
}
}
}
;
if (_remitentevalido==Common.False) {
_logdebug("ProcesarSmsPago: descartado, remitente '"+_remitente+"' no est\u00e1 en la lista de confianza (REMITENTES_PAGO_VALIDOS)");
return "";
}
boolean _paretecup = false;
// Each content filter is a plain case-sensitive substring test on the joined text.
_paretecup = _texto.contains("CUP");
if (_paretecup==Common.False) {
_logdebug("ProcesarSmsPago: descartado, no contiene 'CUP'");
return "";
}
boolean _pareteidtrans = false;
_pareteidtrans = _texto.contains("Transaccion") || _texto.contains("No.:");
boolean _pareteverbo = false;
_pareteverbo = _texto.contains("ransferencia") || _texto.contains("recibida");
if (_pareteidtrans==Common.False || _pareteverbo==Common.False) {
_logdebug("ProcesarSmsPago: descartado, no tiene estructura de mensaje bancario real (falta ID de transacci\u00f3n o verbo de transferencia)");
return "";
}
String _montostr = "";
_mr = Regex.Matcher("(\\d+(?:\\.\\d{1,2})?)\\s*CUP",_texto);
if (_mr.Find()==Common.False) {
_logdebug("ProcesarSmsPago: descartado, contiene 'CUP' pero el regex de monto no matche\u00f3");
return "";
}
_montostr = _mr.Group((int) (1));
_montofn = (double)(Double.parseDouble(_montostr));
_logdebug("ProcesarSmsPago: monto extra\u00eddo = "+BA.NumberToString(_montofn));
String _idtransautogen = "";
// The origin label and the ID pattern depend on which marker the text contains; the label is only
// stored in the log.
if (_texto.contains("ENZONA")) {
_origen = "EnZona";
_mr = Regex.Matcher("No\\.:\\s*(\\S+)",_texto);
if (_mr.Find()) {
_idtransautogen = _mr.Group((int) (1));
}else {
_idtransautogen = "";
}
}else {
if (_texto.contains("Bandec")) {
_origen = "Bandec";
}else {
_origen = "Transfermovil";
}
_mr = Regex.Matcher("Nro\\.\\s*Transaccion:?\\s+([A-Za-z0-9]+)",_texto);
if (_mr.Find()) {
_idtransautogen = _mr.Group((int) (1));
}else {
_idtransautogen = "";
}
}
// When no ID can be extracted, a unique one is built from the sender and the current ticks, so
// such messages are never treated as duplicates.
if (_idtransautogen.equals("")) {
_idtransautogen = "AUTO_"+_remitente+"_"+BA.NumberToString(DateTime.getNow());
_logdebug("ProcesarSmsPago: no se pudo extraer ID de transacci\u00f3n, generando uno propio: "+_idtransautogen);
}else {
_logdebug("ProcesarSmsPago: origen="+_origen+" idTransaccion="+_idtransautogen);
}
_idtransautenticar = _idtransautogen;
_yaprocesado = false;
SQL.ResultSetWrapper _rsl = null;
_rsl = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _db.ExecQuery2("SELECT id_transaccion FROM payment_sms_log WHERE id_transaccion = ?",new String[]{_idtransautenticar}));
if (_rsl.NextRow()) {
_yaprocesado = true;
}
_rsl.Close();
if (_yaprocesado) {
_logdebug("ProcesarSmsPago: descartado, id_transaccion '"+_idtransautenticar+"' ya fue procesado antes (dedupe)");
return "";
}
// Logged before the license comparison, so a payment that does not match also uses up its
// transaction ID.
_db.ExecNonQuery2("INSERT INTO payment_sms_log (id_transaccion, origen, monto, fecha_registro, procesado, raw_body) VALUES (?, ?, ?, ?, 0, ?)",Common.ArrayToList(new Object[]{(Object)(_idtransautenticar),(Object)(_origen),(Object)(_montofn),(Object)(DateTime.Date(DateTime.getNow())),(Object)(_texto)}));
_logdebug("ProcesarSmsPago: guardado en payment_sms_log (procesado=0 por ahora)");
SQL.ResultSetWrapper _rslic = null;
_rslic = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _db.ExecQuery("SELECT codigo, precio_base, fecha_vencimiento FROM license WHERE id = 1"));
if (_rslic.NextRow()==Common.False) {
_logdebug("ProcesarSmsPago: ERROR -- no se encontr\u00f3 la fila de licencia (id=1) en SQLite");
_rslic.Close();
return "";
}
// codigo is stored as text such as '07'; parsing gives 7 for comparison with the cents.
_codigoesperado = (int) (Double.parseDouble(_rslic.GetString("codigo")));
_precioesperado = _rslic.GetDouble("precio_base");
_rslic.GetString("fecha_vencimiento");
_rslic.Close();
// the whole pesos must equal the base price and the cents the license code
long _pesos_enteros = 0L;
// Casting to long drops the fraction, so 500.07 gives 500 pesos.
_pesos_enteros = (long) (_montofn);
double _pesos_reconstruido = 0;
_pesos_reconstruido = (double) _pesos_enteros;
long _centavos_calculados = 0L;
// Rounded because the subtraction is inexact: 500.07 - 500 is about 0.0699999, times 100 about
// 6.99999, which rounds to 7.
_centavos_calculados = Common.Round((_montofn-_pesos_reconstruido)*100);
String _estado_pago = "";
_estado_pago = "NO coincide";
if (_centavos_calculados==_codigoesperado && _pesos_reconstruido==_precioesperado) {
_estado_pago = "COINCIDE";
}
_logdebug("Comparando pago: monto="+BA.NumberToString(_montofn)+" -> pesos="+BA.NumberToString(_pesos_enteros)+" (precio_base="+BA.NumberToString(_precioesperado)+") | centavos="+BA.NumberToString(_centavos_calculados)+" (c\u00f3digo esperado="+BA.NumberToString(_codigoesperado)+") -> "+_estado_pago);
// Both parts must match: with price 500 and code 7, 500.07 passes, 500.70 fails with 70 cents, and
// 501.07 fails on the pesos.
if (_centavos_calculados==_codigoesperado && _pesos_reconstruido==_precioesperado) {
String _nuevafecha = "";
_nuevafecha = DateTime.Date(DateTime.Add(DateTime.getNow(),(int) (100),(int) (0),(int) (0)));
_db.ExecNonQuery2("UPDATE license SET activa = 1, ha_pagado = 1, fecha_vencimiento = ? WHERE id = 1",Common.ArrayToList(new Object[]{(Object)(_nuevafecha)}));
_refirmarlicencia();
// Marked processed only after the license update and re-signing have run.
_db.ExecNonQuery2("UPDATE payment_sms_log SET procesado = 1 WHERE id_transaccion = ?",Common.ArrayToList(new Object[]{(Object)(_idtransautenticar)}));
_inyectarjs("window.recibirLicenciaActivada && window.recibirLicenciaActivada('"+_nuevafecha+"');");
}
}
catch (Exception e90) {
		processBA.setLastException(e90); _logdebug("ProcesarSmsPago ERROR: "+BA.ObjectToString(Common.LastException(mostCurrent.activityBA).getMessage()));};
return "";
}
/**
 * Process-wide defaults, run once by initializeProcessGlobals; _db is only created here and is
 * opened later in _activity_create.
 */
public static String  _process_globals() throws Exception{
_db = new SQL();
_precio_base_cup = (int) (500);
_clave_activacion_manual = "CLAVE_ACTIVACION_PLACEHOLDER";
_remitentes_pago_validos = new String[]{"PAGOXMOVIL","ENZONA","TRANSFERMOVIL","BANDEC"};
_clave_firma_interna = "CLAVE_FIRMA_PLACEHOLDER";
_app_slug = "multiorden";
_url_version_check = "https://updates.example/wp-json/app/v1/version";
_smsbuffer = new Map();
return "";
}
/**
 * Recomputes the signature from the row as it is now and stores it, and does nothing if the row is
 * missing. It must run after every license write that should stay valid.
 */
public static String  _refirmarlicencia() throws Exception{
SQL.ResultSetWrapper _rs = null;
int _idb = 0;
String _fvenc = "";
int _phb = 0;
String _did = "";
String _nuevafirma = "";
try {
_rs = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _db.ExecQuery("SELECT activa, fecha_vencimiento, ha_pagado, COALESCE(device_id, '') AS device_id FROM license WHERE id = 1"));
if (_rs.NextRow()) {
_idb = _rs.GetInt("activa");
_fvenc = _rs.GetString("fecha_vencimiento");
_phb = _rs.GetInt("ha_pagado");
_did = _rs.GetString("device_id");
_rs.Close();
_nuevafirma = _computelicensesignature(_idb,_fvenc,_phb,_did);
_db.ExecNonQuery2("UPDATE license SET firma = ? WHERE id = 1",Common.ArrayToList(new Object[]{(Object)(_nuevafirma)}));
}else {
_rs.Close();
}
}
catch (Exception e12) {
		processBA.setLastException(e12); _logdebug("RefirmarLicencia ERROR: "+BA.ObjectToString(Common.LastException(mostCurrent.activityBA).getMessage()));};
return "";
}
/**
 * The WHERE on precio_base skips the write when the price already matches; precio_base is not
 * signed, so no re-signing follows.
 */
public static String  _sincronizarpreciobase() throws Exception{
try {
_db.ExecNonQuery2("UPDATE license SET precio_base = ? WHERE id = 1 AND precio_base <> ?",Common.ArrayToList(new Object[]{(Object)(_precio_base_cup),(Object)(_precio_base_cup)}));
}
catch (Exception e7) {
		processBA.setLastException(e7); _logdebug("SincronizarPrecioBase ERROR: "+BA.ObjectToString(Common.LastException(mostCurrent.activityBA).getMessage()));};
return "";
}
/**
 * Runs every 1000 ms. A sender's buffer counts as complete once more than 2000 ms pass without a
 * new part, so a message is processed two to three seconds after its last part.
 */
public static String  _smsbuffertimer_tick() throws Exception{
List _completados = null;
int _i = 0;
String _k = "";
Map _e = null;
long _ultimaparte = 0L;
String _textofinal = "";
if (_smsbuffer.IsInitialized()==Common.False) {
return "";
}
_completados = new List();
_completados.Initialize();
BA.IterableList _claves = null;
_claves = _smsbuffer.Keys();
// a multipart SMS is complete when no part has arrived for 2 seconds
{
final int step4 = 1;
final int limit4 = (int) (_claves.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit4 ;_i = _i + step4 ) {
_k = BA.ObjectToString(_claves.Get(_i));
_e = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(_smsbuffer.Get((Object)(_k))));
_ultimaparte = BA.ObjectToLongNumber(_e.Get((Object)("ultimaParte")));
if (DateTime.getNow()-_ultimaparte>2000) {
_completados.Add((Object)(_k));
}}
};
{
// Finished senders are gathered first and removed in a second pass, which keeps removal out of the
// walk over the key list.
final int step12 = 1;
final int limit12 = (int) (_completados.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit12 ;_i = _i + step12 ) {
_k = BA.ObjectToString(_completados.Get(_i));
_e = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(_smsbuffer.Get((Object)(_k))));
_textofinal = BA.ObjectToString(_e.Get((Object)("texto")));
// Removed before processing, so the same text is never processed twice.
_smsbuffer.Remove((Object)(_k));
_logdebug("SMS reensamblado de "+_k+": "+_textofinal);
_procesarsmspago(_k,_textofinal);
}
};
return "";
}
/**
 * Collects one SMS part: parts from the same sender are appended in arrival order, and the
 * last-part time is refreshed, which pushes back the timer's completion test. Returns false,
 * leaving the message to other receivers.
 */
public static boolean  _smsinterceptor1_messagereceived(String _from,String _body) throws Exception{
Map _e = null;
_logdebug("### SmsInterceptor1_MessageReceived DISPARADO (parte). From="+_from+" | Body="+_body);
if (_smsbuffer.IsInitialized()==Common.False) {
_smsbuffer.Initialize();
}
_e = new Map();
if (_smsbuffer.ContainsKey((Object)(_from))) {
_e = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(_smsbuffer.Get((Object)(_from))));
_e.Put((Object)("texto"),(Object)(BA.ObjectToString(_e.Get((Object)("texto")))+_body));
}else {
_e.Initialize();
_e.Put((Object)("texto"),(Object)(_body));
}
_e.Put((Object)("ultimaParte"),(Object)(DateTime.getNow()));
_smsbuffer.Put((Object)(_from),_e.getObject());
return false;
}
/**
 * Starts the update check, which returns at its first wait; the HTTP result is handled later as
 * the resumable continues.
 */
public static void  _verificaractualizacion() throws Exception{
new ResumableSub_VerificarActualizacion(null).resume(processBA, null);
}
public static boolean  _webview1_overrideurl(String _url) throws Exception{
String _ruta = "";
String _params = "";
int _qpos = 0;
String _json = "";
String _idactualizado = "";
String _nuevoestado = "";
String _id = "";
String _nombre = "";
String _tel = "";
String _nnom = "";
String _npre = "";
String _ncosto = "";
String _clave = "";
String _urldescarga = "";
// Handed to an external app; a missing app shows a toast instead of an error, and the WebView
// never loads the link.
if (_url.startsWith("whatsapp://") || _url.startsWith("https://wa.me/") || _url.startsWith("tel:") || _url.startsWith("mailto:")) {
IntentWrapper _i = new IntentWrapper();
_i.Initialize("android.intent.action.VIEW",_url);
try {
Common.StartActivity(processBA,_i.getObject());
}
catch (Exception e5) {
processBA.setLastException(e5);Common.ToastMessageShow(BA.ObjectToCharSequence("Aplicaci\u00f3n no instalada."),Common.True);
}
;
return Common.True;
}else if(_url.startsWith("b4a://")==false) {
if (_url.startsWith("file:///android_asset/")==Common.False) {
Common.ToastMessageShow(BA.ObjectToCharSequence("Enlace no permitido dentro de la app."),Common.False);
return Common.True;
}
return Common.False;
}
_params = "";
_qpos = _url.indexOf("?");
if (_qpos>-1) {
_ruta = _url.substring((int) (6),_qpos);
_params = _url.substring((int) (_qpos+1));
}else {
_ruta = _url.substring((int) (6));
}
// switchObjectToInt returns the route's position in this list; an unknown route matches no case
// and falls to default, which does nothing.
switch (BA.switchObjectToInt(_ruta,"arranque","guardar_config","guardar_orden","actualizar_estado","eliminar_orden","guardar_cliente","guardar_producto","limpiar_bd","consultar_licencia","activar_manual","aceptar_terminos","exportar_bd","importar_bd","verificar_actualizacion","abrir_descarga")) {
case 0: {
_obtenerconfig();
_obtenerdatosglobales();
_obtenerlicencia();
break; }
case 1: {
_json = _extraerparametro(_params,"data");
_guardarconfig(mostCurrent._su.DecodeUrl(_json,"UTF8"));
break; }
case 2: {
// Writes to orders, clients and products need an active license. Blocked order routes also ask the
// page to show a toast and open the license dialog, while blocked client and product routes only
// log.
if (_licenciaactiva()) {
_json = _extraerparametro(_params,"data");
_guardarorden(mostCurrent._su.DecodeUrl(_json,"UTF8"));
} else {
_logdebug("BLOQUEADO: guardar_orden sin licencia activa");
_inyectarjs("window.showToast && window.showToast('Activa tu licencia para guardar \u00f3rdenes', true); window.openLicenseModal && window.openLicenseModal();");
}
 break; }
case 3: {
if (_licenciaactiva()) {
_idactualizado = mostCurrent._su.DecodeUrl(_extraerparametro(_params,"id"),"UTF8");
_nuevoestado = mostCurrent._su.DecodeUrl(_extraerparametro(_params,"estado"),"UTF8");
_actualizarestadoorden(_idactualizado,_nuevoestado);
} else {
_logdebug("BLOQUEADO: actualizar_estado sin licencia activa");
_inyectarjs("window.showToast && window.showToast('Activa tu licencia para continuar', true); window.openLicenseModal && window.openLicenseModal();");
}
 break; }
case 4: {
if (_licenciaactiva()) {
_id = mostCurrent._su.DecodeUrl(_extraerparametro(_params,"id"),"UTF8");
_eliminarorden(_id);
} else {
_logdebug("BLOQUEADO: eliminar_orden sin licencia activa");
_inyectarjs("window.showToast && window.showToast('Activa tu licencia para continuar', true); window.openLicenseModal && window.openLicenseModal();");
}
 break; }
case 5: {
if (_licenciaactiva()) {
_nombre = mostCurrent._su.DecodeUrl(_extraerparametro(_params,"nombre"),"UTF8");
_tel = mostCurrent._su.DecodeUrl(_extraerparametro(_params,"telefono"),"UTF8");
_guardarcliente(_nombre,_tel);
} else {
_logdebug("BLOQUEADO: guardar_cliente sin licencia activa");
}
 break; }
case 6: {
if (_licenciaactiva()) {
_nnom = mostCurrent._su.DecodeUrl(_extraerparametro(_params,"nombre"),"UTF8");
_npre = mostCurrent._su.DecodeUrl(_extraerparametro(_params,"precio"),"UTF8");
_ncosto = mostCurrent._su.DecodeUrl(_extraerparametro(_params,"costo"),"UTF8");
_guardarproducto(_nnom,_npre,_ncosto);
} else {
_logdebug("BLOQUEADO: guardar_producto sin licencia activa");
}
 break; }
// Clearing data, reading the license, activation, terms, backups and update checks are not gated
// by the license.
case 7: {
_limpiarbasedatos();
break; }
case 8: {
_obtenerlicencia();
 break; }
case 9: {
_clave = mostCurrent._su.DecodeUrl(_extraerparametro(_params,"clave"),"UTF8");
_activarlicenciamanual(_clave);
break; }
case 10: {
_aceptarterminos();
 break; }
case 11: {
_exportarbasedatos();
 break; }
case 12: {
_importarbasedatos();
 break; }
case 13: {
_verificaractualizacion();
break; }
case 14: {
_urldescarga = mostCurrent._su.DecodeUrl(_extraerparametro(_params,"url"),"UTF8");
_abrirdescarga(_urldescarga);
 break; }
default: {
break; }
}
;
return Common.True;
}
public static void  _jobdone(httpjob _job) throws Exception{
}
}
