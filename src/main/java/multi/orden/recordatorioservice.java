/*
 * Runs an Android reminder service that reads undelivered orders from a local SQLite file and
 * posts a notification when a delivery is within 72 hours and again within 24 hours, then
 * schedules itself to run again two hours later. Android lifecycle callbacks are forwarded to the
 * B4A runtime held in processBA, which calls the underscore-prefixed subs by event name
 * (service_create, service_start, service_destroy). The static fields processBA, mostCurrent and
 * _dbrecordatorio are shared by every call. onCreate must have set processBA and mostCurrent
 * before any sub runs, because the notification and date helpers read mostCurrent.
 */
package multi.orden;

import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.sql.SQL;

import b4a.example.dateutils;

import java.lang.reflect.Method;

public class recordatorioservice extends android.app.Service{
	/**
	 * Relays a broadcast into the service, keeping the original intent under the
	 * "b4a_internal_intent" extra so the start handler can unwrap it.
	 */
	public static class recordatorioservice_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			BA.LogInfo("** Receiver (recordatorioservice) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, recordatorioservice.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
		}

	}
public static SQL _dbrecordatorio;
    static recordatorioservice mostCurrent;
	public static BA processBA;
private ServiceHelper _service;
public Common __c = null;
public dateutils _dateutils = null;
public main _main = null;
public starter _starter = null;
public httputils2service _httputils2service = null;

public static Class<?> getObject() {
	return recordatorioservice.class;
}

@Override
public void onCreate() {
	super.onCreate();
	mostCurrent = this;
	// processBA is built once per process; a later instance of the service only rebinds itself to
	// it. A failure in the reflective initializeProcessGlobals call is rethrown unchecked and
	// aborts creation.
	if (processBA == null) {
		processBA = new BA(this, null, null, "multi.orden", "multi.orden.recordatorioservice");
		if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "SHELL", false);
		}
		try {
			Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals", null).invoke(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		processBA.loadHtSubs(this.getClass());
		ServiceHelper.init();
	}
	_service = new ServiceHelper(this);
	processBA.service = this;
	if (BA.isShellModeRuntimeCheck(processBA)) {
		processBA.raiseEvent2(null, true, "CREATE", true, "multi.orden.recordatorioservice", processBA, _service, Common.Density);
	}
	// service_create is raised here only when the starter allows it; otherwise the deferred
	// runnable in onStartCommand raises it before the first start.
	if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
		processBA.setActivityPaused(false);
		BA.LogInfo("*** Service (recordatorioservice) Create ***");
		processBA.raiseEvent(null, "service_create");
	}
	processBA.runHook("oncreate", this, null);
}

@Override
public void onStart(Intent intent, int startId) {
	onStartCommand(intent, 0, 0);
}

@Override
public int onStartCommand(final Intent intent, int flags, int startId) {
	// When the starter is not ready, handleStart is not run now but queued, so service_create
	// still comes before service_start.
	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
		@Override
		public void run() {
			handleStart(intent);
		}
	})) {
		// The starter service is not ready yet: create and start once the layout is available
		ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
			@Override
			public void run() {
				processBA.setActivityPaused(false);
				BA.LogInfo("** Service (recordatorioservice) Create **");
				processBA.raiseEvent(null, "service_create");
				handleStart(intent);
				ServiceHelper.StarterHelper.removeWaitForLayout();
			}
		});
	}
	processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
	// START_NOT_STICKY means the system does not restart a killed service; the next run comes only
	// from the StartServiceAt call in _service_start.
	return android.app.Service.START_NOT_STICKY;
}

@Override
public void onTaskRemoved(Intent rootIntent) {
	super.onTaskRemoved(rootIntent);
}

private void handleStart(Intent intent) {
	BA.LogInfo("** Service (recordatorioservice) Start **");
	Method startEvent = processBA.htSubs.get("service_start");
	if (startEvent != null) {
		// _service_start declares one parameter, so this branch runs and it receives the unwrapped
		// start intent.
		if (startEvent.getParameterTypes().length > 0) {
			IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
			processBA.raiseEvent(null, "service_start", iw);
		}
		else {
			processBA.raiseEvent(null, "service_start");
		}
	}
}

@Override
public void onTimeout(int startId) {
	BA.LogInfo("** Service (recordatorioservice) Timeout **");
	Map params = new Map();
	params.Initialize();
	params.Put("StartId", startId);
	processBA.raiseEvent(null, "service_timeout", params);
}

@Override
public void onDestroy() {
	super.onDestroy();
	BA.LogInfo("** Service (recordatorioservice) Destroy **");
	processBA.raiseEvent(null, "service_destroy");
	processBA.service = null;
	// After this, helpers that read mostCurrent cannot run until the service is created again.
	mostCurrent = null;
	processBA.setActivityPaused(true);
	processBA.runHook("ondestroy", this, null);
}

// Simple string hash, used as the notification id of an order
public static int  _hashsimple(String _s) throws Exception{
long _hash = 0L;
final int _limit = _s.length() - 1;
for (int _i = 0; _i <= _limit; _i++) {
_hash = (_hash * 31L + Common.Asc(BA.ObjectToChar(_s.substring(_i, _i + 1)))) % 2000000000L;
}
return (int) (_hash % 100000L);
}
public static String  _notificarorden(String _titulo,String _texto,String _id) throws Exception{
NotificationWrapper _n = new NotificationWrapper();
_n.Initialize();
_n.setIcon("icon");
_n.setAutoCancel(true);
// Tapping the notification opens the main activity.
_n.SetInfoNew(processBA, BA.ObjectToCharSequence(_titulo), BA.ObjectToCharSequence(_texto), mostCurrent._main.getObject());
_n.Notify(_hashsimple(_id));
return "";
}
// Parses "yyyy-MM-ddTHH:mm..." into ticks; returns 0 on short or invalid input
public static long  _parsearfechaiso(String _fecha) throws Exception{
try {
if (_fecha.length() < 16) {
return 0L;
}
int _anio = (int) (Double.parseDouble(_fecha.substring(0, 4)));
int _mes = (int) (Double.parseDouble(_fecha.substring(5, 7)));
int _dia = (int) (Double.parseDouble(_fecha.substring(8, 10)));
int _hora = (int) (Double.parseDouble(_fecha.substring(11, 13)));
int _minuto = (int) (Double.parseDouble(_fecha.substring(14, 16)));
return mostCurrent._dateutils._setdateandtime(processBA, _anio, _mes, _dia, _hora, _minuto, (int) (0));
}
catch (Exception e) {
processBA.setLastException(e);
return 0L;
}
}
public static String  _process_globals() throws Exception{
// Only the object is created here; the database is opened lazily on the first check.
_dbrecordatorio = new SQL();
return "";
}
public static String  _revisarordenespendientes() throws Exception{
try {
if (!_dbrecordatorio.IsInitialized()) {
// If the file is absent the check ends and the handle stays uninitialized, so the next run tries
// again.
if (!File.Exists(File.getDirInternal(), "multiorden.db")) {
return "";
}
_dbrecordatorio.Initialize(File.getDirInternal(), "multiorden.db", false);
}
SQL.ResultSetWrapper _rs = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _dbrecordatorio.ExecQuery("SELECT id, cliente, fecha, notif_3d, notif_24h FROM orders WHERE estado <> 'entregado'"));
while (_rs.NextRow()) {
String _id = _rs.GetString("id");
String _cliente = _rs.GetString("cliente");
String _fecha = _rs.GetString("fecha");
int _notif3d = _rs.GetInt("notif_3d");
int _notif24h = _rs.GetInt("notif_24h");
long _entrega = _parsearfechaiso(_fecha);
if (_entrega == 0L) {
continue;
}
double _diferencia = _entrega - DateTime.getNow();
// Hours left until the delivery
double _horas = _diferencia / DateUtils.HOUR_IN_MILLIS;
// The 24-hour window also covers up to 6 hours after delivery. It is tested first and continue
// stops the 3-day test, so a row gets at most one notice per pass. Example: 30 hours left takes
// the 3-day branch, 10 hours takes this one, and -7 hours takes neither.
if (_notif24h == 0 && _horas <= 24.0 && _horas > -6.0) {
_notificarorden("\u00a1Entrega ma\u00f1ana!", "Pedido de " + _cliente + " se entrega en menos de 24 horas. Prep\u00e1ralo hoy.", _id);
// Setting the flag after notifying keeps the two-hourly runs from repeating this notice for the
// order.
_dbrecordatorio.ExecNonQuery2("UPDATE orders SET notif_24h = 1 WHERE id = ?", Common.ArrayToList(new Object[] {_id}));
continue;
}
if (_notif3d == 0 && _horas <= 72.0 && _horas > 24.0) {
_notificarorden("Se acerca una entrega", "Pedido de " + _cliente + " se entrega pronto. Tenla lista.", _id);
_dbrecordatorio.ExecNonQuery2("UPDATE orders SET notif_3d = 1 WHERE id = ?", Common.ArrayToList(new Object[] {_id}));
}
}
_rs.Close();
}
catch (Exception e) {
processBA.setLastException(e);
// Errors are only logged; the caller still gets "" and the next run is still scheduled.
Common.LogImpl("72752546", "RevisarOrdenesPendientes ERROR: " + Common.LastException(processBA).getMessage(), 0);
}
return "";
}
public static String  _service_create() throws Exception{
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(IntentWrapper _startingintent) throws Exception{
_revisarordenespendientes();
// Check again in two hours
Common.StartServiceAt(processBA, getObject(), DateTime.getNow() + 2 * DateUtils.HOUR_IN_MILLIS, true);
return "";
}

@Override
public IBinder onBind(Intent intent) {
	// The service cannot be bound; it is only started.
	return null;
}
}
