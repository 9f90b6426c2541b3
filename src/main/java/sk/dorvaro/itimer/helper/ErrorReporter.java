/*
 * Catches the uncaught exceptions of threads that have no handler of their own. For each one it
 * writes a text report about the app, the device and the stack traces into a .stacktrace file in
 * the app's private files directory, then lets the handler that was set before it finish the
 * crash. On a later start, initCrashReporter gets the one shared instance and installs it, and if
 * such files exist it asks whether to mail them or delete them. install has to run before anything
 * else, because collectDeviceInfo fills the fields, filesPath among them, that the report header
 * and the file listing read.
 */
package sk.dorvaro.itimer.helper;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Random;

import sk.dorvaro.itimer.R;

public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Held by getInstance, so the fields below live in one object for as long as the process runs.
     */
    private static ErrorReporter instance;

    private Context context;
    /**
     * Set only on the first install. uncaughtException hands every crash on to it after the report
     * is saved.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    /**
     * collectDeviceInfo fills these fields, and until then they are null (time is 0). Only
     * appVersion, phoneModel, androidVersion and user go into the report header.
     */
    String appVersion;
    String packageName;
    /**
     * Absolute path of getFilesDir, the same directory openFileOutput writes into, so files that
     * saveStackTrace creates are found again by listStackTraceFiles.
     */
    String filesPath;
    String phoneModel;
    String androidVersion;
    String board; 
    String brand; 
    String device; 
    String display; 
    String fingerprint; 
    String host; 
    String id; 
    String manufacturer;
    String model; 
    String product; 
    String tags; 
    long time;
    String type;
    String user;


    /**
     * The previous default handler must be read before this object replaces it. If it were read
     * afterwards, it would be this object, or a handler put in front of it that passes crashes back
     * to it, and uncaughtException would call itself forever, so it is installed once per process,
     * on the first call (no context yet): called again (MainActivity created anew), it only takes the
     * new context. The context kept here is the one crash files are written through.
     */
    public void install(Context context) {
	if (this.context == null) {
	    previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	    Thread.setDefaultUncaughtExceptionHandler(this);
	}
	collectDeviceInfo(context);
	this.context = context;
    }

    @SuppressWarnings("deprecation")
    public long getAvailableInternalMemory() {

	// Free bytes are available blocks times block size. Both are widened to long before
	// multiplying, so 2,000,000 blocks of 4096 bytes gives 8,192,000,000 without overflowing an
	// int.
	StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
	long blockSize = stat.getBlockSize();
	long availableBlocks = stat.getAvailableBlocks();
	return availableBlocks * blockSize;
    }

    @SuppressWarnings("deprecation")
    public long getTotalInternalMemory() {
	StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
	long blockSize = stat.getBlockSize();
	// Same arithmetic over every block of the data partition, not just the free ones.
	long totalBlocks = stat.getBlockCount();
	return totalBlocks * blockSize;
    }

    void collectDeviceInfo(Context ctx) {
	PackageManager pm = ctx.getPackageManager();
	PackageInfo pi;
	try {
	    // The lookup is the first statement in the try, so if it fails no field is set and
	    // filesPath stays null on a first call.
	    pi = pm.getPackageInfo(ctx.getPackageName(), 0);
	    appVersion = pi.versionName;
	    packageName = pi.packageName;
	    filesPath = ctx.getFilesDir().getAbsolutePath();
	    phoneModel = Build.MODEL;
	    androidVersion = Build.VERSION.RELEASE;

	    board = Build.BOARD; 
	    brand = Build.BRAND; 
	    device = Build.DEVICE; 
	    display = Build.DISPLAY; 
	    fingerprint = Build.FINGERPRINT; 
	    host = Build.HOST; 
	    id = Build.ID; 
	    model = Build.MODEL; 
	    product = Build.PRODUCT; 
	    tags = Build.TAGS; 
	    time = Build.TIME; 
	    type = Build.TYPE; 
	    user = Build.USER; 
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Six "label : value" lines. The two memory figures are raw byte counts, for example
     * "Available Internal memory : 8192000000".
     */
    public String buildReportHeader() {
	String reportHeader = "";
	reportHeader += "Version : " + appVersion + "\n";
	reportHeader += "Phone Model : " + phoneModel + "\n" ;
	reportHeader += "Android Version : " + androidVersion + "\n" ;
	reportHeader += "User : " + user + "\n" ;
	reportHeader += "Total Internal memory : " + getTotalInternalMemory() + "\n" ;
	reportHeader += "Available Internal memory : " + getAvailableInternalMemory() + "\n" ;

	return reportHeader;		
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
	String report = "";
	final Date CurDate = new Date();
	report += "Error Report collected on : " + CurDate.toString() + "\n";
	report += "\n";
	report += "Informations :" + "\n";
	report += "==============" + "\n\n" + buildReportHeader() + "\n\n";

	report += "Stack : \n";
	report += "======= \n";
	// printStackTrace writes to a stream rather than returning text, so the trace is captured
	// through a PrintWriter over a StringWriter.
	final Writer result = new StringWriter();
	final PrintWriter printWriter = new PrintWriter(result);
	e.printStackTrace(printWriter);
	report += result.toString();
	report += "\n";

	// Append the stack traces of the chained causes
	report += "Cause : \n";
	report += "======= \n";
	for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause())
	{
	    cause.printStackTrace(printWriter);
	    report += result.toString();

	}
	printWriter.close();

	report += "****  End of current Report ***";
	// The file is written before handing on, because the previous handler normally ends the
	// process.
	saveStackTrace(report);
	// Forwarding keeps the platform's usual crash handling; previousHandler comes from the first
	// install call.
	previousHandler.uncaughtException(t, e);
    }

    /**
     * Installs the crash handler and, when reports of earlier crashes are stored, offers to mail
     * them (OK) or delete them (Cancel).
     */
    public static void initCrashReporter(final Context context) {
	final ErrorReporter reporter = getInstance();
	reporter.install(context);
	// Both buttons lead to the files being removed: Cancel deletes them directly, and OK goes
	// through sendStackTraces, which deletes each file as it goes.
	if (reporter.hasStackTraces()) {
	    // AlertDialog needs a context that can show windows, so the context passed in must be an
	    // activity.
	    new AlertDialog.Builder(context).setTitle(R.string.error_report_subject).setMessage(R.string.error_report_offer)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			reporter.sendStackTraces(context);
		    }
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			reporter.deleteStackTraces();
		    }
		}).show();
	}
    }

    public static ErrorReporter getInstance() {
	// Created on first use. Later calls return the same object, so the handler installed once
	// keeps serving every later activity.
	if (instance == null) {
	    instance = new ErrorReporter();
	}
	return instance;
    }

    private void emailReport(Context context, String stackTrace) {
	// ACTION_SEND with type message/rfc822 makes the chooser offer mail apps. EXTRA_EMAIL takes a
	// String[], so the single recipient goes in as a one-element array.
	Intent emailIntent = new Intent(Intent.ACTION_SEND);
	// Subject is the report title, app name and version name joined by spaces. If the version
	// lookup fails, string concatenation shows it as the word null.
	String subject = context.getResources().getString(R.string.error_report_subject) + " " 
	    + context.getString(R.string.app_name) + " " + getVersionName(context);
	String text = context.getResources().getString(R.string.error_report_text)
	    + "\n\n" + stackTrace + "\n\n";
	emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.app_email)});
	emailIntent.putExtra(Intent.EXTRA_TEXT, text);
	emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	emailIntent.setType("message/rfc822");
	context.startActivity(Intent.createChooser(emailIntent, "Title:"));
    }

    private void saveStackTrace(String stackTrace) {
	try
	{
	    // nextInt(99999) gives 0 to 99998, so names run from stack-0.stacktrace to
	    // stack-99998.stacktrace. The suffix is what listStackTraceFiles filters on.
	    String filename = "stack-" + (new Random().nextInt(99999)) + ".stacktrace";
	    // MODE_PRIVATE limits the file to this app. If an IOException occurs it is dropped, and
	    // the crash goes on to previousHandler with no file saved.
	    FileOutputStream trace = context.openFileOutput(filename, Context.MODE_PRIVATE);
	    trace.write(stackTrace.getBytes());
	    trace.close();
	} catch(IOException ioe) {
	}
    }

    private String[] listStackTraceFiles() {		
	// mkdir creates the directory if it is missing. The filter keeps only names ending in
	// .stacktrace, so other files stored there are ignored.
	File dir = new File(filesPath + "/");
	dir.mkdir();
	return dir.list(new FilenameFilter() {
	    @Override
	    public boolean accept(File dir, String name) {
		return name.endsWith(".stacktrace");
	    }
	});
    }	

    public boolean hasStackTraces() {
	// Depends on filesPath, so install must have run first.
	return listStackTraceFiles().length > 0;
    }

    public void sendStackTraces(Context context) {
	try
	{
	    if (hasStackTraces()) {
		String[] list = listStackTraceFiles();
		int number = 0;		
		String fileContents = "";
		String fileName;

		for (String file: list) {  
		    fileName = file;
		    // number counts every file, whether read or not. number++ <= 5 holds for counts 0
		    // through 5, so at most six traces go into the mail, while every listed file is
		    // deleted.
		    if (number++ <= 5) {
			BufferedReader reader;
			fileContents += "New Trace collected :\n";
			fileContents += "=====================\n ";
			String line;
			reader = new BufferedReader(new FileReader(filesPath + "/" + file));
			while ((line = reader.readLine()) != null) {
			    fileContents += line + "\n";
			}
			reader.close();
		    }
		    // Delete the processed file
		    File lastFile = new File(filesPath + "/" + fileName );
		    // Deletion happens inside the loop, so if a read throws, the files already processed
		    // are gone and no mail is sent; the exception is only printed.
		    lastFile.delete();

		}

		// All gathered traces go out as one message body.
		emailReport(context, fileContents);
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	}
    }	

    public void deleteStackTraces() {		
	try
	{
	    String[] list = listStackTraceFiles();
	    for (String file: list) {  
		// Errors are ignored. Any file left in place makes hasStackTraces true again at the next
		// start.
		File lastFile = new File(filesPath + "/" + file );
		lastFile.delete();
	    }
	} catch(Exception e) {
	}
    }

    public static String getVersionName(Context context) {		
	String res = null;		
	try {
	    // The ComponentName is used only to get the package name. res stays null when the package
	    // lookup fails.
	    ComponentName comp = new ComponentName(context, context.getClass());
	    PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	    res = pinfo.versionName;
	} catch (android.content.pm.PackageManager.NameNotFoundException e) {
	}
	return res;		
    }	
}
