package org.elletor.classcollection.server;

import java.util.Date;
import java.util.TimerTask;
import java.util.logging.Level;

import org.elletor.classcollection.common.Constants;
import org.elletor.classcollection.common.exception.HaltException;
import org.elletor.classcollection.common.exception.KillException;
import org.elletor.classcollection.properties.AbstractPropHandler;
import org.elletor.classcollection.properties.PropGroup;
import org.elletor.classcollection.security.user.AbstractUserHandler;

/**
 * Abstract base class for bringing Applications to this framework
 */
abstract public class AbstractApplication {
	
	/** Is the application running or not. */
	private volatile boolean running = false;

	/** True from start until the executer thread has finished. */
	private volatile boolean trueRunning = false;

	/** The thread that runs this app so that it does not block other processes.*/
	private Executer executer = null;
	
	/** The name of this application. For start, stop, sendCommand methods and in log */
	private transient final String name;

	/** description of this application. For show in command response and in log*/
	private transient final String description;

	/** For search function */
	private transient final String keywords;

	/** The application settings */
	private transient final PropGroup settings;

	/** For sleep and wake up functions*/
	private final Object sleep = new Object();
	
	/**
	 * The constructor.
	 * @param aName The name of this application.
	 * @param aDescription The description of this application.
	 * @param aKeywords For search function.
	 * @param aSettings The properties.
	 */
	public AbstractApplication(String aName, String aDescription, String aKeywords, PropGroup aSettings){
		settings = aSettings;
		name = aName;
		description = aDescription;
		keywords = aKeywords;
	}

	/**
	 * Called before start
	 * @throws Exception
	 */
	protected abstract void onStart() throws Exception;

	/**
	 * Called after start
	 * @throws Exception
	 */
	protected abstract void onStarted() throws Exception;
	
	/**
	 * The main loop of this application.<br>
	 * It is called repeatedly, whether it finishes successfully or not, until the application or the server is stopped.<br>
	 * The method must therefore be prepared for exceptions and must be able to wait for a shutdown command,
	 * sleep will work.
	 * @throws Exception 
	 */
	protected abstract void running() throws Exception;

	/**
	 * The application have received shutdown command for this application
	 * @throws Exception
	 */
	protected abstract void onStop() throws Exception;

	/**
	 * The application have stopped. Do cleanup, write logs, etc.
	 * @throws Exception
	 */
	protected abstract void onStopped() throws Exception;

	/**
	 * Called if an Exception occurs in the process of calling any of the methods.
	 * If parameter exception is {@link HaltException} the server is shut down, if it is {@link KillException} the process exits.
	 * Message may however has been written to the log more than once.
	 * @param exception The exceptions that led to this event.
	 */
	protected abstract void onException(Exception exception);

	/**
	 * When simple commands sent to this application are processed by this method
	 * @param command The command that will receive
	 * @return Response to the command
	 * @throws Exception May be an undefined/fatal error
	 */
	protected abstract String onCommand(String command) throws Exception;

	/**
	 * When a new thread is called and runs all of the process of this application.
	 */
	private class Executer extends Thread {

		/**
		 * Runs the whole life cycle on this thread, in order: onStart, onStarted, the repeated
		 * running loop, then onStopped. A failing step is logged and handled here, so the later
		 * steps still run; onStopped is reached on every path that does not end the process.
		 */
		public void run() {
			try {
				if(Constants.INFO.intValue()>=Exec.getLogLevel().intValue()){
					log(Constants.INFO, "Starting application: "+getApplicationDescription());
				}
				onStart();
			} catch (Exception e) {
				// Clearing running makes the main loop below be skipped. onStarted is still
				// called, and onStopped follows.
				log(Constants.ERROR, "Error in onStart", e);
				running = false;
				try {
					// A HaltException shuts the server down and a KillException exits the process,
					// whether or not onException itself throws.
					onException(e);
					if(e instanceof HaltException)
						shutdownServer();
					else if(e instanceof KillException)
						System.exit(1);
				} catch (Exception ee) {
					log(Constants.ERROR, "Error in onException", ee);
					if(e instanceof HaltException)
						shutdownServer();
					else if(e instanceof KillException)
						System.exit(1);
				}
			}
			// This runs even when onStart failed.
			try {
				onStarted();
			} catch (Exception e) {
				log(Constants.ERROR, "Error in onStarted", e);
				running = false;
				try {
					onException(e);
					if(e instanceof HaltException)
						shutdownServer();
					else if(e instanceof KillException)
						System.exit(1);
				} catch (Exception ee) {
					log(Constants.ERROR, "Error in onException", ee);
					if(e instanceof HaltException)
						shutdownServer();
					else if(e instanceof KillException)
						System.exit(1);
				}
			}
			// The outer loop restarts the inner loop after running() throws. Together they end
			// only when stop() clears running or the server stops. An exception in running() does
			// not clear running.
			while (running && Exec.isRunning()) {
				try {
					// running() is called again as soon as it returns, so it must block or sleep
					// itself, or this loop spins.
					while(running && Exec.isRunning()){
						running();
					}
				} catch (Exception e) {
					try {
						onException(e);
						if(e instanceof HaltException)
							shutdownServer();
						else if(e instanceof KillException)
							System.exit(1);
					} catch (Exception ee) {
						log(Constants.ERROR, "Error in onException", ee);
						if(e instanceof HaltException)
							shutdownServer();
						else if(e instanceof KillException)
							System.exit(1);
					}
				}
			}
			try {
				onStopped();
				if(Constants.INFO.intValue()>=Exec.getLogLevel().intValue()){
					log(Constants.INFO, "Application stopped");
				}
			} catch (Exception e) {
				log(Constants.ERROR, "Error in onStopped", e);
				// Here only Halt and Kill have an effect; any other exception from onStopped is
				// only logged.
				if(e instanceof HaltException)
					shutdownServer();
				else if(e instanceof KillException)
					System.exit(1);
			}
			// Cleared last, so start() cannot launch a second Executer until onStopped has
			// returned.
			trueRunning = false;
		}
	}

	/**
	 * Start this application
	 * @return If false is the application is already running.
	 */
	public final synchronized boolean start(){
		// Checks trueRunning, not running, so an application that was told to stop but is still
		// finishing cannot be restarted yet.
		if(!trueRunning && Exec.isRunning()){
			running = true;
			trueRunning = true;
			executer = new Executer();
			executer.start();
			return true;
		}
		return false;
	}

	/**
	 * Stop this application.<br>
	 * The application is notified and its main loop ends; it may not be stopped directly.
	 * @return If false is the application is not running.
	 */
	public final synchronized boolean stop(){
		if(this.running){
			// Cleared before wakeup, so a running() woken from sleep sees the flag and the loop
			// ends.
			this.running = false;
			wakeup();
			try {
	    		if(Constants.INFO.intValue()>=Exec.getLogLevel().intValue()){
        			log(Constants.INFO, "Notify application for stop");
	    		}
				// onStop runs on the caller's thread, at the same time as the Executer thread.
				onStop();
			} catch (Exception e) {
				log(Constants.ERROR, "Error in onStop", e);
				// Unlike in the Executer, any exception from onStop other than KillException shuts
				// the whole server down.
				if(e instanceof KillException)
					System.exit(1);
				else
					shutdownServer();
			}
			return true;
		}
		return false;
	}

	/**
	 * Send command to this app, returns null if the application is not running
	 * @param command The command that will receive
	 * @return A respone to the command
	 */
	public final String sendCommand(String command){
		// Uses trueRunning, so commands are still passed on while onStopped runs. An exception is
		// returned as its toString text instead of null, so null always means the application is
		// not running.
		if(trueRunning && Exec.isRunning()){
			try {
				return onCommand(command);
			} catch (Exception e) {
				return e.toString();
			}
		}
		return null;
	}
	
	/**
	 * Is the application running or not.
	 * @return true if it is running
	 */
	public final boolean isRunning(){
		return this.trueRunning;
	}

	/**
	 * Get the properties/setting
	 * @return The definition of the properties of the application.
	 */
	public final PropGroup getSettings() {
		return settings;
	}

	/**
	 * Get the name of this application
	 * @return The name
	 */
	public final String getApplicationName(){
		return name;
	}

	/**
	 * Get the description of this application
	 * @return The description
	 */
	public final String getApplicationDescription(){
		return description;
	}
	
	/**
	 * Get a handle for reading and writing of properties
	 * @return
	 */
	public static AbstractPropHandler getPropHandler(){
		return Exec.getPropHandler();
	}
	
	/**
	 * Get a handle for manipulating users
	 * @return
	 */
	public static AbstractUserHandler getUserHandler(){
		return Exec.getUserHandler();
	}
	
	/**
	 * Is userhandler started
	 * @return
	 */
	public static boolean hasUserHandler(){
		return Exec.hasUserHandler();
	}
	
	/**
	 * Sleeps this application without blocking the server.<br/>
	 * Sleep can be ended in two ways either wake-up(s) are called or the specified time is out.
	 * @param millisecounds how long to sleep, if 0 sleep until wake-up is called
	 */
	public final void sleep(long millisecounds){
		try {
			synchronized (sleep) {
				// wait(0) waits until notified. A negative value throws IllegalArgumentException,
				// which is swallowed, so the call returns at once; an interrupt also just returns.
				// Spurious wakeups are possible, so callers must re-check their own condition.
				sleep.wait(millisecounds);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sleeps this application without blocking the server until wake-up is called.
	 */
	public final void sleep(){
		sleep(0);
	}

	/**
	 * Wake up a sleeping application (a application calling sleep)
	 */
	public final void wakeup(){
		try {
			synchronized (sleep) {
				// Wakes every thread sleeping on this application. A wakeup with no sleeper is not
				// remembered, so a later sleep() still blocks.
				sleep.notifyAll();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shut down this server.
     */
	public static void shutdownServer(){
		Exec.shutdownServer();
	}

	/**
	 * Get is server running or not
	 * @return If running
	 */
	public static boolean isServerRunning(){
		return Exec.isRunning();
	}
	
	/**
	 * Shut down a elletor server.
     * @param add the address or name of the server(host)
     * @param port the command port of the server
     * @param password the command password of the server
     * @return The response
	 */
	public static String sendShutdownCommands(String add, int port, String password){
		return Exec.sendShutdownCommand(add, port, password);
	}

	/**
	 * Kill a elletor server
     * @param add the address or name of the server(host)
     * @param port the command port of the server
     * @param password the command password of the server
     * @return The response
	 */
	public static String sendKillCommands(String add, int port, String password){
		return Exec.sendKillCommand(add, port, password);
	}

	/**
	 * Send command to a running application in another server
	 * @param add the address or name of the server(host)
     * @param port the command port of the server
     * @param password the command password of the server
     * @param application the name of the application you like to send the command
     * @param command the command
	 * @return The application command response
	 */
	public static String sendCommand(String add, int port, String password, String application, String command){
		return Exec.sendCommand(add, port, password, application, command);
	}

	/**
	 * Get the root of the server properties
	 * @return The root of the properties
	 */
	public static PropGroup getRootPropGroup(){
		return Exec.getRootPropGroup();
	}
	
	/**
	 * Schedules a new task.<br>
	 * This method should be avoided because of the risk of blocking the server. 
	 * @param task The task to schedule.
	 * @param timeToRun The first time at which the task is to be executed.
	 */
	public static void scheduleTask(TimerTask task, Date timeToRun){
		Exec.scheduleTask(task, timeToRun);
	}

	/**
	 * Schedules a new task for repeated execution. 
	 * This method should be avoided because of the risk of blocking the server.
	 * @param task The task to schedule.
	 * @param delay The delay before the task is first executed.
	 * @param periodTime The period of time between tasks.
	 */
	public static void scheduleTask(TimerTask task,int delay,int periodTime){
		Exec.scheduleTask(task, delay, periodTime);
	}
	
	/**
	 * Logs a message with a level 
	 * @param level The level of this log message {@link Constants#DEBUG}, {@link Constants#ERROR}
     * {@link Constants#FATAL}, {@link Constants#INFO} and {@link Constants#WARNING}.
	 * @param aMessage The message to log.
	 */
	public void log(Level level, String aMessage){
		Exec.log(level, getApplicationName(), aMessage);
	}	
	
	/**
	 * Logs a message with a level
	 * @param level The level of this log message {@link Constants#DEBUG}, {@link Constants#ERROR}
     * {@link Constants#FATAL}, {@link Constants#INFO} and {@link Constants#WARNING}.
	 * @param aMessage The message to log.
	 * @param host Set this host to the log message
	 */
	public void log(Level level, String aMessage, String host){
		Exec.log(level, getApplicationName(), aMessage, host);
	}
	
	/**
	 * Logs a message with a level 
	 * @param level The level of this log message {@link Constants#DEBUG}, {@link Constants#ERROR}
     * {@link Constants#FATAL}, {@link Constants#INFO} and {@link Constants#WARNING}.
	 * @param aMessage The message to log.
	 * @param exception The Throwable to log, including stacktrace
	 */
	public void log(Level level, String aMessage, Throwable exception){
		Exec.log(level, getApplicationName(), aMessage, exception);
	}	
	
	/**
	 * Logs a message with a level
	 * @param level The level of this log message {@link Constants#DEBUG}, {@link Constants#ERROR}
     * {@link Constants#FATAL}, {@link Constants#INFO} and {@link Constants#WARNING}.
	 * @param aMessage The message to log.
	 * @param host Set this host to the log message
	 * @param exception The Throwable to log, including stacktrace
	 */
	public void log(Level level, String aMessage, String host, Throwable exception){
		Exec.log(level, getApplicationName(), aMessage, host, exception);
	}
	
	/**
	 * Get the log level for this server
	 * @return The log level
	 */
	public static Level getLogLevel() {
		return Exec.getLogLevel();
	}

	/**
	 * Get the keywords
	 * @return The keywords
	 */
	public final String getApplicationKeywords() {
		return keywords;
	}

	
}
