package com.telrorix.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class DownloadProcessor {
    private static Logger logger = initializeLogger();
    HttpSession session;

    private static Logger initializeLogger()
    {
        Logger iLogger;

        iLogger = Logger.getLogger("library");

        iLogger.info("logger initialized!");
        return iLogger;
    }

	/**
	 * Construct an instance of this class, writing the file to the response as an attachment.
	 *
	 * @param resp incoming response object
	 * @param filename the name of the file to download
	 * @param filepath the path of the file to download
	 */
    public DownloadProcessor(HttpServletResponse resp, String filename, String filepath) {
		InputStream inStream = null;
		OutputStream outStream;
		File file;
		byte[] buf;
		int sizeRead;

		try {
			// Headers are set before any byte is written, because they cannot change once the
			// response is committed.
			resp.setContentType("application/octet-stream");
			resp.setHeader("Content-Disposition", "attachment;    name=\"" + filename + "\"; filename=\"" + filename + "\";");
			resp.setHeader("Cache-Control", "no-cache");

			buf = new byte[4096];
			// The path is joined by plain concatenation, so filepath must end with a separator,
			// e.g. "/data/" + "a.pdf".
			file = new File(filepath + filename);

			inStream = file.toURL().openStream();
			outStream = resp.getOutputStream();

			// A read may return fewer than 4096 bytes; only sizeRead bytes are written.
			while ((sizeRead = inStream.read(buf, 0, buf.length)) != -1) {
				outStream.write(buf, 0, sizeRead);
			}
			inStream.close();
			outStream.close();
		}
		catch (Exception x) {
			logger.error(x, x);
			// the client gets an error, not an empty attachment, while nothing has been sent
			try {
				// Once part of the file has been sent, reset throws IllegalStateException. The
				// empty catch swallows it and the client keeps the partial download.
				resp.reset();
				resp.sendError(x instanceof FileNotFoundException ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			catch (Exception y) {
			}
		}
		finally {
			try {
				if (inStream != null) inStream.close();
			}
			catch (Exception x) {
			}
		}
	}
}
