/*
 * Runs a command listener: it opens a server socket on the given port, bound to all interfaces or
 * to interfaceIp when that is not empty, and serves one connection at a time. Each connection
 * sends three lines: password, application name and command. The name "elletor" with "shutdown",
 * "shutdown:N" or "kill" acts on the server itself; any other name passes the command to that
 * application's sendCommand and writes back the reply. listenStatus, read by waitForStatus, tells
 * a starting caller whether the port opened (2) or failed (1), and wakeup releases that caller.
 * Failing to open or keep the listener logs a fatal message and shuts the server down.
 */
package org.elletor.classcollection.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.elletor.classcollection.common.Constants;
import org.elletor.classcollection.common.Utils;

/**
 * Listen for server shutdown and application command when server is running
 */
public final class CommandThread extends Thread {

    /** Listen for and accept connections to use the server */
    private ServerSocket listener = null;
	
	/** The port to listen for commands on */
    private transient final int port;
    
    /** The password a command must start with */
    private transient final String password;
    
    /** Bind this interface ip */
    private transient final String interfaceIp;

    /** 0 not started, 1 start not open port, 2 port open */
    private transient volatile int listenStatus = 0;

    /**
     * The constructor
     * @param aPort the port to listen for commands on
     * @param aInterfaceIp Bind this interface ip
     * @param aPassword the password a command must start with
     */
    public CommandThread(int aPort, String aInterfaceIp, String aPassword) {
        // Daemon, so this thread on its own does not keep the JVM alive.
        this.setDaemon(true);
        port = aPort;
        password = aPassword;
        interfaceIp = aInterfaceIp;
    }

    /** The thread that runs the commands */
    public void run() {
        try {
			if(Utils.isEmpty(this.interfaceIp)){
			    listener = new ServerSocket(port);
			}else{
				listener = new ServerSocket(port, 0, InetAddress.getByName(this.interfaceIp));
			}
    		if(Constants.INFO.intValue()>=Exec.getLogLevel().intValue()){
				Exec.log(Constants.INFO, Exec.getName(), "Listening for command", this.interfaceIp+':'+port);
    		}
			// The status is set before wakeup so a notified waitForStatus finds it non-zero when
			// it checks again.
			listenStatus=2;
			wakeup();
            while (true) {
                Socket s = null;
    			BufferedReader rd = null;
    			BufferedWriter wr = null;
                try {
                    // Connections are served one after another; the next accept happens only after
                    // this socket is closed in the finally.
                    s = listener.accept();
                    // A client that stalls is dropped after this, so it cannot hold up later commands.
                    s.setSoTimeout(10000);
			    	String ip = s.getInetAddress().getHostAddress();
					// A host that is not allowed gets no reply; its socket is just closed in the
					// finally.
					if(Exec.isIpAllowedForCommand(ip)){
					    rd = new BufferedReader(new InputStreamReader(s.getInputStream()));
					    wr = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
					    // The first line must equal the password exactly; readLine gives null when
					    // the client closes before sending a line.
					    String passwordHost = rd.readLine();
					    if(passwordHost!=null && passwordHost.equals(password)){
						    String application = rd.readLine();
						    String command = rd.readLine();
						    // The text after the first colon is parsed as seconds to wait, e.g.
						    // "shutdown:30" gives 30 for Exec.shutdownServer(30). A non-number
						    // throws NumberFormatException, which the catch below swallows because
						    // s is set, so the client gets no reply.
						    if("elletor".equals(application) && command.indexOf("shutdown:")!=-1){
								int time = Integer.parseInt( command.substring(command.indexOf(':')+1) );
						    	wr.write("Shutdown initiated");
						    	wr.flush();
					    		if(Constants.INFO.intValue()>=Exec.getLogLevel().intValue()){
						    		Exec.log(Constants.INFO, Exec.getName(), "Reseved shutdown and wait command from host", ip);
					    		}
						    	Exec.shutdownServer(time);
						    }else if("elletor".equals(application) && "shutdown".equals(command)){
						    	wr.write("Shutdown initiated");
						    	wr.flush();
					    		if(Constants.INFO.intValue()>=Exec.getLogLevel().intValue()){
						    		Exec.log(Constants.INFO, Exec.getName(), "Reseved shutdown command from host", ip);
					    		}
						    	Exec.shutdownServer();
						    }else if("elletor".equals(application) && "kill".equals(command)){
						    	wr.write("Kill initiated");
						    	wr.flush();
					    		if(Constants.INFO.intValue()>=Exec.getLogLevel().intValue()){
						    		Exec.log(Constants.INFO, Exec.getName(), "Reseved kill command from host", ip);
					    		}
								// The reply is flushed first because System.exit does not return,
								// so the finally below never runs for this socket.
								System.exit(1);
						    }else{
				    			if(Constants.DEBUG.intValue()>=Exec.getLogLevel().intValue()){
				    				Exec.log(Constants.DEBUG, Exec.getName(), "Reseved command from host (application="+application+", command="+command+")", ip);
				    			}
								AbstractApplication app = Exec.getApplicationNull(application);
								if(app==null){
					    			if(Constants.DEBUG.intValue()>=Exec.getLogLevel().intValue()){
						    			Exec.log(Constants.DEBUG, Exec.getName(), "Command response (Application not found: "+application+")", ip);
					    			}
								    wr.write("Application not found: "+application);
								    wr.flush();
								}else{
									// sendCommand returns null only when the application is not
									// running and turns errors from onCommand into their text, so
									// null here means not running.
									String ans = app.sendCommand(command);
									if(ans!=null){
						    			if(Constants.DEBUG.intValue()>=Exec.getLogLevel().intValue()){
						    				Exec.log(Constants.DEBUG, Exec.getName(), "Command response ("+ans+")", ip);
						    			}
									    wr.write(ans);
										wr.flush();
									}else{
						    			if(Constants.DEBUG.intValue()>=Exec.getLogLevel().intValue()){
						    				Exec.log(Constants.DEBUG, Exec.getName(), "Command could not be sent ("+command+") application not running", ip);
						    			}
									    wr.write("Command could not be sent ("+command+") application not running");
										wr.flush();
									}
								}
						    }
					    }else{
						    wr.write("Password exception!\n");
						    wr.flush();
			    			Exec.log(Constants.WARNING, Exec.getName(), "Reseved command from host (Password error)", ip);
					    }
					}else{
						Exec.log(Constants.WARNING, Exec.getName(), "Ip not allowed to send command to this server", ip);
					}
                } catch (Exception ee) {
                	// s is null when accept failed: the listener is lost, as the catches below handle.
                	if(s == null){
                		throw ee;
                	}
                }
                finally {
                	 // Each close has its own try because rd and wr stay null when the host was
                	 // rejected or an error came first; one failing close must not skip the
                	 // others.
                	 try {
						rd.close();
					} catch (Exception eee) {}
                	 try {
						wr.close();
					} catch (Exception eee) {}
                     try {
						s.close();
					} catch (Exception eee) {}
                }
            }
        } catch (BindException ee){
			// Status 1 makes waitForStatus return false before the server shuts down.
			listenStatus=1;
			wakeup();
			Exec.log(Constants.FATAL, Exec.getName(), "Can not listen for command. Port in use, elletor Server already started", ee);
			Exec.log(Constants.FATAL, Exec.getName(), "Bye Bye server shutting down...");
			Exec.shutdownServer();
		} catch (Throwable ee) {
			listenStatus=1;
			wakeup();
			Exec.log(Constants.FATAL, Exec.getName(), "Can not listen for command", ee);
			Exec.log(Constants.FATAL, Exec.getName(), "Bye Bye server shutting down...");
			Exec.shutdownServer();
        } finally {
            try {
			    // listener is null when the ServerSocket constructor threw, and the resulting
			    // exception is ignored.
			    listener.close();
			} catch (Exception eee) {}
        }
    	if(Constants.DEBUG.intValue()>=Exec.getLogLevel().intValue()){
			Exec.log(Constants.DEBUG, Exec.getName(), "Stop listening for command");
    	}
	}

    /**
     * Wait until the listen status changes, checking at least every two seconds
     * @return is opened for this server
     */
    public boolean waitForStatus(){
    	// The two-second timeout bounds the delay if wakeup ran before this thread began waiting,
    	// since that notify is then lost.
    	while(listenStatus==0){
			try {
				synchronized (this) {
					this.wait(2000);
				}
			} catch (Exception e) {
			}
    	}
    	// True only when the port was opened; false after any failure in run.
    	return listenStatus==2;
    }
	
	/**
	 * Wake up threads waiting in waitForStatus
	 */
	private void wakeup(){
		try {
			synchronized (this) {
				this.notifyAll();
			}
		} catch (Exception e) {
		}
	}
}
