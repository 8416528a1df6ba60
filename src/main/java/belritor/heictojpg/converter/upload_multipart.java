/*
 * Runs an Android background service that queues multipart file uploads, one per URL, and reports
 * their progress and completion to a caller. A caller passes an _upload_multipart_data record to
 * AddUpload or StartUpload_multipart_heic. Each record becomes an httpjob_upload_multipart_data,
 * stored in the shared jobs map under its url, with an _uploadjobtag that holds the record and the
 * file's byte total. The first job queued while idle enables a one-second timer and takes a
 * partial wake lock, and each tick pushes byte counts to the caller's EventName_Progress sub. When
 * a job finishes, Jobdone removes it, stops the timer and the lock once the map is empty, and
 * raises EventName_Complete. The lifecycle methods build one shared process context and route
 * Android callbacks to the service_create, service_start and service_destroy subs.
 */
package belritor.heictojpg.converter;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;

public class upload_multipart extends android.app.Service {
	/**
	 * Receiver that forwards any broadcast to this service. A non-null intent is nested as an
	 * extra under "b4a_internal_intent" so the start handling can recover it; a null intent just
	 * starts the service without that extra.
	 */
	public static class upload_multipart_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			BA.LogInfo("** Receiver (upload_multipart) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, upload_multipart.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver          (context, in, false, BA.class);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy. stopWork reaches the service helper through this
     * reference, so it only works while a service instance is alive.
     */
    static upload_multipart mostCurrent;
	/**
	 * Process-wide context used by every static sub. It is built on the first onCreate and kept
	 * across later service instances in the same process.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return upload_multipart.class;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mostCurrent = this;
        // Only the first creation in a process builds the context, runs the global initializer and
        // loads the sub table. Later creations reuse them, so the static jobs map and timer
        // outlive a single service instance.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "belritor.heictojpg.converter", "belritor.heictojpg.converter.upload_multipart");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // Process globals are initialized by reflection through the app's main class. Any
                // failure is rethrown unchecked and aborts service creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Fills htSubs with this class's methods; handleStart later looks up service_start in
            // this table.
            processBA.loadHtSubs(this.getClass());
            anywheresoftware.b4a.objects.ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "belritor.heictojpg.converter.upload_multipart", processBA, _service, Common.Density);
        }
		// service_create is raised here only when the starter helper allows it; otherwise it is
		// raised later by the deferred runnable in onStartCommand.
		if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (upload_multipart) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// Legacy start callback, routed to onStartCommand so both start paths share one handler.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// When the helper cannot run handleStart now, the deferred runnable raises service_create
    	// before handleStart. That order lets Service_Create initialize jobs and the timer before
    	// any start handling, and the runnable clears the wait afterwards.
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
    		public void run() {
    			handleStart(intent);
    		}})) {
    		// Starter service not ready: create and start once the layout wait is over
    		ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
    			public void run() {
    				processBA.setActivityPaused(false);
    				BA.LogInfo("** Service (upload_multipart) Create **");
    				processBA.raiseEvent(null, "service_create");
    				handleStart(intent);
    				ServiceHelper.StarterHelper.removeWaitForLayout();
    			}
    		});
    	}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// Not sticky, so the system does not recreate the service after killing it, and jobs held
		// only in the in-memory map are gone in that case.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (upload_multipart) Start **");
    	// The start sub is optional. When it exists, its declared parameter count decides whether
    	// the starting intent is wrapped and passed to it.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	@Override
	public void onDestroy() {
        super.onDestroy();
		BA.LogInfo("** Service (upload_multipart) Destroy **");
        // service_destroy is raised before the service reference and mostCurrent are cleared, so
        // the sub can still reach them.
        processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Maps upload url to its job. A url present here counts as in progress: the add methods reject
 * duplicates by it, cancel looks jobs up by it, and Jobdone stops work when the map becomes empty.
 */
public static anywheresoftware.b4a.objects.collections.Map _jobs = null;
/**
 * Its enabled state doubles as the "work running" flag: the add methods call startWork only while
 * it is off, and stopWork turns it off. Service_Create gives it a 1000 ms interval and the
 * "timer1" event prefix, which routes ticks to timer1_Tick.
 */
public static anywheresoftware.b4a.objects.Timer _timer = null;
public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _wakestate = null;
public main _main = null;
public downloadservice _downloadservice = null;
public hu2s _hu2s = null;
public sharelib _sharelib = null;
public statemanager _statemanager = null;
public act_imageviewer _act_imageviewer = null;
public hu2s_uploadmultipart _hu2s_uploadmultipart = null;
public starter _starter = null;
public b4xcollections _b4xcollections = null;
public httputils2service _httputils2service = null;
/**
 * Only allocates the shared wrappers; jobs and the timer are initialized later, in Service_Create.
 */
public static String _process_globals() throws Exception{
 //BA.debugLineNum = 20;BA.debugLine="Sub Process_Globals";
 //BA.debugLineNum = 21;BA.debugLine="Private jobs As Map";
_jobs = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 22;BA.debugLine="Private timer As Timer";
_timer = new anywheresoftware.b4a.objects.Timer();
 //BA.debugLineNum = 23;BA.debugLine="Public WakeState As PhoneWakeState";
_wakestate = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
 //BA.debugLineNum = 24;BA.debugLine="End Sub";
return "";
}
public static String  _service_create() throws Exception{
 //BA.debugLineNum = 27;BA.debugLine="Sub Service_Create";
 //BA.debugLineNum = 28;BA.debugLine="jobs.Initialize";
_jobs.Initialize();
 //BA.debugLineNum = 29;BA.debugLine="timer.Initialize(\"timer1\", 1000)";
_timer.Initialize(processBA,"timer1",(long) (1000));
 //BA.debugLineNum = 30;BA.debugLine="End Sub";
return "";
}
public static String  _service_destroy() throws Exception{
 //BA.debugLineNum = 33;BA.debugLine="Sub Service_Destroy";
 //BA.debugLineNum = 34;BA.debugLine="End Sub";
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
 //BA.debugLineNum = 36;BA.debugLine="Sub Service_Start (StartingIntent As Intent)";
 //BA.debugLineNum = 38;BA.debugLine="End Sub";
return "";
}
/**
 * Cancels by url, and unknown urls are only logged. When the job's counting stream is initialized
 * it is closed; otherwise the queued record's url is set to an empty string.
 */
public static String  _cancelupload(String _url) throws Exception{
httpjob_upload_multipart_data _job = null;
_uploadjobtag _jt = null;
if (_jobs.ContainsKey((Object)(_url))==anywheresoftware.b4a.keywords.Common.False) {
anywheresoftware.b4a.keywords.Common.LogImpl("012451842","Ignoring cancel request.",0);
if (true) return "";
 };
_job = (httpjob_upload_multipart_data)(_jobs.Get((Object)(_url)));
_jt = (_uploadjobtag)(_job.JobTag /*Object*/ );
if (_job.countingStream.IsInitialized()) { 
_job.countingStream.Close();
 }else {
// Not streaming yet: clear the url instead
_jt.Data.url = "";
 };
return "";
}
/**
 * Queues a plain file upload through setUploadFile. Total is read from the file size before
 * queuing; for example, a 2500000-byte file gives Total 2500000, which is the second value of
 * every progress event for that job.
 */
public static String  _addupload(_upload_multipart_data _ud) throws Exception{
httpjob_upload_multipart_data _job = null;
_uploadjobtag _jt = null;
 //BA.debugLineNum = 41;BA.debugLine="Public Sub AddUpload(ud As upload_multipart_data)";
 //BA.debugLineNum = 42;BA.debugLine="If jobs.ContainsKey(ud.url) Then";
if (_jobs.ContainsKey((Object)(_ud.url))) {
 //BA.debugLineNum = 43;BA.debugLine="Log(\"Ignoring duplicate request.\")";
anywheresoftware.b4a.keywords.Common.LogImpl("012255234","Ignoring duplicate request.",0);
 //BA.debugLineNum = 44;BA.debugLine="Return";
if (true) return "";
 };
 //BA.debugLineNum = 46;BA.debugLine="Dim job As httpjob_upload_multipart_data";
_job = new httpjob_upload_multipart_data();
 //BA.debugLineNum = 47;BA.debugLine="job.Initialize(ud.url, Me)";
_job._initialize /*String*/ (processBA,_ud.url,upload_multipart.getObject());
 //BA.debugLineNum = 48;BA.debugLine="Private jt As UploadJobtag";
_jt = new _uploadjobtag();
 //BA.debugLineNum = 49;BA.debugLine="jt.Initialize";
_jt.Initialize();
 //BA.debugLineNum = 50;BA.debugLine="jt.Total = File.Size(ud.folder, ud.filename)";
_jt.Total = anywheresoftware.b4a.keywords.Common.File.Size(_ud.folder,_ud.filename);
 //BA.debugLineNum = 51;BA.debugLine="jt.Data = ud";
_jt.Data = _ud;
 //BA.debugLineNum = 54;BA.debugLine="job.JobTag = jt";
_job.JobTag /*Object*/  = (Object)(_jt);
 //BA.debugLineNum = 55;BA.debugLine="jobs.Put(ud.url, job)";
_jobs.Put((Object)(_ud.url),(Object)(_job));
 //BA.debugLineNum = 58;BA.debugLine="job.setUploadFile (ud.url, ud.folder, ud.filename";
_job.setUploadFile /*boolean*/ (_ud.url,_ud.folder,_ud.filename);
 //BA.debugLineNum = 59;BA.debugLine="If timer.Enabled = False Then startWork(ud.Target)";
if (_timer.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
// Only a job queued while idle starts the timer and the wake lock. Later jobs join the running
// timer, which walks every job in the map on each tick.
_startwork(_ud.Target);};
 //BA.debugLineNum = 60;BA.debugLine="End Sub";
return "";
}
/**
 * Same bookkeeping as AddUpload, except the id and filename are also copied onto the job and the
 * file is sent as a multipart form.
 */
public static String _startupload_multipart_heic(_upload_multipart_data _ud) throws Exception{
httpjob_upload_multipart_data _job = null;
_uploadjobtag _jt = null;
httpjob._multipartfiledata _filemultipart = null;
String _rndid = "";
 //BA.debugLineNum = 62;BA.debugLine="Public Sub StartUpload_multipart_heic(ud As upload";
 //BA.debugLineNum = 63;BA.debugLine="If jobs.ContainsKey(ud.url) Then";
if (_jobs.ContainsKey((Object)(_ud.url))) {
 //BA.debugLineNum = 64;BA.debugLine="Log(\"Ignoring duplicate request.\")";
anywheresoftware.b4a.keywords.Common.LogImpl("012386306","Ignoring duplicate request.",0);
if (true) return "";
 };
 //BA.debugLineNum = 67;BA.debugLine="Dim job As httpjob_upload_multipart_data";
_job = new httpjob_upload_multipart_data();
 //BA.debugLineNum = 68;BA.debugLine="job.Initialize(ud.url, Me)";
_job._initialize /*String*/ (processBA,_ud.url,upload_multipart.getObject());
 //BA.debugLineNum = 71;BA.debugLine="Private jt As UploadJobtag";
_jt = new _uploadjobtag();
_job._idjob_current /*String*/  = _ud.idjob;
_job._id_filenamecurrent /*String*/  = _ud.filename;
 //BA.debugLineNum = 75;BA.debugLine="jt.Initialize";
_jt.Initialize();
 //BA.debugLineNum = 76;BA.debugLine="jt.Total = File.Size(ud.folder, ud.filename)";
_jt.Total = anywheresoftware.b4a.keywords.Common.File.Size(_ud.folder,_ud.filename);
 //BA.debugLineNum = 77;BA.debugLine="jt.Data = ud";
_jt.Data = _ud;
 //BA.debugLineNum = 80;BA.debugLine="job.JobTag = jt";
_job.JobTag /*Object*/  = (Object)(_jt);
 //BA.debugLineNum = 81;BA.debugLine="jobs.Put(ud.url, job)";
_jobs.Put((Object)(_ud.url),(Object)(_job));
 //BA.debugLineNum = 82;BA.debugLine="Dim filemultipart As httpjob._multipartfiledata =";
_filemultipart = new httpjob._multipartfiledata();
// The file part goes under form key "file" and is read from ud.folder and ud.filename.
// postMultipart sends it with the text fields id (ud.idjob), name (ud.filename) and rnd, a
// 16-digit string from randomString. Headers are then set on the built request, and the timeout of
// 10 * TicksPerMinute equals 10 * 60000 = 600000 ms.
_filemultipart.Initialize();
 //BA.debugLineNum = 83;BA.debugLine="filemultipart.KeyName = \"file\"";
_filemultipart.KeyName /*String*/  = "file";
 //BA.debugLineNum = 84;BA.debugLine="filemultipart.Dir = ud.folder";
_filemultipart.Dir /*String*/  = _ud.folder;
 //BA.debugLineNum = 85;BA.debugLine="filemultipart.FileName = ud.filename";
_filemultipart.FileName /*String*/  = _ud.filename;
 //BA.debugLineNum = 87;BA.debugLine="Dim rndid As String = randomString(\"0123456789\", 1";
_rndid = _randomstring("0123456789",(int) (16));
 //BA.debugLineNum = 94;BA.debugLine="job.postMultipart(ud.url, parmetername, Array(fil";
_job.postMultipart /*String*/ (_ud.url,anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("id"),(Object)(_ud.idjob),(Object)("name"),(Object)(_ud.filename),(Object)("rnd"),(Object)(_rndid)}),anywheresoftware.b4a.keywords.Common.ArrayToList((Object[])(new Object[]{(Object)(_filemultipart)})));
 //BA.debugLineNum = 95;BA.debugLine="job.GetRequest.Timeout = 10 * DateTime.TicksPerMin";
_job.getRequest().setTimeout((int) (10*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute));
 //BA.debugLineNum = 96;BA.debugLine="job.GetRequest.SetHeader(\"origin\", $\"https://heic2";
_job.getRequest().SetHeader("origin",("https://heic2jpeg.com"));
 //BA.debugLineNum = 97;BA.debugLine="job.GetRequest.SetHeader(\"referer\", $\"https://heic";
_job.getRequest().SetHeader("referer",("https://heic2jpeg.com/"));
 //BA.debugLineNum = 100;BA.debugLine="job.GetRequest.SetHeader(\"sec-ch-ua\", $\"\"Microsof";
_job.getRequest().SetHeader("sec-ch-ua",("\"Microsoft Edge\";v=\"93\", \" Not;A Brand\";v=\"99\", \"Chromium\";v=\"93\""));
 //BA.debugLineNum = 101;BA.debugLine="job.GetRequest.SetHeader(\"sec-ch-ua-mobile\", $\"?0";
_job.getRequest().SetHeader("sec-ch-ua-mobile",("?0")+"");
 //BA.debugLineNum = 102;BA.debugLine="job.GetRequest.SetHeader(\"sec-fetch-site\", $\"same";
_job.getRequest().SetHeader("sec-fetch-site",("same-origin")+"");
 //BA.debugLineNum = 103;BA.debugLine="job.GetRequest.SetHeader(\"sec-fetch-dest\", $\"empt";
_job.getRequest().SetHeader("sec-fetch-dest",("empty")+"");
 //BA.debugLineNum = 104;BA.debugLine="job.GetRequest.SetHeader(\"sec-ch-ua-platform\", $\"";
_job.getRequest().SetHeader("sec-ch-ua-platform",("\"Windows\"")+"");
 //BA.debugLineNum = 105;BA.debugLine="job.GetRequest.SetHeader(\"sec-fetch-mode\", $\"cors";
_job.getRequest().SetHeader("sec-fetch-mode",("cors")+"");
 //BA.debugLineNum = 106;BA.debugLine="job.GetRequest.SetHeader(\"x-requested-with\", $\"XM";
_job.getRequest().SetHeader("x-requested-with",("XMLHttpRequest")+"");
 //BA.debugLineNum = 107;BA.debugLine="job.GetRequest.SetHeader(\"x-file-name\", $\"${ud.fi";
_job.getRequest().SetHeader("x-file-name",_ud.filename);
 //BA.debugLineNum = 108;BA.debugLine="job.GetRequest.SetHeader(\"sec-fetch-site\", $\"same";
_job.getRequest().SetHeader("sec-fetch-site",("same-site")+"");
 //BA.debugLineNum = 109;BA.debugLine="job.GetRequest.SetHeader(\"user-agent\", $\"Mozilla/";
_job.getRequest().SetHeader("user-agent",("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537"+".36 (KHTML, like Gecko) Chrome/93.0.4577.63 Safari/537.36 "+"Edg/93.0.961.38")+"");
 //BA.debugLineNum = 112;BA.debugLine="If timer.Enabled = False Then startWork(ud.Target)";
if (_timer.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
// As in AddUpload, the timer and wake lock are started only when no work is running.
_startwork(_ud.Target);};
 //BA.debugLineNum = 116;BA.debugLine="End Sub";
return "";
}
/**
 * Marks work as running and takes a partial wake lock, which keeps the CPU running with the screen
 * off. stopWork releases the lock when the last job ends.
 */
public static String  _startwork(Object target) throws Exception{
 //BA.debugLineNum = 126;BA.debugLine="Sub startWork(target As Object)";
 //BA.debugLineNum = 128;BA.debugLine="timer.Enabled = True";
_timer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 //BA.debugLineNum = 129;BA.debugLine="WakeState.PartialLock";
anywheresoftware.b4a.phone.Phone.PhoneWakeState.PartialLock(processBA);
 //BA.debugLineNum = 130;BA.debugLine="End Sub";
return "";
}
/**
 * Runs every second while work is running. For each queued job whose counting stream exists, it
 * logs the byte count and reports progress directly to the caller's target.
 */
public static String  _timer1_tick() throws Exception{
BA.IterableList group1;
int index1;
int groupLen1;
httpjob_upload_multipart_data _job = null;
_uploadjobtag _jt = null;
 //BA.debugLineNum = 133;BA.debugLine="Sub timer1_Tick";
 //BA.debugLineNum = 134;BA.debugLine="For Each job As httpjob_upload_multipart_data In j";
group1 = _jobs.Values();
index1 = 0;
groupLen1 = group1.getSize();
for (; index1 < groupLen1;index1++){
_job = (httpjob_upload_multipart_data)(group1.Get(index1));
 //BA.debugLineNum = 135;BA.debugLine="Dim jt As UploadJobtag = job.JobTag";
_jt = (_uploadjobtag)(_job.JobTag /*Object*/ );
 //BA.debugLineNum = 137;BA.debugLine="If job.countingStream.IsInitialized Then Log(job.c";
if (_job.countingStream.IsInitialized()) { 
anywheresoftware.b4a.keywords.Common.LogImpl("012517379",BA.NumberToString(_job.countingStream.getCount()),0);};
 //BA.debugLineNum = 139;BA.debugLine="If job.countingStream.IsInitialized Then CallSubNe";
if (_job.countingStream.IsInitialized()) { 
// The sub name is built from the record's EventName. For example, EventName "upload" calls
// upload_Progress(bytesSoFar, Total). This call is immediate, unlike the delayed calls in Jobdone,
// and jobs whose stream is not initialized yet are skipped.
anywheresoftware.b4a.keywords.Common.CallSubNew3(processBA,_jt.Data.Target,(Object)(_jt.Data.EventName+"_Progress"),(Object)(_job.countingStream.getCount()),(Object)(_jt.Total));};
 }
;
 //BA.debugLineNum = 142;BA.debugLine="End Sub";
return "";
}
/**
 * Undoes startWork: it drops foreground state through the live service instance, turns off the
 * timer flag and releases the wake lock.
 */
public static String  _stopwork() throws Exception{
 //BA.debugLineNum = 144;BA.debugLine="Sub stopWork";
 //BA.debugLineNum = 145;BA.debugLine="StopForeground(1)";
mostCurrent._service.StopForeground((int) (1));
 //BA.debugLineNum = 146;BA.debugLine="timer.Enabled = False";
_timer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLineNum = 147;BA.debugLine="WakeState.ReleasePartialLock";
anywheresoftware.b4a.phone.Phone.PhoneWakeState.ReleasePartialLock();
 //BA.debugLineNum = 148;BA.debugLine="End Sub";
return "";
}
/**
 * Builds a string of length characters, each picked at random from chars, so characters may
 * repeat.
 */
public static String  _randomstring(String _chars,int _length) throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
int _i = 0;
 //BA.debugLineNum = 151;BA.debugLine="Public Sub randomString(chars As String, length As";
 //BA.debugLineNum = 152;BA.debugLine="Dim sb As StringBuilder";
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
 //BA.debugLineNum = 153;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 155;BA.debugLine="For i = 0 To length - 1";
{
final int step3 = 1;
final int limit3 = (int) (_length-1);
// The loop runs i from 0 to length - 1 inclusive. For ("0123456789", 16), that is i = 0..15,
// giving 16 picks, each from Rnd(0, 10), which gives an index 0..9. A length of 0 gives limit -1,
// so the loop never runs and the result is empty.
for (_i = (int) (0); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3))) {
 //BA.debugLineNum = 156;BA.debugLine="sb.Append(chars.CharAt(Rnd(0, chars.Length)))";
_sb.Append(BA.ObjectToString(_chars.charAt(anywheresoftware.b4a.keywords.Common.Rnd((int) (0),_chars.length()))));
 }
};
 //BA.debugLineNum = 158;BA.debugLine="Return sb.ToString";
if (true) return _sb.ToString();
 //BA.debugLineNum = 159;BA.debugLine="End Sub";
return "";
}
/**
 * Completion handler for a job; the add methods initialize each job with this service as its
 * target.
 */
public static String  _jobdone(httpjob_upload_multipart_data _job) throws Exception{
_uploadjobtag _jt = null;
 //BA.debugLineNum = 161;BA.debugLine="Sub Jobdone (job As httpjob_upload_multipart_data)";
 //BA.debugLineNum = 162;BA.debugLine="jobs.Remove(job.url)";
_jobs.Remove((Object)(_job.url /*String*/ ));
 //BA.debugLineNum = 163;BA.debugLine="Dim jt As UploadJobtag = job.JobTag";
_jt = (_uploadjobtag)(_job.JobTag /*Object*/ );
 //BA.debugLineNum = 164;BA.debugLine="If jobs.Size = 0 Then stopWork";
if (_jobs.getSize()==0) { 
// The job is removed before the size check, so finishing the last job stops the timer and the wake
// lock before the caller is notified.
_stopwork();};
 //BA.debugLineNum = 165;BA.debugLine="If job.Success Then";
if (_job.Success /*boolean*/ ) { 
 //BA.debugLineNum = 167;BA.debugLine="CallSubDelayed3(jt.Data.Target, jt.Data.EventName";
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,_jt.Data.Target,(Object)(_jt.Data.EventName+"_Progress"),(Object)(_job.countingStream.getCount()),(Object)(_jt.Total));
 //BA.debugLineNum = 168;BA.debugLine="CallSubDelayed2(jt.Data.Target, jt.Data.EventName";
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,_jt.Data.Target,(Object)(_jt.Data.EventName+"_Complete"),(Object)(_job));
 }else {
 //BA.debugLineNum = 170;BA.debugLine="Log(job.ErrorMessage)";
anywheresoftware.b4a.keywords.Common.LogImpl("012582922",_job.ErrorMessage /*String*/ ,0);
 //BA.debugLineNum = 171;BA.debugLine="CallSubDelayed2(jt.Data.Target, jt.Data.EventName";
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,_jt.Data.Target,(Object)(_jt.Data.EventName+"_Complete"),(Object)(_job));
 };
 //BA.debugLineNum = 180;BA.debugLine="End Sub";
return "";
}
/**
 * Upload request passed in by the caller. url is the job key, folder and filename locate the file,
 * and Target with EventName name the receiver of the progress and completion subs.
 */
public static class _upload_multipart_data{
public boolean IsInitialized;
public String outputformat;
public String idjob;
public String idfile;
public String url;
public String folder;
public String filename;
public Object Target;
public String EventName;
public void Initialize() {
IsInitialized = true;
outputformat = "";
idjob = "";
idfile = "";
url = "";
folder = "";
filename = "";
// Events go to Target under EventName + "_Progress" and EventName + "_Complete", so both must be
// set for a caller to receive them.
Target = new Object();
EventName = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * Per-job bookkeeping attached to the job's JobTag. Progress and completion read Data and Total
 * from it.
 */
public static class _uploadjobtag{
public boolean IsInitialized;
public _upload_multipart_data Data;
/**
 * Progress reporting and cancel read the job's own countingStream, not this field.
 */
public anywheresoftware.b4a.randomaccessfile.CountingStreams.CountingOutput CountingStream;
/**
 * File size in bytes, measured once when the job is queued. It is sent unchanged as the second
 * value of each progress event.
 */
public long Total;
public void Initialize() {
IsInitialized = true;
Data = new _upload_multipart_data();
CountingStream = new anywheresoftware.b4a.randomaccessfile.CountingStreams.CountingOutput();
Total = 0L;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
}
