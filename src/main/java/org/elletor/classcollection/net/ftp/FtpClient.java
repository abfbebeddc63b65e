package org.elletor.classcollection.net.ftp;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.elletor.classcollection.common.Utils;

/**
 * ftp client to download and upload files, create direcory, get file list usw.
 */
public final class FtpClient {
    
    private transient String host;
    private transient String user;
    private transient String password;
    /**
     * Matches a space, three letters, a space, a two-char day, a space and two more chars, as in a
     * Unix-style list row. Rows are split on it, and the text after the match holds the name.
     */
    private static final Pattern PATTERN = Pattern.compile(" ([A-Za-z][A-Za-z][A-Za-z]) .[0-9] [0-9 ][0-9]");
    private static final String FTP = "ftp://";
    /**
     * URL typecode i requests binary (image) transfer, so bytes are copied unchanged.
     */
    private static final String TYPE = ";type=i";
    /**
     * Separates a link name from its target in a list row.
     */
    private static final String LIST = " -> ";
    
    
    /**
     * Create a new ftp client
     */
    public FtpClient() {
    }
    
    /**
     * Set up a new ftp client
     * @param aHost host name or ip
     * @param aUser user or null if nou set
     * @param aPassword password or null if not se
     */
    public FtpClient(String aHost, String aUser, String aPassword) {
        host = aHost;
        user = aUser;
        password = aPassword;
    }

    /**
     * Set up a new ftp client without user or password
     * @param aHost host name or ip
     */
    public FtpClient(String aHost) {
        host = aHost;
        user = null;
        password = null;
    }
    
    /**
     * Set up the ftp client
     * @param aHost host name or ip
     * @param aUser user or null if not set
     * @param aPassword password or null if not set
     */
    public void setup(String aHost, String aUser, String aPassword) {
        host = aHost;
        user = aUser;
        password = aPassword;
    }
    
    /**
     * Set up the ftp client without user or pass
     * @param aHost host name or ip
     */
    public void setup(String aHost) {
        host = aHost;
        user = null;
        password = null;
    }
    
    /**
     * Upload a file
     * @param localFile File
     * @param remoteFile remore filename
     * @throws IOException
     */
    public void putFile(String localFile, String remoteFile) throws IOException{
        FileInputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(localFile);
            StringBuilder u = new StringBuilder();
            u.append(FTP);
            // Without a user, no credentials go into the URL and the password is not used. Both are
            // encoded, so a reserved character such as @, : or / stays part of them.
            if(user != null){
                u.append(encode(user));
                u.append(':');
                u.append(encode(password));
                u.append('@');
            }
            u.append(host);
            u.append('/');
            u.append(remoteFile);
            u.append(TYPE);
            URL url = new URL(u.toString());
            URLConnection urlc = url.openConnection();
            os = urlc.getOutputStream();
            Utils.copyStream(is, os);
        } finally {
            // Closing the remote output stream ends the upload, so an error from that close is
            // thrown; the local file is closed in any case.
            try {
                if(os != null){
                    os.close();
                }
            } finally {
                if(is != null){
                    is.close();
                }
            }
        }
    }
    
    /**
     * Download a file
     * @param localFile Local filename
     * @param remoteFile remote filename to download 
     * @throws IOException
     */
    public void getFile(String localFile, String remoteFile) throws IOException{
        FileOutputStream os = null;
        InputStream is = null;
        try {
            os = new FileOutputStream(localFile);
            StringBuilder u = new StringBuilder();
            u.append(FTP);
            if(user != null){
                u.append(encode(user));
                u.append(':');
                u.append(encode(password));
                u.append('@');
            }
            u.append(host);
            u.append('/');
            u.append(remoteFile);
            u.append(TYPE);
            URL url = new URL(u.toString());
            URLConnection urlc = url.openConnection();
            is = urlc.getInputStream();
            Utils.copyStream(is, os);
        } finally {
            if(os != null){
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
            if(is != null){
                is.close();
            }
        }
    }
    
    /**
     * Get a list of available files
     * @param remoteDirectory Remote directory name to get
     * @return List of files
     * @throws IOException
     */
    public List<FtpFile> listFiles(String remoteDirectory) throws IOException{
        InputStream is = null;
        try {
            StringBuilder u = new StringBuilder();
            u.append(FTP);
            if(user != null){
                u.append(encode(user));
                u.append(':');
                u.append(encode(password));
                u.append('@');
            }
            u.append(host);
            u.append('/');
            u.append(remoteDirectory);
            u.append(TYPE);
            URL url = new URL(u.toString());
            URLConnection urlc = url.openConnection();
            is = urlc.getInputStream();
            // available() is only a capacity hint; the loop below reads until -1.
            // The bytes are decoded once at the end, so a character cut between two reads stays whole.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(is.available());
            byte[] buf = new byte[Utils.getBufferSize()];
            int br;
            for (br = is.read(buf); br > -1; br = is.read(buf)){
                bytes.write(buf, 0, br);
            }
            List<FtpFile> list = new ArrayList<FtpFile>();
            // One row per line; blank rows are skipped.
            List<String> theList = Utils.stringTokenizer(bytes.toString(), '\n');
            for(String row : theList){
                if(!Utils.isEmpty(row)){
                    String[] sp = PATTERN.split(row);
                    // A row without a date, such as the total line, names no file.
                    if(sp.length < 2){
                        continue;
                    }
                    // Drops the first four chars after the match. For a row ending Jan 15 12:34
                    // name, the rest is :34 name and this leaves name.
                    String name = sp[1].substring(4, sp[1].length());
                    int ind = name.indexOf(LIST);
                    if(ind != -1){
                        name = name.substring(0, ind);
                    }
                    FtpFile file;
                    // A leading d in the permission field marks a directory; every other row is
                    // taken as a file.
                    if(row.charAt(0) == 'd'){
                        file = new FtpFile(name, false);
                    } else {
                        file = new FtpFile(name, true);
                    }
                    list.add(file);
                }
            }    
            return  list;
        } finally {
            if(is != null){
                is.close();
            }
        }
    }

    /**
     * @param s user or password
     * @return s encoded for the user info of an ftp url
     */
    private static String encode(String s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8).replace("+", "%20");
    }
}
