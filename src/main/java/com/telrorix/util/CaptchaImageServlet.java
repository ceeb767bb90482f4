/*
 * Serves a randomly chosen file from a fixed directory as a JPEG and records that file's name in
 * the HTTP session. doGet streams the image bytes with caching turned off and then stores the
 * name. The key is SESSION_KEY alone, or SESSION_KEY followed by the name form field when that
 * field is non-empty, so distinct name values keep separate answers in one session.
 */
package com.telrorix.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CaptchaImageServlet extends HttpServlet {
    // Constants
    public static final String SESSION_KEY = "com.telrorix.util.CurrentCaptchaAnswer";

    protected static final String CAPTCH_DATA_DIR = "/etc/dice/conf/captcha/";

    // unpredictable choice of captcha, since the file name is the answer
    private static final SecureRandom RANDOM = new SecureRandom();

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        BufferedInputStream is = null;
        ServletOutputStream out = null;
        File[] dataFile = null;
        int idx = 0;
        int stuff = -1;

        try{
            dataFile = new File(CAPTCH_DATA_DIR).listFiles();

            //find a file to read.
            do{
                // Draws again until the pick is a regular file rather than a directory. An empty
                // listing makes nextInt(0) throw, and a missing directory gives a null array; the
                // catch turns either into a 500.
                idx = RANDOM.nextInt(dataFile.length);
            }while (!dataFile[idx].isFile());

            //the session must exist before the image commits the response
            request.getSession();

            //Write the image
            out = response.getOutputStream();

            //set the various headers
            response.setHeader("Cache-Control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setDateHeader("Expires", 0);
            response.setContentType("image/jpeg");

            is = new BufferedInputStream(new FileInputStream(dataFile[idx]));
            // Copies one byte at a time; the buffered stream keeps each read from going to the
            // file.
            while ((stuff = is.read()) > -1){
                out.write(stuff);
            }

            out.flush();

            //Store the file name in the session for testing later.
            String nameSuffix = DiceUtilToolBox.getFormField(request, "name");

            // With name=login, the key becomes com.telrorix.util.CurrentCaptchaAnswerlogin.
            if (nameSuffix.length() > 0){
                request.getSession().setAttribute(CaptchaImageServlet.SESSION_KEY + nameSuffix, dataFile[idx].getName());
            }else{
                request.getSession().setAttribute(CaptchaImageServlet.SESSION_KEY, dataFile[idx].getName());
            }

        }catch (Exception x){
            x.printStackTrace();
            // Once image bytes have been flushed the response is committed, so from then on only
            // the stack trace is produced.
            if (!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }finally{
            // Only the input stream is closed here; the servlet output stream is left to the
            // container.
            if (is != null)is.close();
        }


    }

}
