package org.elletor.classcollection.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import org.elletor.classcollection.common.Constants;
import org.elletor.classcollection.common.Utils;
import org.elletor.classcollection.common.UtilsConsole;
import org.elletor.classcollection.common.exception.HaltException;
import org.elletor.classcollection.common.exception.KillException;
import org.elletor.classcollection.common.exception.NotFoundException;
import org.elletor.classcollection.loader.ClassAndLibLoader;
import org.elletor.classcollection.properties.AbstractPropHandler;
import org.elletor.classcollection.properties.PropGroup;
import org.elletor.classcollection.properties.PropList;
import org.elletor.classcollection.properties.PropRow;
import org.elletor.classcollection.properties.XmlPropHandler;
import org.elletor.classcollection.security.user.AbstractUserHandler;
import org.elletor.classcollection.security.user.PropUserHandler;

/**
 * The Class Exec.
 * This class starts everything!
 */
public final class Exec {

	/** The applications map. */
	private static final Map<String,AbstractApplication> APPLICATIONS = new HashMap<String,AbstractApplication>();
	
	/** The allowed IP's for send command. */
	private static final List<String> COMMAND_ALLOWED_IP = new ArrayList<String>();

	/** Timer for scheduled tasks */
	private static final Timer TIMER = new Timer();
	
	/** The log maker. */
	private static final StringBuilder LOG_MAKER = new StringBuilder();
	
	private static AbstractPropHandler ph = null;
	private static AbstractUserHandler uh = null;
	private static PropGroup root = null;
	/**
	 * Set true at the start of startupServerI and false in shutdownServer. It keeps a second start
	 * from doing anything and makes a second shutdown a no-op.
	 */
	private static volatile boolean running = false;
	private static boolean useCommandAllowedIp = false;
	private static CommandThread commandThread = null;
	private static String name = "ElletorServer";
	private static String description; 
	private static Level logLevel;

	private static final Object SLEEP_KILL = new Object();

	
	/**
	 * Private constructor, only static methods.
	 */
	private Exec(){}
	
	/**
	 * The main method.
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args) {
	    try {
	    	log(Constants.ECHO, getName(), "Starting ElletorServer");
	    	// System.exit also runs this hook. Because shutdownServer checks running, applications
	    	// are stopped once even when the HALT path has already called it.
	    	Runtime.getRuntime().addShutdownHook(new Thread(){
	    		@Override
				public void run(){
    	    		shutdownServer();
	    		}
	    	});
	    	// Any arguments after the second are joined with single spaces. For example {"s.xml",
	    	// "app", "reload", "all"} gives the command "reload all".
	    	if(args.length < 3){
	    		log(Constants.FATAL, getName(), "Expecting program arguments <SettingsFile> elletor <start|stop>\nor: <SettingsFile> <ApplicationName> <command>" );
	    		throw new KillException();
	    	}
	    	File settings = new File(args[0]);
	    	
	    	String group = args[1];

			StringBuilder sb = new StringBuilder();
	    	for (int i = 2; i < args.length; i++) {
	    		sb.append(args[i]);
	    		sb.append(' ');
			}
	    	String command = sb.toString().trim();
	    	
	    	startupServerI(settings, group, command);
		} catch (HaltException e) {
    		// A HaltException stops the applications and lets main return. A KillException or any
    		// other Throwable exits with status 1, and the shutdown hook then does the stopping.
    		if(Utils.isEmpty(e.getMessage()) == false){
    			log(Constants.ERROR, getName(), e.toString());
    		}
			log(Constants.INFO, getName(), "Bye Bye server shutting down (HALT)...");
    		shutdownServer();
		}catch (KillException e) {
    		if(Utils.isEmpty(e.getMessage()) == false){
    			log(Constants.FATAL, getName(), e.toString());
    		}
			log(Constants.INFO, getName(), "Bye Bye server shutting down (KILL)...");
    		System.exit(1);
		} catch (Throwable e){
			log(Constants.FATAL, getName(), "Error on start elletor server", e);
			log(Constants.INFO, getName(), "Bye Bye server shutting down (KILL)...");
    		System.exit(1);
		}
	}

	
	private static void startupServerI(File settings, String group, String command) throws Exception{
		// Only the first call in this JVM acts; later calls return silently while running is true.
		// Even the client modes that only send a command count as running.
		if(running == false){
			running = true;
			APPLICATIONS.clear();
			/*
			 * Control settings file
			 */
			if(settings.exists() == false){
				log(Constants.FATAL, getName(), "Input file do not exist: " +settings.getName() );
				throw new KillException();
			}
			if(settings.isDirectory()){
				log(Constants.FATAL, getName(), "Input file is directory: " + settings.getName() );
				throw new KillException();
			}
			if(settings.canRead() == false){
				log(Constants.FATAL, getName(), "Can not read input file: " + settings.getName() );
				throw new KillException();
			}
			/*
			 * Setting file ok. Reading...
			 */
			log(Constants.INFO, getName(), "Loading settings from " +settings.getAbsolutePath() );
	    	ph = new XmlPropHandler(settings);
	    	name = ph.getName();
	    	description = ph.getDescription();
	    	log(Constants.ECHO, getName(), "Description: " + getDescription() );
	    	root = ph.getRootPropGroup().getGroupNull("elletorServer");
	    	if(root == null){
				log(Constants.FATAL, getName(), "No elletorServer group found in: " + settings.getName() );
				throw new KillException();
	    	}
	    	
	    	/*
	    	 * Variables
	    	 */
	    	String commandInterface = root.getPropValueNull("commandInterface");
	    	String commandPortI = root.getPropValueNull("commandPort");
	    	String commandPassword = root.getPropValueNull("commandPassword");
	    	String libraryPath = root.getPropValueNull("libraryPath");
	    	PropList jarDirectorys = root.getListNull("jarDirectorys");
	    	PropGroup applicationsProp = root.getGroupNull("applications");
	    	String logLevelS = root.getPropValueNull("logLevel");
	    	PropList commandAllowedIp = root.getListNull("commandAllowedIp");
	    	if(commandInterface == null){
				log(Constants.FATAL, getName(), "The settings file has no commandInterface parameter" );
				throw new KillException();
	    	}
	    	if(commandPortI == null){
				log(Constants.FATAL, getName(), "The settings file has no commandPort parameter" );
				throw new KillException();
	    	}
	    	if(Utils.isDigit(commandPortI) == false){
				log(Constants.FATAL, getName(), "CommandPort parameter is not integer: " + commandPortI );
				throw new KillException();
	    	}
	    	if(commandPassword == null){
				log(Constants.FATAL, getName(), "The settings file has no commandPassword parameter" );
				throw new KillException();
	    	}
	    	if(Utils.isEmpty(commandPassword)){
				log(Constants.FATAL, getName(), "CommandPassword parameter can not be empty" );
				throw new KillException();
	    	}
	    	if(applicationsProp == null){
				log(Constants.FATAL, getName(), "The settings file has no applicationsProp parameter" );
				throw new KillException();
	    	}
	    	if(logLevelS == null){
				log(Constants.FATAL, getName(), "The settings file has no logLevel parameter" );
				throw new KillException();
	    	}
	    	if(Constants.isLevel(logLevelS) == false){
				log(Constants.FATAL, getName(), "LogLevel string is not a level: " + logLevelS +"\nDEBUG, CONFIG, INFO, WARNING, ERROR, SEVERE, FATAL, ECHO" );
				throw new KillException();
	    	}
	    	
	    	/*
	    	 * Set variables and check
	    	 */
	    	int commandPort = Integer.parseInt(commandPortI);
	    	// Until this line logLevel is null, so log() writes messages of every level.
	    	logLevel = Constants.getLevel(logLevelS);
	    	// An absent or empty commandAllowedIp list leaves the filter off, and then every
	    	// address may send commands.
	    	if(commandAllowedIp != null && commandAllowedIp.getRows().isEmpty() == false){
	    		useCommandAllowedIp = true;
	    		loadCommandAllowedIp(commandAllowedIp);
	    	}
	    	if(root.hasGroup("security")){
		    	if(Constants.DEBUG.intValue() >= AbstractApplication.getLogLevel().intValue()){
					log(Constants.DEBUG, getName(), "Loading users" );
		    	}
	    		uh = new PropUserHandler(ph, "elletorServer.security");
	    	}
	    	if(group.equals("elletor")){
	    		// Matches "stop:" anywhere in the command and is tested before the plain "stop".
	    		// The text after the first colon must be an integer. For example "stop:5000" sends
	    		// "shutdown:5000". A non-number throws NumberFormatException, which main turns
	    		// into exit 1.
	    		if(command.indexOf("stop:") != -1){
	    			int time = Integer.parseInt(command.substring(command.indexOf(':')+1));
			    	if(Constants.INFO.intValue() >= AbstractApplication.getLogLevel().intValue()){
						log(Constants.INFO, getName(), "Send shutdown command to application " + group, commandInterface + ':'+commandPort );
			    	}
			    	String answer = sendShutdownCommand(commandInterface, commandPort, commandPassword, time);
					log(Constants.ECHO, getName(), answer );
					// All client modes exit with status 1 after printing the answer, whatever the
					// answer is.
					System.exit(1);
	    		}
	    		else if(command.equals("stop")){
			    	if(Constants.INFO.intValue() >= AbstractApplication.getLogLevel().intValue()){
						log(Constants.INFO, getName(), "Send shutdown command to application " + group, commandInterface + ':'+commandPort );
			    	}
			    	String answer = sendShutdownCommand(commandInterface, commandPort, commandPassword);
					log(Constants.ECHO, getName(), answer );
					System.exit(1);
	    		}
	    		else if(command.equals("kill")){
			    	if(Constants.INFO.intValue() >= AbstractApplication.getLogLevel().intValue()){
						log(Constants.INFO, getName(), "Send kill command to application " + group, commandInterface + ':'+commandPort );
			    	}
			    	String answer = sendKillCommand(commandInterface, commandPort, commandPassword);
					log(Constants.ECHO, getName(), answer );
					System.exit(1);
	    		}
	    		else if(command.equals("start")){
	    			// Libraries, jars and applications are set up only if the command thread
	    			// reports success. On false nothing else starts and nothing is logged here.
	    			boolean startOk = startCommandListenThread(commandPort, commandInterface, commandPassword);
	    			if(startOk){
		    			// The library directory and jars are set up before applications are
		    			// created by class name in startApplications.
		    			addLibrarys(libraryPath);
		    			loadJars(jarDirectorys);
    					startApplications(applicationsProp);
	    			}
				}else{
					log(Constants.FATAL, getName(), "Unknown elletor command: " + command );
					throw new KillException();
				}
	    	}else{
		    	if(Constants.INFO.intValue() >= AbstractApplication.getLogLevel().intValue()){
					log(Constants.INFO, getName(), "Send command ("+command+") to application " + group, commandInterface + ':'+commandPort );
		    	}
		    	String answer = sendCommand(commandInterface, commandPort, commandPassword, group, command);
				log(Constants.ECHO, getName(), answer );
				System.exit(1);
	    	}
		}
	}

	
	/**
	 * Startup server.
	 *
	 * @param settings the settings
	 * @param group the group
	 * @param command the command
	 * @throws Exception 
	 */
	public static void startupServer(File settings, String group, String command) throws Exception{
		try {
			startupServerI(settings, group, command);
		} catch (Exception e) {
			shutdownServer();
			throw e;
		}
	}
	
	
	/**
	 * Start command listen thread.
	 *
	 * @param port the port
	 * @param shutdownInterface the shutdown interface
	 * @param password the password
	 * @return true, if successful
	 */
	private static boolean startCommandListenThread(int port, String shutdownInterface, String password){
		commandThread = new CommandThread(port, shutdownInterface, password);
		commandThread.start();
		return commandThread.waitForStatus();
	}
	
	
	/**
	 * Adds the librarys.
	 *
	 * @param libraryPath the library path
	 * @throws KillException 
	 */
	private static void addLibrarys(String libraryPath) throws KillException{
		// A null or empty libraryPath means no library directory is used. A path that is not a
		// directory stops startup.
		if(Utils.isEmpty(libraryPath) == false){
			ClassAndLibLoader call = new ClassAndLibLoader();
			try {
				File f = new File(libraryPath);
				if(f.isDirectory() == false){
					log(Constants.ERROR, getName(), "Can not find library directory (Is not a directory): " + f.getAbsolutePath());
					throw new KillException(); 
				}
				call.setLibraryDirectory(f);
		    	if(Constants.DEBUG.intValue() >= AbstractApplication.getLogLevel().intValue()){
		    		log(Constants.DEBUG, getName(), "Library directory added: " + f.getAbsolutePath());
		    	}
			} catch (KillException e) {
				throw e;
			} catch (Exception e) {
				log(Constants.ERROR, getName(), "Error when try to add library directory: " + libraryPath, e);
				throw new KillException(); 
			}
		}
	}
	
	
	/**
	 * Load jars.
	 *
	 * @param jarDirectorys the PropList
	 * @throws KillException 
	 */
	private static void loadJars(PropList jarDirectorys) throws KillException{
		if(jarDirectorys != null && jarDirectorys.getRows().isEmpty() == false){
			ClassAndLibLoader call = new ClassAndLibLoader();
			File dir;
			List<File> result = new ArrayList<File>();
			// Every listed entry must be an existing directory; one bad entry stops startup.
			for (PropRow r : jarDirectorys.getRows()) {
				try {
					dir = new File(r.getValue());
					if(dir.isDirectory()){
						// getFileListing only adds to the list, so the list is cleared for each
						// directory. Each directory's jars load in sorted path order.
						result.clear();
						// Searches recursively for names ending in ".jar". It skips lost+found,
						// names starting with "." or "~", hidden files and unreadable files.
						getFileListing(result, dir, true, true, ".jar", true);
						for (File f : result) {
							call.loadJarFile(f);
					    	if(Constants.DEBUG.intValue() >= AbstractApplication.getLogLevel().intValue()){
					    		log(Constants.DEBUG, getName(), "Jar file loaded: " + f.getAbsolutePath());
					    	}
						}
					}else{
						log(Constants.ERROR, getName(), "Can not load jars in directory: " + dir.getAbsolutePath());
						throw new KillException();
					}
				} catch (KillException e) {
					throw e;
				} catch (Exception e) {
					log(Constants.ERROR, getName(), "Error when try to load jars in directory: " + r.getValue(), e);
					throw new KillException();
				}
			}
		}
	}
	
	
	/**
	 * Load command allowed ip.
	 *
	 * @param commandAllowedIp the PropList
	 */
	private static void loadCommandAllowedIp(PropList commandAllowedIp){
		for (PropRow r : commandAllowedIp.getRows()) {
			if(Constants.DEBUG.intValue() >= AbstractApplication.getLogLevel().intValue()){
				log(Constants.DEBUG, getName(), "Add allowed ip to send command: " + r.getValue() );
			}
			// isIpAllowedForCommand compares strings exactly, so an address must be written here
			// in the same text form the command thread passes in.
			COMMAND_ALLOWED_IP.add(r.getValue());
		}
	}
	
	
	/**
	 * Checks if is ip allowed for command.
	 *
	 * @param ip the ip
	 * @return true, if is ip allowed for command
	 */
	public static boolean isIpAllowedForCommand(String ip){
		if(useCommandAllowedIp){
			return COMMAND_ALLOWED_IP.contains(ip);
		}else{
			return true;
		}
	}
	
	
	/**
	 * Start applications.
	 *
	 * @param applicationsProp the applications prop
	 * @throws HaltException 
	 */
	private static void startApplications(PropGroup applicationsProp) throws HaltException, KillException {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Class[] proto = new Class[]{String.class, String.class, String.class, PropGroup.class};
		AbstractApplication application = null;
		// Every application is constructed before any is started, so one failed constructor means
		// none is started. APPLICATIONS is a HashMap, so start order does not follow the settings
		// file.
		for (PropGroup r : applicationsProp.getGroups()) {
			try {
				Object[] params = new Object[4];
				params[0] = r.getName();
				params[1] = r.getPropValue("description");
				params[2] = r.getPropValue("keywords");
				params[3] = r.getGroup("settings");
				String className = r.getPropValue("class");
				@SuppressWarnings("rawtypes")
				Class cls = Class.forName(className);
			    @SuppressWarnings("unchecked")
				Constructor constructor = cls.getConstructor(proto);
			    application = (AbstractApplication) constructor.newInstance(params);
				APPLICATIONS.put(r.getName(), application);
			} catch (Throwable e) {
				// Constructor.newInstance wraps an exception thrown by the constructor in
				// InvocationTargetException. The cause is logged to show the real error.
				if(e.getCause() != null){
					log(Constants.ERROR, getName(), "Error on start application: " + r.getName(), e.getCause());
				}else{
					log(Constants.ERROR, getName(), "Error on start application: " + r.getName(), e);
				}
				// main catches this and calls shutdownServer, which calls stop() on the
				// applications already constructed, even though they were never started.
				throw new HaltException();
			}
		}
		/*
		 * Start all applications now
		 */
		for (AbstractApplication app : APPLICATIONS.values()) {
			app.start();
		}
	}
	
	
	/**
	 * Send shutdown command.
	 *
	 * @param address the address
	 * @param port the port
	 * @param password the password
	 * @return the string
	 */
	public static String sendShutdownCommand(String address, int port, String password) {
		return sendCommand(address, port, password, "elletor", "shutdown" );
	}
	
	
	/**
	 * Send kill command.
	 *
	 * @param address the address
	 * @param port the port
	 * @param password the password
	 * @return the string
	 */
	public static String sendKillCommand(String address, int port, String password) {
		return sendCommand(address, port, password, "elletor", "kill" );
	}
	
	
	/**
	 * Send shutdown command.
	 *
	 * @param address the address
	 * @param port the port
	 * @param password the password
	 * @param timeout the timeout
	 * @return the string
	 */
	public static String sendShutdownCommand(String address, int port, String password, int timeout) {
		return sendCommand(address, port, password, "elletor", "shutdown:"+timeout );
	}
	
	
	/**
	 * Send command.
	 *
	 * @param address the address
	 * @param port the port
	 * @param password the password
	 * @param application the application
	 * @param command the command
	 * @return the string
	 */
	public static String sendCommand(String address, int port, String password, String application, String command) {
		// Sends three newline-terminated lines (password, application, command). It then reads
		// until the server closes the connection and returns the whole reply.
		Socket socket = null;
		BufferedWriter wr = null;
		BufferedReader rd = null;
		try {
			InetAddress addr = InetAddress.getByName(address);
            socket = new Socket(addr , port);
            // Uses the platform default charset on both the writer and the reader.
            wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            rd  = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            wr.write(password);
            wr.write('\n');
            wr.write(application);
            wr.write('\n');
            wr.write(command);
            wr.write('\n');
            wr.flush();
            StringBuilder sb = new StringBuilder();
    		char[] c = new char[128];
    		int le = 0;
            while((le = rd.read(c)) != -1){
            	sb.append(c, 0, le);
            }
            return sb.toString();
		} catch (Exception e) {
			// Failures come back as the exception text instead of being thrown. Callers print it
			// like a normal answer.
			return e.toString();
		}finally{
			// Each close has its own try because wr, rd or socket is still null when connecting
			// failed.
			try {
				wr.close();
			} catch (Exception e) {
			}
			try {
				rd.close();
			} catch (Exception e) {
			}
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Gets the application.
	 *
	 * @param applicationName the application name
	 * @return the application or NULL if not exist
	 */
	public static AbstractApplication getApplicationNull(String applicationName){
		return APPLICATIONS.get(applicationName);
	}
	
	
	/**
	 * Gets the application.
	 *
	 * @param applicationName the application name
	 * @return the application
	 * @throws NotFoundException if not exist
	 */
	public static AbstractApplication getApplication(String applicationName) throws NotFoundException{
		AbstractApplication app = getApplicationNull(applicationName);
		if(app == null){
			throw new NotFoundException("Application not found: " + applicationName);
		}
		return app;
	}
	

	/**
	 * Shutdown server.
	 */
	public static void shutdownServer(){
		if(running == true){
			running = false;
			// A cancelled Timer accepts no more tasks for the rest of the JVM.
			TIMER.cancel();
			for (AbstractApplication app : APPLICATIONS.values()) {
				try {
					// Errors are ignored so that every application still gets its stop() call.
					app.stop();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Shutdown all services. If after "timeout" they still are running the server is killed!
	 */
	public static void shutdownServer(int timeout){
		// Polls about once a second, with timeout in milliseconds. For example, 5000 allows up to
		// five checks and then exits with status 1. A timeout of 0 or less exits at once without
		// checking.
		shutdownServer();
		int count = 0;
		while(count < timeout){
			count += 1000;
	    	boolean run = false;
			for (AbstractApplication app : APPLICATIONS.values()) {
				if(app.isRunning()){
			    	run = true;
			    	break;
				}
			}
	    	if(run == false){
	    		return;
	    	}
	    	try {
				synchronized (SLEEP_KILL) {
					// A timed wait on a private lock serves as a one-second sleep.
					SLEEP_KILL.wait(1000);
				}
			} catch (Exception e) {}
		}
		log(Constants.WARNING, getName(), "Shutdown timeout...killing!");
		System.exit(1);
	}
	 

	/**
	 * Gets the root prop group.
	 *
	 * @return the root prop group
	 */
	public static PropGroup getRootPropGroup(){
		return root;
	}

	
	/**
	 * Gets the propHandler prop handler.
	 *
	 * @return the propHandler prop handler
	 */
	public static AbstractPropHandler getPropHandler(){
		return ph;
	}
	
	
	/**
	 * Returns true if server is running
	 *
	 * @return true, if is running
	 */
	public static boolean isRunning(){
		return running;
	}
	
	
	/**
	 * Gets the file listing.
	 *
	 * @param result the result
	 * @param aStartingDir the a starting dir
	 * @param recursive the recursive
	 * @param equals true if TRUE pattern has to match, false if FALSE pattern has to NOT match
	 * @param pattern the pattern
	 * @param removeElletorFiles TRUE to remove elletor files
	 */
	private static void getFileListing(List<File> result, File aStartingDir, boolean recursive, boolean equals, String pattern, boolean removeElletorFiles) {
		// listFiles returns null when the path is not a readable directory. loadJars only passes
		// directories, and a null here fails there as an exception that ends in KillException.
		File[] filesAndDirs = aStartingDir.listFiles();
		File file = null;
		int le = filesAndDirs.length;
		for(int i=0; i < le; i++) {
			file = filesAndDirs[i];
			// The filter also applies to directories, so hidden or dot directories are not
			// searched.
			if(removeElletorFiles == false || (file.getName().equals("lost+found") == false && file.getName().startsWith(".") == false && file.getName().startsWith("~") == false && file.isHidden() == false && file.canRead())){
				boolean run = file.getName().endsWith(pattern);
				// With equals false, only names that do not end in pattern are kept.
				if(equals == false){
					run = run == false;
				}
				if(file.isFile() && run){	
					result.add(file);
				} else if(file.isDirectory() & recursive){
					//Must be a directory
					getFileListing(result, file, recursive, equals, pattern, removeElletorFiles);
				}
			}
		}
		// Runs at every recursion level over the whole list, so the final order is by full path
		// across all subdirectories.
		Collections.sort(result);
	}
	
	
	/**
	 * Log.
	 *
	 * @param level the level
	 * @param application the application
	 * @param message the message
	 */
	public static synchronized void log(Level level, String application, String message){
		// A null level is always written, and so is every level while logLevel is not yet set.
		if(level == null || logLevel == null || level.intValue() >= logLevel.intValue()){
			UtilsConsole.writeNiceString(LOG_MAKER, level, application, message, null);
		}			
	}

	
	/**
	 * Log.
	 *
	 * @param level the level
	 * @param application the application
	 * @param message the message
	 * @param host the host
	 */
	public static synchronized void log(Level level, String application, String message, String host){
		if(level == null || logLevel == null || level.intValue() >= logLevel.intValue()){
			// The host is appended in brackets, for example "Send shutdown command to application
			// elletor [localhost:9000]".
			UtilsConsole.writeNiceString(LOG_MAKER, level, application, message+" ["+host+']', null);
		}			
	}
	

	/**
	 * Log.
	 *
	 * @param level the level
	 * @param application the application
	 * @param message the message
	 * @param exception the exception
	 */
	public static synchronized void log(Level level, String application, String message, Throwable exception){
		if(level == null || logLevel == null || level.intValue() >= logLevel.intValue()){
			UtilsConsole.writeNiceString(LOG_MAKER, level, application, message, exception);
		}			
	}
	

	/**
	 * Log.
	 *
	 * @param level the level
	 * @param application the application
	 * @param message the message
	 * @param host the host
	 * @param exception the exception
	 */
	public static synchronized void log(Level level, String application, String message, String host, Throwable exception){
		if(level == null || logLevel == null || level.intValue() >= logLevel.intValue()){
			UtilsConsole.writeNiceString(LOG_MAKER, level, application, message+" ["+host+']', exception);
		}			
	}

	
	/**
	 * Returns description
	 * @return description
	 */
	public static String getDescription() {
		return description;
	}

	
	/**
	 * Returns name
	 * @return name
	 */
	public static String getName() {
		return name;
	}

	
	/**
	 * Returns log level
	 * @return the logLevel
	 */
	public static Level getLogLevel() {
		return logLevel;
	}

	
	/**
	 * Returns the user handler
	 * @return the user handler or NULL if not initiated
	 */
	public static AbstractUserHandler getUserHandler(){
		return uh;
	}

	
	/**
	 * Returns true if userHandler is initiated
	 * @return true if there is a user handler
	 */
	public static boolean hasUserHandler(){
		return uh != null;
	}
	
	
	/**
	 * Returns true if from entrys are added to commandAllowedIp group in properties
	 * @return true if server is using
	 */
	public static boolean useCommandAllowedIp() {
		return useCommandAllowedIp;
	}
	 

	/**
	 * Schedule a task for a specific date
	 * @param task
	 * @param timeToRun
	 */
	public static void scheduleTask(TimerTask task, Date timeToRun){
		// The task is silently dropped when the server is not running.
		if(isRunning()){
			TIMER.schedule(task, timeToRun);
		}
	}

	
	/**
	 * Schedule a task with constant time delay
	 * @param task
	 * @param delay
	 * @param period
	 */
	public static void scheduleTask(TimerTask task, int delay, int period){
		if(isRunning()){
			// delay and period are in milliseconds, with fixed-delay repetition as in
			// Timer.schedule.
			TIMER.schedule(task, delay, period);
		}
	}
}
