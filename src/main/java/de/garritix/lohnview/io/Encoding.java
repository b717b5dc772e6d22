package de.garritix.lohnview.io;

import com.ibm.icu.text.Normalizer;

import de.garritix.logging.LDLogger;
import de.garritix.lohnview.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

/**
 * Static helpers that apply the file encoding from Settings.
 */
public class Encoding
{

	private static LDLogger log = new LDLogger(Encoding.class);

	/**
	 * Gets the set file encoding from the main settings.
	 * 
	 * @return The set file encoding from the main settings.
	 */
	public static String getFileEncoding()
	{
		return Settings.getInstance().getFileEncoding();
	}

	/**
	 * Decodes and normalizes the given string, but returns the given string
	 * unchanged.
	 * 
	 * @param string
	 *            String to be encoded.
	 * @return The given string.
	 */
	public static String getString(String string)
	{
		// The input is always what comes back; a null string throws from getBytes.
		String retVal = string;
		try
		{
			retVal = new String(string.getBytes(), Settings.getInstance().getFileEncoding());
			retVal = Normalizer.normalize(string, Normalizer.NFC);
			retVal = string;
		}
		catch (UnsupportedEncodingException e)
		{
			log.error("UnsupportedEncodingException : " + e.getMessage());
		}
		return retVal;
	}

	/**
	 * Gets a Reader with the set file encoding for a given file.
	 * 
	 * @param file
	 *            File to be read.
	 * @return The Reader for the given file with the set encoding.
	 * @throws FileNotFoundException
	 */
	public static Reader getReader(File file)  throws FileNotFoundException
	{
		// FileNotFoundException is passed on. An unsupported encoding is only logged, and null is
		// returned, so callers must check for null.
		Reader retVal = null;;
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(file);
			retVal = new InputStreamReader(in, Settings
					.getInstance().getFileEncoding());
		}
		catch (UnsupportedEncodingException e)
		{
			log.error("UnsupportedEncodingException : " + e.getMessage());
			IOUtils.closeQuietly(in);
		}
		return retVal;
	}

	/**
	 * Gets a Reader with the set file encoding for a given InputStream.
	 * 
	 * @param inputStream
	 *            InputStream to be read.
	 * @return The Reader for the given InputStream with the set encoding.
	 */
	public static Reader getReader(InputStream inputStream)
	{
		// An unsupported encoding is logged and null is returned.
		Reader retVal = null;;
		try
		{
			retVal = new InputStreamReader(inputStream, Settings
					.getInstance().getFileEncoding());
		}
		catch (UnsupportedEncodingException e)
		{
			log.error("UnsupportedEncodingException : " + e.getMessage());
		}
		return retVal;
	}

	/**
	 * Gets a Writer with the set file encoding for a given file.
	 * 
	 * @param file
	 *            File to be written.
	 * @return The Writer for a given File with the set encoding.
	 * @throws FileNotFoundException
	 */
	public static Writer getWriter(File file) throws FileNotFoundException
	{
		Writer retVal = null;;
		try
		{
			// FileNotFoundException is passed on. An unsupported encoding is logged and null is
			// returned.
			retVal = new OutputStreamWriter(new FileOutputStream(file), Settings
					.getInstance().getFileEncoding());
		}
		catch (UnsupportedEncodingException e)
		{
			log.error("UnsupportedEncodingException : " + e.getMessage());
		}
		return retVal;
	}

	/**
	 * Gets a Writer with the set file encoding for a given OutputStream.
	 * 
	 * @param outputStream
	 *            OutputStream to be written.
	 * @return The Writer for a given OutputStream with the set encoding.
	 */
	public static Writer getWriter(OutputStream outputStream)
	{
		Writer retVal = null;;
		try
		{
			// An unsupported encoding is logged and null is returned.
			retVal = new OutputStreamWriter(outputStream, Settings
					.getInstance().getFileEncoding());
		}
		catch (UnsupportedEncodingException e)
		{
			log.error("UnsupportedEncodingException : " + e.getMessage());
		}
		return retVal;
	}
}
