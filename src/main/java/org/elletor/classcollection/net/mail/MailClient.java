package org.elletor.classcollection.net.mail;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Locale;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.elletor.classcollection.common.Utils;

/**
 * Send mail<br>
 *
 */
public final class MailClient{

    // Vars ----------------------------------------------------------------------------------------------------------
    private final transient String host;
    private final transient int port;

    /**
     * Const
     */
    private static final String NEW_LINE = "\r\n";
    
    /**
     * Const
     */
    private static final String MX = "MX";
    
    /**
     * Const
     */
    private static final String HELO_YOU = "HELO YOU";
    
    /**
     * Const
     */
    private static final String MAIL_FROM = "MAIL FROM: ";
    
    /**
     * Const
     */
    private static final String RCPT = "RCPT to: ";
    
    /**
     * Const
     */
    private static final String DATA = "DATA" + NEW_LINE;
    
    /**
     * Const
     */
    private static final String SUBJECT = "Subject: ";
    
    /**
     * Const
     */
    private static final String CONTENT = "Content-type: ";
    
    /**
     * Const
     */
    private static final String TEXT = "text/plain";
    
    /**
     * Const
     */
    private static final String HTML = "text/html";
    
    /**
     * Const
     */
    private static final String CHARSET = "; charset=\"";
    
    /**
     * Const
     */
    private static final String OK = "OK";
    
    /**
     * JNDI dirContext
     */
    private static DirContext dirContext;
    static{
        // The DNS directory context is built once, when the class loads, and every MX lookup in
        // isMailAddress shares it. If it cannot be created it stays null, and each server check
        // then ends in the catch and returns false.
        final Hashtable<String, String> env = new Hashtable<>();
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        try{
            dirContext = new InitialDirContext(env);
        }
        catch (final Exception e){
            // dirContext stays null, the server check will then fail
        }
    }


    // Constructors --------------------------------------------------------------------------------------------------
    /**
     * @param aHost
     *            Host
     */
    public MailClient(final String aHost){
        this.host = aHost;
        // Default SMTP port.
        this.port = 25;
    }

    /**
     * @param aHost
     *            Host
     * @param aPort
     *            Usually 25
     */
    public MailClient(final String aHost, final int aPort){
        this.host = aHost;
        this.port = aPort;
    }

    
    // Methods -------------------------------------------------------------------------------------------------------
    /**
     * Sends email<br>
     * 
     * @param from
     *            Sender address
     * @param to
     *            To user
     * @param subject
     *            Subject
     * @param text
     *            Text of mail
     * @throws IOException
     *             If error
     */
    public void sendMail(final String from, final String to, final String subject, final String text) throws IOException{
        Socket s = null;
        try{
            // Each call opens its own connection and closes it in the finally block, so nothing is
            // kept between sends.
            s = new Socket(host, port);
            // Both streams use the charset that is later named in the Content-type header, so the
            // declared charset matches the bytes on the wire.
            final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), Utils.getCharset()));
            final BufferedWriter out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), Utils.getCharset()));
            // Read line
            in.readLine();
            // HELO YOU
            out.write(HELO_YOU);
            out.write(NEW_LINE);
            // Every command is flushed before its reply is read. Without the flush the command
            // stays in the buffer and readLine blocks waiting for a reply.
            out.flush();
            // READ LINE
            in.readLine();
            // MAIL FROM (line breaks removed so no extra commands can be sent)
            out.write(MAIL_FROM);
            out.write(from.replace("\r", "").replace("\n", ""));
            out.write(NEW_LINE);
            out.flush();
            // Read line
            in.readLine();
            // RCPT to
            out.write(RCPT);
            out.write(to.replace("\r", "").replace("\n", ""));
            out.write(NEW_LINE);
            out.flush();
            // Read line
            in.readLine();
            // DATA
            out.write(DATA);
            // DATA already ends with CRLF.
            out.flush();
            // Read line
            in.readLine();
            // Subject
            out.write(SUBJECT);
            // CR and LF are removed so the subject stays on a single header line.
            out.write(subject.replace("\r", "").replace("\n", ""));
            out.write(NEW_LINE);
            // Content
            out.write(CONTENT);
            // The content type depends only on whether a '<' appears anywhere in the text, so "1 <
            // 2" is sent as text/html.
            if(text.indexOf('<') == -1){
                out.write(TEXT);
            }
            else{
                out.write(HTML);
            }
            out.write(CHARSET);
            out.write(Utils.getCharset().displayName());
            out.write('"');
            out.write(NEW_LINE);
            // A blank line ends the headers, so the text is the body.
            out.write(NEW_LINE);
            // A line of the text that starts with "." gets one more, so no line of it ends DATA.
            out.write((text.startsWith(".") ? "." : "") + text.replace("\n.", "\n.."));
            out.write(NEW_LINE);
            // A line holding only "." ends the DATA section.
            out.write('.');
            out.write(NEW_LINE);
            out.flush();
            // Read line Done
            final String ok = in.readLine();
            // The final reply only has to contain "OK" somewhere, in any case. Any other reply is
            // thrown as an IOException carrying that reply line.
            if(ok.toUpperCase(Locale.ROOT).indexOf(OK) == -1){
                // Error
                throw new IOException(ok);
            }
        }
        finally{
            // s is null only when the Socket constructor itself threw.
            if(s != null){
                s.close();
            }
        }
    }

    /**
     * Test the mail and if domain exist
     * 
     * @param address
     *            Email to test
     * @param checkServer
     *            If test is the domain do exist - (Need internet, use on server)
     * @return True if mail is correct
     */
    public static boolean isMailAddress(final String address, final boolean checkServer){
        final int i = address.indexOf('@');
        if(i > 0){
            final int i2 = address.indexOf('.', i);
            if(i2 != -1 & i2 != i + 1){
                if(checkServer){
                    try{
                        // The host is everything after the first '@'. It is valid only if an MX
                        // attribute is returned with at least one value. Any failure, including a
                        // null dirContext, gives false.
                        final String host = address.substring(i + 1);
                        final Attributes attrs = dirContext.getAttributes(host, new String[]{MX});
                        final Attribute attr = attrs.get(MX);
                        if(attr == null){
                            return false;
                        }
                        return attr.size() != 0;
                    }
                    catch (final Exception t){
                        return false;
                    }
                }
                else{
                    return true;
                }
            }
            else{
                return false;
            }
        }
        return false;
    }

}
