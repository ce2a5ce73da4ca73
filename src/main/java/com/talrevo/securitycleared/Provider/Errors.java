/*
 * Turns a Throwable into one string. It prints the throwable and its stack trace, then for each
 * nested cause a blank line, "CAUSE: " and the same output, recursing until getCause returns null.
 */
package com.talrevo.securitycleared.Provider;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Class for writing errors 
 */
public class Errors
{

    public static String toString( Throwable error )
    {
	StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter(sw);
	printError( error, pw );
	pw.flush();	
	return sw.toString();
    }
    
    public static void printError( Throwable error, PrintWriter pw )
    {
	pw.println( error );
	error.printStackTrace(pw);
	Throwable cause = error.getCause();
	if ( cause != null )
	{
	    pw.println();
	    pw.print( "CAUSE: " );
	    printError(cause, pw );
	}
    }
}
