/*
 * Stand-in for the maker's logging helper, which is not published: the three logs the client
 * calls, written through log4j 1.2 (loggers "systemlog", "errorlog" and "debuglog").
 */
package bjca.org.util;

import org.apache.log4j.Logger;

public class LoggerUtil
{
	private static final Logger SYSTEM = Logger.getLogger( "systemlog" );
	
	private static final Logger ERROR = Logger.getLogger( "errorlog" );
	
	private static final Logger DEBUG = Logger.getLogger( "debuglog" );
	
	public static void systemlog( String message )
	{
		SYSTEM.info( message );
	}
	
	public static void errorlog( String message )
	{
		ERROR.error( message );
	}
	
	public static void errorlog( String message, Throwable e )
	{
		ERROR.error( message, e );
	}
	
	public static void debuglog( String message )
	{
		DEBUG.debug( message );
	}
	
	public static void debuglog( String message, Throwable e )
	{
		DEBUG.debug( message, e );
	}
}
